/*
 * Holds a snapshot of entry-ad display options. It is filled from an EnterAdParams together with
 * the global executed flag, or from JSON, and written back by toJsonObject under the same keys
 * that parseJsonObject reads.
 */
package com.prisario.test.info;

import adshower.EnterAdParams;

import org.json.JSONException;
import org.json.JSONObject;

public class TestEnterAdConfigure implements IJsonFormat {
    private boolean mEnterAdExecuted;
    private boolean mFinishActivityWhenAdOpened;
    private String mName;
    /**
     * Starts true only until a fill method runs. parseJsonObject sets it to false when the key is
     * absent.
     */
    private boolean mShowInterstitialAd = true;

    public String getName() {
        return this.mName;
    }

    public boolean isEnterAdExecuted() {
        return this.mEnterAdExecuted;
    }

    public boolean isFinishActivityWhenAdOpened() {
        return this.mFinishActivityWhenAdOpened;
    }

    public boolean isShowInterstitialAd() {
        return this.mShowInterstitialAd;
    }

    @Override // com.prisario.test.info.IJsonFormat
    public void parseJsonObject(JSONObject jsonObject) {
        // A missing name becomes an empty string rather than null.
        this.mName = jsonObject.optString("mName");
        this.mFinishActivityWhenAdOpened = jsonObject.optBoolean("mFinishActivityWhenAdOpened");
        this.mShowInterstitialAd = jsonObject.optBoolean("mShowInterstitialAd");
        this.mEnterAdExecuted = jsonObject.optBoolean("mEnterAdExecuted");
    }

    public void setEnterShower(String name, EnterAdParams enterAdParams) {
        this.mName = name;
        this.mFinishActivityWhenAdOpened = enterAdParams.isFinishActivityWhenAdOpened();
        this.mShowInterstitialAd = enterAdParams.isShowInterstitialAd();
        // This flag is read from the static AdSettings state rather than from enterAdParams.
        this.mEnterAdExecuted = adstate.AdSettings.isEnterAdExecuted();
    }

    @Override // com.prisario.test.info.IJsonFormat
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // In org.json, putting a null value removes the key. A name that was never set is
        // therefore left out of the output and parses back as an empty string.
        jsonObject.put("mName", this.mName);
        jsonObject.put("mFinishActivityWhenAdOpened", this.mFinishActivityWhenAdOpened);
        jsonObject.put("mShowInterstitialAd", this.mShowInterstitialAd);
        jsonObject.put("mEnterAdExecuted", this.mEnterAdExecuted);
        return jsonObject;
    }

    @Override
    public String toString() {
        return "TestEnterAdConfigure{mName='" + this.mName + "', mFinishActivityWhenAdOpened=" + this.mFinishActivityWhenAdOpened + ", mShowInterstitialAd=" + this.mShowInterstitialAd + ", mEnterAdExecuted=" + this.mEnterAdExecuted + '}';
    }
}
