/*
 * Picks one gift for the rate prompt, using the same round-based quota as the interstitial picker
 * but keyed on each entity's rate count. It is gated by AdSettings, a non-zero rate show count and
 * ShowCondition, takes candidates from BasePicker.collect, and returns the first one whose count
 * is inside the current round. When every candidate has used its quota, all rate counts drop to 0,
 * the first candidate is returned, and the whole list is written to GiftDatabase on the executor.
 */
package app.gift.select;

import com.prisario.appwall.GiftEntity;

import java.util.List;

import adconfig.AdSettings;
import app.gift.GiftPrefs;
import app.util.AppUtils;
import data.GiftDatabase;
import data.UpdateTag;
import filter.ShowCondition;

public class RatePicker extends BasePicker<GiftEntity> {
    private final boolean recordExposure;

    public RatePicker(boolean recordExposure) {
        this.recordExposure = recordExposure;
    }
    
    @Override
    public GiftEntity select(List<GiftEntity> source) {
        if (!AdSettings.isEnabled()) {
            return null;
        }
        int rateShowCount = GiftPrefs.getShowCount("rate");
        if (rateShowCount == 0) {
            return null;
        }
        if (!ShowCondition.isSatisfied()) {
            return null;
        }
        List<GiftEntity> filtered = collect(source, GiftPrefs.getStartIndex("rate"), GiftPrefs.getShowLimit("rate"));
        if (filtered.isEmpty()) {
            return null;
        }
        for (final GiftEntity candidate : filtered) {
            // With a show count of 3, counts 0 to 2 pass and 3 fails; a count of 4 would pass
            // again, since 4 % 4 = 0.
            if (candidate.getRateCount() % (rateShowCount + 1) < rateShowCount) {
                if (recordExposure) {
                    candidate.setRateCount(candidate.getRateCount() + 1);
                    AppUtils.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            GiftDatabase.getInstance().updateEntity(candidate, new UpdateTag("rate"));
                        }
                    });
                }
                return candidate;
            }
        }
        for (GiftEntity entity : filtered) {
            entity.setRateCount(0);
        }
        final GiftEntity selected = filtered.get(0);
        if (recordExposure) {
            selected.setRateCount(1);
        }
        // This batch write runs even when recordExposure is false, so the zeroed counts are stored
        // either way.
        AppUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                GiftDatabase.getInstance().updateEntities(filtered, new UpdateTag("rate"));
            }
        });
        return selected;
    }
}
