/*
 * Holds a snapshot of app-wall ad SDK switches. It is filled from an AdSdkConfig or from JSON, and
 * written back by toJsonObject under the same keys that parseJsonObject reads. The constructor
 * starts with the app wall on, the banner, interstitial and gift-in-list off, and an interval
 * count of 2.
 */
package com.prisario.test.info;

import appwall.AdSdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class TestAppWallConfigure implements IJsonFormat {
    private int dialogFirstIntervalCount;
    private boolean isAppWallEnable;
    private boolean isBannerEnable;
    private boolean isGiftInListEnable;
    private boolean isInterstitialEnable;
    private boolean isLogEnabled;

    /**
     * These defaults hold only until a fill method runs. isLogEnabled starts false as the field
     * default.
     */
    public TestAppWallConfigure() {
        this.isAppWallEnable = true;
        this.isBannerEnable = false;
        this.isInterstitialEnable = false;
        this.isGiftInListEnable = false;
        this.dialogFirstIntervalCount = 2;
    }

    public int getDialogFirstIntervalCount() {
        return this.dialogFirstIntervalCount;
    }

    public boolean isAppWallEnable() {
        return this.isAppWallEnable;
    }

    public boolean isBannerEnable() {
        return this.isBannerEnable;
    }

    public boolean isGiftInListEnable() {
        return this.isGiftInListEnable;
    }

    public boolean isInterstitialEnable() {
        return this.isInterstitialEnable;
    }

    public boolean isLogEnabled() {
        return this.isLogEnabled;
    }

    @Override // com.prisario.test.info.IJsonFormat
    public void parseJsonObject(JSONObject jsonObject) {
        this.isLogEnabled = jsonObject.optBoolean("isLogEnabled");
        this.isAppWallEnable = jsonObject.optBoolean("isAppWallEnable");
        this.isBannerEnable = jsonObject.optBoolean("isBannerEnable");
        this.isInterstitialEnable = jsonObject.optBoolean("isInterstitialEnable");
        this.isGiftInListEnable = jsonObject.optBoolean("isGiftInListEnable");
        this.dialogFirstIntervalCount = jsonObject.optInt("dialogFirstIntervalCount");
    }

    /**
     * isGiftInListEnable is not read from the AdSdkConfig, so it keeps whatever value it already
     * had.
     */
    public void setAppWallParams(AdSdkConfig adSdkConfig) {
        this.isLogEnabled = adSdkConfig.isLogEnabled();
        this.isAppWallEnable = adSdkConfig.isAppWallEnable();
        this.isBannerEnable = adSdkConfig.isBannerEnable();
        this.isInterstitialEnable = adSdkConfig.isInterstitialEnable();
        this.dialogFirstIntervalCount = adSdkConfig.getDialogFirstIntervalCount();
    }

    @Override // com.prisario.test.info.IJsonFormat
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("isLogEnabled", this.isLogEnabled);
        jsonObject.put("isAppWallEnable", this.isAppWallEnable);
        jsonObject.put("isBannerEnable", this.isBannerEnable);
        jsonObject.put("isInterstitialEnable", this.isInterstitialEnable);
        jsonObject.put("isGiftInListEnable", this.isGiftInListEnable);
        jsonObject.put("dialogFirstIntervalCount", this.dialogFirstIntervalCount);
        return jsonObject;
    }

    @Override
    public String toString() {
        // Only the log and app-wall flags appear in this string.
        return "TestAppWallConfigure{isLogEnabled=" + this.isLogEnabled + ", isAppWallEnable=" + this.isAppWallEnable + '}';
    }
}
