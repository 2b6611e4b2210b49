/*
 * Holds a snapshot of ad settings that can be copied from an AdConfig and round-tripped through
 * JSON via IJsonFormat. setAdvConfigure copies the scalar settings and records only whether each
 * callback is present. It flattens each sparse array into "key-value" strings. toJsonObject writes
 * the same keys that parseJsonObject reads back. Both fill methods add to the three lists without
 * clearing them, so calling them again accumulates more entries.
 */
package com.prisario.test.info;

import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import adconfig.AdConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TestAdvConfigure implements IJsonFormat {
    private String mAdLimitLevel;
    private int mAdLoadIntervalTime;
    private long mAppOpenAdTime;
    private boolean mEnable;
    private boolean mHasAppOpenAdCallBack;
    private boolean mHasGiftRestartDialogCallBack;
    private boolean mMuted;
    private boolean mUseTestId;
    /**
     * Each entry is a "key-value" string built by the two helpers below, for example "3-true".
     */
    private List<String> mClassifyEnable = new ArrayList<>();
    /**
     * The 5 is only the starting capacity and does not limit the number of entries.
     */
    private List<String> mClassifyFirstEnable = new ArrayList<>(5);
    private List<String> mClassifyMaxCount = new ArrayList<>(5);

    /**
     * Walks the array in its ascending key order. A key of 3 mapped to true becomes "3-true", and
     * an empty array adds nothing.
     */
    private void addSparseBooleanArray(SparseBooleanArray sparseBooleanArray, List<String> list) {
        for (int i = 0; i < sparseBooleanArray.size(); i++) {
            list.add(sparseBooleanArray.keyAt(i) + "-" + sparseBooleanArray.valueAt(i));
        }
    }

    /**
     * Same flattening for int values: a key of 2 mapped to 10 becomes "2-10".
     */
    private void addSparseIntArray(SparseIntArray sparseIntArray, List<String> list) {
        for (int i = 0; i < sparseIntArray.size(); i++) {
            list.add(sparseIntArray.keyAt(i) + "-" + sparseIntArray.valueAt(i));
        }
    }

    public String getAdLimitLevel() {
        return this.mAdLimitLevel;
    }

    public int getAdLoadIntervalTime() {
        return this.mAdLoadIntervalTime;
    }

    public long getAppOpenAdTime() {
        return this.mAppOpenAdTime;
    }

    public List<String> getClassifyEnable() {
        return this.mClassifyEnable;
    }

    public List<String> getClassifyFirstEnable() {
        return this.mClassifyFirstEnable;
    }

    public List<String> getClassifyMaxCount() {
        return this.mClassifyMaxCount;
    }

    public boolean isEnable() {
        return this.mEnable;
    }

    public boolean isHasAppOpenAdCallBack() {
        return this.mHasAppOpenAdCallBack;
    }

    public boolean isHasGiftRestartDialogCallBack() {
        return this.mHasGiftRestartDialogCallBack;
    }

    public boolean isMuted() {
        return this.mMuted;
    }

    public boolean isUseTestId() {
        return this.mUseTestId;
    }

    @Override // com.prisario.test.info.IJsonFormat
    public void parseJsonObject(JSONObject jsonObject) throws JSONException {
        // Each opt call falls back to false, 0, 0L or an empty string when its key is absent or
        // has the wrong type.
        this.mEnable = jsonObject.optBoolean("mEnable");
        this.mUseTestId = jsonObject.optBoolean("mUseTestId");
        this.mAdLimitLevel = jsonObject.optString("mAdLimitLevel");
        this.mAdLoadIntervalTime = jsonObject.optInt("mAdLoadIntervalTime");
        this.mMuted = jsonObject.optBoolean("mMuted");
        this.mAppOpenAdTime = jsonObject.optLong("mAppOpenAdTime");
        this.mHasAppOpenAdCallBack = jsonObject.optBoolean("mHasAppOpenAdCallBack");
        this.mHasGiftRestartDialogCallBack = jsonObject.optBoolean("mHasGiftRestartDialogCallBack");
        // Unlike the opt calls above, getJSONArray throws JSONException when the key is missing or
        // is not an array. In that case the scalar fields have already been overwritten.
        this.mClassifyEnable.addAll(JsonFormatUtils.fromJsonArray(jsonObject.getJSONArray("mClassifyEnable")));
        this.mClassifyFirstEnable.addAll(JsonFormatUtils.fromJsonArray(jsonObject.getJSONArray("mClassifyFirstEnable")));
        this.mClassifyMaxCount.addAll(JsonFormatUtils.fromJsonArray(jsonObject.getJSONArray("mClassifyMaxCount")));
    }

    public void setAdvConfigure(AdConfig adConfig) {
        this.mEnable = adConfig.isEnable();
        this.mMuted = adConfig.isMuted();
        this.mUseTestId = adConfig.isUseTestId();
        this.mAppOpenAdTime = adConfig.getAppOpenAdTime();
        this.mAdLimitLevel = adConfig.getAdLimitLevel();
        this.mAdLoadIntervalTime = adConfig.getAdLoadIntervalTime();
        // Callbacks are not copied; only whether each one is non-null is stored.
        this.mHasAppOpenAdCallBack = adConfig.getAppOpenAdCallback() != null;
        this.mHasGiftRestartDialogCallBack = adConfig.getGiftRestartDialogCallback() != null;
        addSparseBooleanArray(adConfig.getClassifyEnable(), this.mClassifyEnable);
        addSparseBooleanArray(adConfig.getClassifyFirstEnable(), this.mClassifyFirstEnable);
        addSparseIntArray(adConfig.getClassifyMaxCount(), this.mClassifyMaxCount);
    }

    @Override // com.prisario.test.info.IJsonFormat
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mEnable", this.mEnable);
        jsonObject.put("mUseTestId", this.mUseTestId);
        jsonObject.put("mAdLimitLevel", this.mAdLimitLevel);
        jsonObject.put("mAdLoadIntervalTime", this.mAdLoadIntervalTime);
        jsonObject.put("mMuted", this.mMuted);
        jsonObject.put("mAppOpenAdTime", this.mAppOpenAdTime);
        jsonObject.put("mHasAppOpenAdCallBack", this.mHasAppOpenAdCallBack);
        jsonObject.put("mHasGiftRestartDialogCallBack", this.mHasGiftRestartDialogCallBack);
        // The lists are written as JSON arrays, which parseJsonObject turns back into lists
        // through JsonFormatUtils.fromJsonArray.
        jsonObject.put("mClassifyEnable", JsonFormatUtils.toJsonArray(this.mClassifyEnable));
        jsonObject.put("mClassifyFirstEnable", JsonFormatUtils.toJsonArray(this.mClassifyFirstEnable));
        jsonObject.put("mClassifyMaxCount", JsonFormatUtils.toJsonArray(this.mClassifyMaxCount));
        return jsonObject;
    }

    @Override
    public String toString() {
        return "TestAdvConfigure{mEnable=" + this.mEnable + ", mUseTestId=" + this.mUseTestId + ", mAdLimitLevel='" + this.mAdLimitLevel + "', mAdLoadIntervalTime=" + this.mAdLoadIntervalTime + ", mMuted=" + this.mMuted + ", mAppOpenAdTime=" + this.mAppOpenAdTime + ", mClassifyEnable=" + this.mClassifyEnable + ", mClassifyFirstEnable=" + this.mClassifyFirstEnable + ", mClassifyMaxCount=" + this.mClassifyMaxCount + ", mHasAppOpenAdCallBack=" + this.mHasAppOpenAdCallBack + ", mHasGiftRestartDialogCallBack=" + this.mHasGiftRestartDialogCallBack + '}';
    }
}
