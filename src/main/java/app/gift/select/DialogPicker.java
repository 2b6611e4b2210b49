/*
 * Picks one gift for a dialog and allows each entity at most the configured number of dialog
 * showings, with no reset. select is gated by AdSettings, the dialog show count and ShowCondition.
 * It takes candidates from its own collect and returns the first one still under the count; when
 * recordExposure is set, it raises that entity's dialog count and writes it to GiftDatabase on the
 * shared executor.
 */
package app.gift.select;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import adconfig.AdSettings;
import app.gift.GiftPrefs;
import app.util.AppUtils;
import data.GiftDatabase;
import data.UpdateTag;
import filter.GiftValidator;
import filter.ShowCondition;
import common.ListUtils;

public class DialogPicker extends BasePicker<GiftEntity> {
    private final boolean recordExposure;

    public DialogPicker(boolean recordExposure) {
        this.recordExposure = recordExposure;
    }

    @Override
    protected List<GiftEntity> collect(List<GiftEntity> source, int startIndex, int limit) {
        int max = limit >= 0 ? limit : 1000;
        List<GiftEntity> filtered = new ArrayList<>();
        // A copy is reordered so the source list is left untouched; only the startIndex entry
        // moves to the front.
        LinkedList<GiftEntity> shuffled = new LinkedList<>(source);
        if (!ListUtils.isInvalidIndex(source, startIndex)) {
            shuffled.add(0, shuffled.remove(startIndex));
        }

        // The limit caps how many entries are examined, not how many are returned: with limit 3,
        // only the first 3 after reordering are checked, and any installed or invalid ones among
        // them are dropped.
        int size = Math.min(max, shuffled.size());
        for (int i = 0; i < size; i++) {
            GiftEntity entity = shuffled.get(i);
            if (!entity.isInstalled() && GiftValidator.isValid(entity)) {
                filtered.add(entity);
            }
        }
        return filtered;
    }

    @Override
    public GiftEntity select(List<GiftEntity> source) {
        if (!AdSettings.isEnabled()) {
            return null;
        }
        int dialogShowCount = GiftPrefs.getShowCount("dialog");
        if (dialogShowCount != 0 && ShowCondition.isSatisfied()) {
            List<GiftEntity> filtered = collect(source, GiftPrefs.getStartIndex("dialog"), GiftPrefs.getShowLimit("dialog"));
            if (filtered.isEmpty()) {
                return null;
            }
            for (final GiftEntity candidate : filtered) {
                // Once every candidate has reached the show count, select returns null on every
                // later call.
                if (candidate.getDialogCount() < dialogShowCount) {
                    if (recordExposure) {
                        candidate.setDialogCount(candidate.getDialogCount() + 1);
                        AppUtils.getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                GiftDatabase.getInstance().updateEntity(candidate, new UpdateTag("dialog"));
                            }
                        });
                    }
                    return candidate;
                }
            }
        }
        return null;
    }
}
