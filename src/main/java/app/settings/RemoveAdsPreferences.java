/*
 * Hides the stop-ads row and its divider at construction. A click on that row opens the market
 * page for the package named in a string resource.
 */
package app.settings;

import android.view.View;

import com.prisario.music.activity.base.BaseActivity;

import app.util.AppUtils;

import media.plus.music.musicplayer.R;

public class RemoveAdsPreferences extends BasePreferenceController implements View.OnClickListener {

    public RemoveAdsPreferences(BaseActivity act) {
        super(act);

        View stopAdsView = activity.findViewById(R.id.preference_stop_ads);
        stopAdsView.setVisibility(View.GONE);
        activity.findViewById(R.id.preference_stop_ads_divider).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_stop_ads) {
            // The target package comes from a string resource, not from the activity's own
            // package.
            String packageName = activity.getString(R.string.charge_package_name);
            AppUtils.openMarket(activity, packageName);
        }
    }
}
