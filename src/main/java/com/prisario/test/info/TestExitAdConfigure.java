/*
 * Holds a snapshot of exit-ad and exit-dialog options. It is filled from an ExitAdParams together
 * with a caller-supplied name, or from JSON, and written back by toJsonObject under the same nine
 * keys that parseJsonObject reads. The field initialisers are the values seen before either fill
 * method has run.
 */
package com.prisario.test.info;

import adshower.ExitAdParams;

import org.json.JSONException;
import org.json.JSONObject;

public class TestExitAdConfigure implements IJsonFormat {
    private boolean mBlackTheme = false;
    private boolean mLargeIcon = false;
    /**
     * Default duration before any fill. Its unit is whatever ExitAdParams.getLeavingDialogDuration
     * uses.
     */
    private int mLeavingDialogDuration = 2000;
    private String mName;
    private boolean mShowExitDialog = true;
    private boolean mShowInterstitialAd = false;
    private boolean mShowLeavingText = true;
    private boolean mShowRateDialog = true;
    private boolean mShowRateGift = true;

    public int getLeavingDialogDuration() {
        return this.mLeavingDialogDuration;
    }

    public String getName() {
        return this.mName;
    }

    public boolean isBlackTheme() {
        return this.mBlackTheme;
    }

    public boolean isLargeIcon() {
        return this.mLargeIcon;
    }

    public boolean isShowExitDialog() {
        return this.mShowExitDialog;
    }

    public boolean isShowInterstitialAd() {
        return this.mShowInterstitialAd;
    }

    public boolean isShowLeavingText() {
        return this.mShowLeavingText;
    }

    public boolean isShowRateDialog() {
        return this.mShowRateDialog;
    }

    public boolean isShowRateGift() {
        return this.mShowRateGift;
    }

    @Override // com.prisario.test.info.IJsonFormat
    public void parseJsonObject(JSONObject jsonObject) {
        this.mName = jsonObject.optString("mName");
        this.mShowRateDialog = jsonObject.optBoolean("mShowRateDialog");
        this.mShowInterstitialAd = jsonObject.optBoolean("mShowInterstitialAd");
        this.mShowExitDialog = jsonObject.optBoolean("mShowExitDialog");
        this.mLeavingDialogDuration = jsonObject.optInt("mLeavingDialogDuration");
        this.mBlackTheme = jsonObject.optBoolean("mBlackTheme");
        this.mLargeIcon = jsonObject.optBoolean("mLargeIcon");
        this.mShowLeavingText = jsonObject.optBoolean("mShowLeavingText");
        this.mShowRateGift = jsonObject.optBoolean("mShowRateGift");
    }

    /**
     * Replaces all nine fields. The name comes from the argument and the rest come from
     * exitAdParams.
     */
    public void setExitShower(String name, ExitAdParams exitAdParams) {
        this.mName = name;
        this.mShowInterstitialAd = exitAdParams.isShowInterstitialAd();
        this.mShowRateDialog = exitAdParams.isShowRateDialog();
        this.mShowExitDialog = exitAdParams.isShowExitDialog();
        this.mLeavingDialogDuration = exitAdParams.getLeavingDialogDuration();
        this.mBlackTheme = exitAdParams.isBlackTheme();
        this.mLargeIcon = exitAdParams.isLargeIcon();
        this.mShowLeavingText = exitAdParams.isShowLeavingText();
        this.mShowRateGift = exitAdParams.isShowRateGift();
    }

    @Override // com.prisario.test.info.IJsonFormat
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // A null name is left out of the JSON, because org.json removes a key when its value is
        // null. Parsing that JSON back gives an empty string.
        jsonObject.put("mName", this.mName);
        jsonObject.put("mShowRateDialog", this.mShowRateDialog);
        jsonObject.put("mShowInterstitialAd", this.mShowInterstitialAd);
        jsonObject.put("mShowExitDialog", this.mShowExitDialog);
        jsonObject.put("mLeavingDialogDuration", this.mLeavingDialogDuration);
        jsonObject.put("mBlackTheme", this.mBlackTheme);
        jsonObject.put("mLargeIcon", this.mLargeIcon);
        jsonObject.put("mShowLeavingText", this.mShowLeavingText);
        jsonObject.put("mShowRateGift", this.mShowRateGift);
        return jsonObject;
    }

    @Override
    public String toString() {
        // Lists all nine fields, so two snapshots can be compared from their log output.
        return "TestExitAdConfigure{mName='" + this.mName + "', mShowInterstitialAd=" + this.mShowInterstitialAd + ", mShowRateDialog=" + this.mShowRateDialog + ", mShowExitDialog=" + this.mShowExitDialog + ", mLeavingDialogDuration=" + this.mLeavingDialogDuration + ", mBlackTheme=" + this.mBlackTheme + ", mLargeIcon=" + this.mLargeIcon + ", mShowLeavingText=" + this.mShowLeavingText + ", mShowRateGift=" + this.mShowRateGift + '}';
    }
}
