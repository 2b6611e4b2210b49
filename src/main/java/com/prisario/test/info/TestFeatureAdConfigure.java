/*
 * Holds a snapshot of one ad placement's settings for test display, filled from an AdConfigBase or
 * from JSON. JSON keys match the field names, so toJsonObject and parseJsonObject round-trip each
 * other. Nulls do not survive the trip: a null string is written as no key and read back as an
 * empty string.
 */
package com.prisario.test.info;

import adshow.AdConfigBase;
import adshow.AdConfigExtended;

import org.json.JSONException;
import org.json.JSONObject;

public class TestFeatureAdConfigure implements IJsonFormat {
    private String mName;
    private boolean mFinishActivityWhenAdOpened;
    private boolean mShowGiftAdWhenFailed;
    private String mIntervalClassify;
    private String mIntervalType;
    private boolean mShowInterstitialAd;
    private int mDefaultIntervalCount;
    private int mFirstIntervalCount;

    /**
     * Copies the shared settings from any config. The interval fields are only copied when the
     * config is an AdConfigExtended.
     */
    public void setDefaultShower(String shower, AdConfigBase base) {
        this.mName = shower;
        this.mFinishActivityWhenAdOpened = base.isFinishActivityWhenAdOpened();
        this.mShowGiftAdWhenFailed = base.isShowGiftAdWhenFailed();
        // For a plain AdConfigBase the interval fields are left unchanged. A fresh object keeps
        // null, false or 0, and a reused one keeps values from an earlier call.
        if (base instanceof AdConfigExtended) {
            AdConfigExtended extended = ((AdConfigExtended) base);
            this.mIntervalClassify = extended.getIntervalClassify();
            this.mIntervalType = extended.getIntervalType();
            this.mShowInterstitialAd = extended.isShowInterstitialAd();
            this.mDefaultIntervalCount = extended.getDefaultIntervalCount();
            this.mFirstIntervalCount = extended.getFirstIntervalCount();
        }
    }

    public String getName() {
        return mName;
    }

    public boolean isFinishActivityWhenAdOpened() {
        return mFinishActivityWhenAdOpened;
    }

    public boolean isShowGiftAdWhenFailed() {
        return mShowGiftAdWhenFailed;
    }

    public String getIntervalClassify() {
        return mIntervalClassify;
    }

    public String getIntervalType() {
        return mIntervalType;
    }

    public boolean isShowInterstitialAd() {
        return mShowInterstitialAd;
    }

    public int getDefaultIntervalCount() {
        return mDefaultIntervalCount;
    }

    public int getFirstIntervalCount() {
        return mFirstIntervalCount;
    }

    @Override
    public String toString() {
        return "TestFeatureAdConfigure{" +
                "mName='" + mName + '\'' +
                ", mFinishActivityWhenAdOpened=" + mFinishActivityWhenAdOpened +
                ", mShowGiftAdWhenFailed=" + mShowGiftAdWhenFailed +
                ", mIntervalClassify='" + mIntervalClassify + '\'' +
                ", mIntervalType='" + mIntervalType + '\'' +
                ", mShowInterstitialAd=" + mShowInterstitialAd +
                ", mDefaultIntervalCount=" + mDefaultIntervalCount +
                '}';
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // With org.json, put with a null value removes the key, so a null name or interval string
        // leaves no entry in the output.
        jsonObject.put("mName", mName);
        jsonObject.put("mFinishActivityWhenAdOpened", mFinishActivityWhenAdOpened);
        jsonObject.put("mShowGiftAdWhenFailed", mShowGiftAdWhenFailed);
        jsonObject.put("mIntervalClassify", mIntervalClassify);
        jsonObject.put("mIntervalType", mIntervalType);
        jsonObject.put("mShowInterstitialAd", mShowInterstitialAd);
        jsonObject.put("mDefaultIntervalCount", mDefaultIntervalCount);
        jsonObject.put("mFirstIntervalCount", mFirstIntervalCount);
        return jsonObject;
    }

    @Override
    public void parseJsonObject(JSONObject jsonObject) {
        // The opt getters never throw. A missing key gives "" for strings, false for booleans and
        // 0 for ints, so a partial object still parses.
        mName = jsonObject.optString("mName");
        mFinishActivityWhenAdOpened = jsonObject.optBoolean("mFinishActivityWhenAdOpened");
        mShowGiftAdWhenFailed = jsonObject.optBoolean("mShowGiftAdWhenFailed");
        mIntervalClassify = jsonObject.optString("mIntervalClassify");
        mIntervalType = jsonObject.optString("mIntervalType");
        mShowInterstitialAd = jsonObject.optBoolean("mShowInterstitialAd");
        mDefaultIntervalCount = jsonObject.optInt("mDefaultIntervalCount");
        mFirstIntervalCount = jsonObject.optInt("mFirstIntervalCount");
    }
}
