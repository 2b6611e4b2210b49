/*
 * Picks one gift for the sidebar with a per-round quota on each entity's sidebar count, like the
 * rate and interstitial pickers, but its only gate is a non-zero sidebar show count: AdSettings
 * and ShowCondition are not checked. Candidates come from BasePicker.collect, and the first one
 * with room left in the round is returned. When none has room, every count is reset and the first
 * candidate starts a new round.
 */
package app.gift.select;

import com.prisario.appwall.GiftEntity;

import java.util.List;

import app.gift.GiftPrefs;
import app.util.AppUtils;
import data.GiftDatabase;
import data.UpdateTag;

public class SidebarPicker extends BasePicker<GiftEntity> {
    private boolean recordExposure;

    public SidebarPicker(boolean recordExposure) {
        this.recordExposure = recordExposure;
    }

    @Override
    public GiftEntity select(List<GiftEntity> source) {
        int sidebarShowCount = GiftPrefs.getShowCount("sidebar");
        if (sidebarShowCount == 0) {
            return null;
        }
        List<GiftEntity> filtered = collect(source, GiftPrefs.getStartIndex("sidebar"), GiftPrefs.getShowLimit("sidebar"));
        if (filtered.isEmpty()) {
            return null;
        }
        for (final GiftEntity candidate : filtered) {
            if (candidate.getSidebarCount() % (sidebarShowCount + 1) < sidebarShowCount) {
                if (recordExposure) {
                    // Incremented before the asynchronous updateEntity call, so the runnable saves
                    // the raised count.
                    candidate.setSidebarCount(candidate.getSidebarCount() + 1);
                    AppUtils.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            GiftDatabase.getInstance().updateEntity(candidate, new UpdateTag("sidebar"));
                        }
                    });
                }
                return candidate;
            }
        }
        // Zeroing all counts lets every candidate be shown again, and the batch update below saves
        // them all.
        for (GiftEntity entity : filtered) {
            entity.setSidebarCount(0);
        }
        final GiftEntity selected = filtered.get(0);
        if (recordExposure) {
            selected.setSidebarCount(1);
        }
        AppUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                GiftDatabase.getInstance().updateEntities(filtered, new UpdateTag("sidebar"));
            }
        });
        return selected;
    }
}
