/*
 * Shared base for the gift pickers: collect gathers uninstalled entities that pass GiftValidator,
 * up to a limit, putting the entity at position startIndex first and then the rest in list order.
 * Subclasses supply select, and some of them override collect.
 */
package app.gift.select;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

import filter.GiftValidator;
import selector.GiftSelector;
import common.ListUtils;

public abstract class BasePicker<T> implements GiftSelector<T> {
    protected List<GiftEntity> collect(List<GiftEntity> source, int startIndex, int limit) {
        // A negative limit means a cap of 1000; a limit of 0 still returns one entity, since the
        // size is tested only after an add.
        int max = limit >= 0 ? limit : 1000;
        List<GiftEntity> filtered = new ArrayList<>();

        if (!ListUtils.isInvalidIndex(source, startIndex)) {
            GiftEntity candidate = source.get(startIndex);
            if (!candidate.isInstalled() && GiftValidator.isValid(candidate)) {
                filtered.add(candidate);
                if (filtered.size() >= max) {
                    return filtered;
                }
            }
        }
        for (GiftEntity entity : source) {
            if (entity.getIndex() == startIndex || entity.isInstalled()) {
                continue;
            }
            if (GiftValidator.isValid(entity)) {
                filtered.add(entity);
                if (filtered.size() >= max) {
                    break;
                }
            }
        }
        return filtered;
    }
}
