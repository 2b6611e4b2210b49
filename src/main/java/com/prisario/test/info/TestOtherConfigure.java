/*
 * Collects app-wide test flags, the ad SDK version, preload ad names and ad group names for
 * display, with a JSON round trip keyed by field names. The two lists start empty and are only
 * ever appended to. Each of setPreloadAds, setAdmobGroupNames and parseJsonObject adds to what is
 * already there. Parsing into an empty instance is what gives an exact copy.
 */
package com.prisario.test.info;

import com.prisario.adv.request.AdmobIdGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import common.ArrayHelper;

public class TestOtherConfigure implements IJsonFormat {
    private boolean mDebug;
    private boolean mHideEnterAd;
    private boolean mHideAllAds;
    private boolean mStatisticsSdkPreInited;
    private boolean mStatisticsSdkInited;
    private String mAdmobVersion;
    /**
     * Lists are created eagerly, so getters and toJsonObject never see null lists.
     */
    private List<String> mPreloadAds = new ArrayList<>();
    private List<String> mAdmobGroupNames = new ArrayList<>();

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public void setHideEnterAd(boolean hideEnterAd) {
        mHideEnterAd = hideEnterAd;
    }

    public void setHideAllAds(boolean hideAllAds) {
        mHideAllAds = hideAllAds;
    }

    public void setStatisticsSdkPreInited(boolean statisticsSdkPreInited) {
        mStatisticsSdkPreInited = statisticsSdkPreInited;
    }

    public void setStatisticsSdkInited(boolean statisticsSdkInited) {
        mStatisticsSdkInited = statisticsSdkInited;
    }

    public void setAdmobVersion(String admobVersion) {
        mAdmobVersion = admobVersion;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public boolean isHideEnterAd() {
        return mHideEnterAd;
    }

    public boolean isHideAllAds() {
        return mHideAllAds;
    }

    public boolean isStatisticsSdkPreInited() {
        return mStatisticsSdkPreInited;
    }

    public boolean isStatisticsSdkInited() {
        return mStatisticsSdkInited;
    }

    public String getAdmobVersion() {
        return mAdmobVersion;
    }

    public void setPreloadAds(String[] preloadAds) {
        // Only the first non-empty array is kept. For example, calling with ["a","b"] and then
        // ["c"] leaves ["a","b"].
        if (mPreloadAds.isEmpty() && ArrayHelper.getLength(preloadAds) > 0) {
            Collections.addAll(mPreloadAds, preloadAds);
        }
    }

    public List<String> getPreloadAds() {
        return mPreloadAds;
    }

    public void setAdmobGroupNames(Map<String, AdmobIdGroup> groupMap) {
        // Appends on every call with no de-duplication, so two calls with the same map list each
        // key twice. Order follows the map's keySet iteration.
        mAdmobGroupNames.addAll(groupMap.keySet());
    }

    public List<String> getAdmobGroupNames() {
        return mAdmobGroupNames;
    }

    @Override
    public String toString() {
        return "TestOtherConfigure{" +
                "mDebug=" + mDebug +
                ", mHideEnterAd=" + mHideEnterAd +
                ", mHideAllAds=" + mHideAllAds +
                ", mStatisticsSdkPreInited=" + mStatisticsSdkPreInited +
                ", mStatisticsSdkInited=" + mStatisticsSdkInited +
                ", mAdmobVersion='" + mAdmobVersion + '\'' +
                ", mPreloadAds=" + mPreloadAds +
                ", mAdmobGroupNames=" + mAdmobGroupNames +
                '}';
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mDebug", mDebug);
        jsonObject.put("mHideEnterAd", mHideEnterAd);
        jsonObject.put("mHideAllAds", mHideAllAds);
        jsonObject.put("mStatisticsSdkPreInited", mStatisticsSdkPreInited);
        jsonObject.put("mStatisticsSdkInited", mStatisticsSdkInited);
        // A null version is dropped by put and parses back as an empty string.
        jsonObject.put("mAdmobVersion", mAdmobVersion);
        jsonObject.put("mPreloadAds", JsonFormatUtils.toJsonArray(mPreloadAds));
        jsonObject.put("mAdmobGroupNames", JsonFormatUtils.toJsonArray(mAdmobGroupNames));
        return jsonObject;
    }

    @Override
    public void parseJsonObject(JSONObject jsonObject) throws JSONException {
        mDebug = jsonObject.optBoolean("mDebug");
        mHideEnterAd = jsonObject.optBoolean("mHideEnterAd");
        mHideAllAds = jsonObject.optBoolean("mHideAllAds");
        mStatisticsSdkPreInited = jsonObject.optBoolean("mStatisticsSdkPreInited");
        mStatisticsSdkInited = jsonObject.optBoolean("mStatisticsSdkInited");
        mAdmobVersion = jsonObject.optString("mAdmobVersion");
        // Unlike the scalar fields, getJSONArray throws JSONException when the key is missing or
        // not an array. The scalars above are already assigned when that happens. Entries are
        // appended to the existing lists rather than replacing them.
        mPreloadAds.addAll(JsonFormatUtils.fromJsonArray(jsonObject.getJSONArray("mPreloadAds")));
        mAdmobGroupNames.addAll(JsonFormatUtils.fromJsonArray(jsonObject.getJSONArray("mAdmobGroupNames")));
    }
}
