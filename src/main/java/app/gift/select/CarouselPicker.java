/*
 * Rotates one gift at a time through the eligible, loaded entities for the carousel slot, and
 * remembers the current pick between calls. select keeps returning the current entity while it
 * stays eligible and present; it moves to the next one in collect's order when locked is set, or
 * when the current pick is missing or no longer eligible. Each result is wrapped in a Selection2
 * that says whether the pick changed. collect is overridden to require loaded entities, to honour
 * ignoreFilter and to apply a package-name pattern taken from tag, and it shares the current and
 * pendingReset state with select.
 */
package app.gift.select;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

import app.gift.GiftPrefs;
import filter.GiftValidator;
import common.ListUtils;
import app.common.StringUtil;

public class CarouselPicker extends BasePicker<CarouselPicker.Selection2> {
    /**
     * Last entity returned; it is null before the first pick, after an empty result, and after a
     * pendingReset has been cleared.
     */
    private GiftEntity current;
    private boolean locked;
    /**
     * Set when the entity at startIndex is eligible but not yet loaded; once it loads, current is
     * cleared so the next rotation starts again from it at the head of the list.
     */
    private boolean pendingReset;
    private final String tag;
    private final boolean ignoreFilter;

    public CarouselPicker(String tag, boolean ignoreFilter) {
        this.tag = tag;
        this.ignoreFilter = ignoreFilter;
    }

    private boolean isEligible(GiftEntity entity) {
        return !entity.isInstalled() && (ignoreFilter || GiftValidator.isValid(entity));
    }

    @Override
    protected List<GiftEntity> collect(List<GiftEntity> source, int startIndex, int limit) {
        // With a tag the limit is ignored and the cap is 1000, so the pattern filter sees a
        // candidate list that has not been cut to the limit.
        int max = tag != null || limit < 0 ? 1000 : limit;
        List<GiftEntity> filtered = new ArrayList<>();
        if (!ListUtils.isInvalidIndex(source, startIndex)) {
            GiftEntity candidate = source.get(startIndex);
            if (isEligible(candidate)) {
                if (candidate.isLoaded()) {
                    filtered.add(candidate);
                    if (pendingReset) {
                        pendingReset = false;
                        current = null;
                    }
                } else {
                    pendingReset = true;
                }
            }
        }
        for (GiftEntity entity : source) {
            if (entity.getIndex() != startIndex && isEligible(entity) && entity.isLoaded()) {
                filtered.add(entity);
                if (filtered.size() >= max) {
                    return filtered;
                }
            }
        }
        if (tag != null && !filtered.isEmpty()) {
            ListUtils.applyFilter(filtered, new PatternFilter(tag));
        }
        return filtered;
    }

    @Override
    public Selection2 select(List<GiftEntity> source) {
        // Shortcut that keeps showing the same entity; setLocked(true) turns it off so that each
        // call advances.
        if (!locked && current != null && isEligible(current) && source.contains(current)) {
            return new Selection2(current, false);
        }

        GiftEntity entity = null;
        if (GiftPrefs.getShowCount("carousel") != 0) {
            List<GiftEntity> filtered = collect(source, GiftPrefs.getStartIndex("carousel"), GiftPrefs.getShowLimit("carousel"));
            if (!filtered.isEmpty()) {
                if (current == null) {
                    entity = filtered.get(0);
                } else {
                    // indexOf gives -1 when current is no longer in the list, so the pick falls
                    // back to index 0; e.g. with [A, B, C] and current C, (2 + 1) % 3 = 0 picks A.
                    entity = filtered.get((filtered.indexOf(current) + 1) % filtered.size());
                }
            }
        }
        // With a zero show count or no candidates, entity is null and current is cleared, which
        // reports a change if something was shown before.
        boolean changed = !StringUtil.isEqual(entity, current);
        current = entity;
        return new Selection2(entity, changed);
    }

    public GiftEntity getCurrent() {
        return current;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public static class Selection2 {
        GiftEntity entity;
        boolean changed;

        public Selection2(GiftEntity entity, boolean changed) {
            this.entity = entity;
            this.changed = changed;
        }

        public GiftEntity getEntity() {
            return entity;
        }

        public boolean getChanged() {
            return changed;
        }
    }

    // A leading and/or trailing '%' acts as a wildcard in the pattern.
    private static class PatternFilter implements ListUtils.Filter<GiftEntity> {
        private final String pattern;
        /**
         * Records which wildcards were stripped: 0 none (exact match), 1 trailing (prefix match),
         * 2 leading (suffix match), 3 both (substring match); e.g. "%abc%" becomes mode 3 with
         * pattern "abc".
         */
        private final int mode;

        public PatternFilter(String pattern) {
            boolean prefix = pattern.startsWith("%");
            boolean suffix = pattern.endsWith("%");
            if (prefix && suffix) {
                mode = 3;
                pattern = pattern.substring(1, pattern.length() - 1);
            } else if (prefix) {
                mode = 2;
                pattern = pattern.substring(1);
            } else if (suffix) {
                mode = 1;
                pattern = pattern.substring(0, pattern.length() - 1);
            } else {
                mode = 0;
            }

            this.pattern = pattern;
        }

        @Override
        public boolean test(GiftEntity value) {
            // test answers false only for a package name that matches the pattern, and true for
            // every other name and for a null name.
            if (value.getPackageName() == null) {
                return true;
            }
            switch (mode) {
                case 0:
                    return !value.getPackageName().equals(pattern);
                case 1:
                    return !value.getPackageName().startsWith(pattern);
                case 2:
                    return !value.getPackageName().endsWith(pattern);
                case 3:
                    return !value.getPackageName().contains(pattern);
            }
            return true;
        }
    }
}
