/*
 * Picks one gift for an interstitial and cycles each entity through a quota of showings per round.
 * select returns null unless ads are enabled, the type check and the SDK config allow it, the show
 * count is non-zero and ShowCondition holds. It then takes the first candidate whose count is
 * still inside the current round. When none is, every candidate's count is reset, the first
 * candidate is chosen, and the whole list is saved in one background update.
 */
package app.gift.select;

import com.prisario.appwall.GiftEntity;

import java.util.List;

import adconfig.AdSettings;
import adsdk.AdSdk;
import app.gift.GiftPrefs;
import app.util.AppUtils;
import data.GiftDatabase;
import data.UpdateTag;
import filter.ShowCondition;

public class InterstitialPicker extends BasePicker<GiftEntity> {
    private final boolean recordExposure;

    public InterstitialPicker(boolean recordExposure) {
        this.recordExposure = recordExposure;
    }

    @Override
    public GiftEntity select(List<GiftEntity> source) {
        if (!AdSettings.isEnabled()) {
            return null;
        }
        if (!AdSettings.isTypeEnabled(2, true)) {
            return null;
        }
        if (!AdSdk.getInstance().getConfig().isAllowed()) {
            return null;
        }
        int interstitialShowCount = GiftPrefs.getShowCount("interstitial");
        if (interstitialShowCount == 0) {
            return null;
        }
        if (!ShowCondition.isSatisfied()) {
            return null;
        }
        List<GiftEntity> filtered = collect(source, GiftPrefs.getStartIndex("interstitial"), GiftPrefs.getShowLimit("interstitial"));
        if (filtered.isEmpty()) {
            return null;
        }
        for (final GiftEntity candidate : filtered) {
            // count % (n + 1) < n lets an entity be shown n times per round; with n = 2, counts 0
            // and 1 pass and 2 fails, so [2, 1] picks the second entity and [2, 2] drops through
            // to the reset below.
            if (candidate.getInterstitialCount() % (interstitialShowCount + 1) < interstitialShowCount) {
                if (recordExposure) {
                    // The count is raised in memory first, so the background write persists the
                    // new value and later calls see it at once.
                    candidate.setInterstitialCount(candidate.getInterstitialCount() + 1);
                    AppUtils.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            GiftDatabase.getInstance().updateEntity(candidate, new UpdateTag("interstitial"));
                        }
                    });
                }
                return candidate;
            }
        }
        // Reset path: counts go to 0, and the chosen entity starts the new round at 1 only when
        // exposure is recorded.
        for (GiftEntity entity : filtered) {
            entity.setInterstitialCount(0);
        }
        final GiftEntity selected = filtered.get(0);
        if (recordExposure) {
            selected.setInterstitialCount(1);
        }
        AppUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                GiftDatabase.getInstance().updateEntities(filtered, new UpdateTag("interstitial"));
            }
        });
        return selected;
    }
}
