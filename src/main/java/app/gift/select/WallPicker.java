/*
 * Builds the full wall list: every uninstalled entity whose own index is at least the wall start
 * index, in source order, with no limit, show count or GiftValidator check.
 */
package app.gift.select;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

import app.gift.GiftPrefs;

public class WallPicker extends BasePicker<List<GiftEntity>> {

    @Override
    public List<GiftEntity> select(List<GiftEntity> source) {
        int startIndex = GiftPrefs.getStartIndex("wall");
        List<GiftEntity> filtered = new ArrayList<>();
        for (GiftEntity entity : source) {
            if (entity.getIndex() >= startIndex) {
                if (!entity.isInstalled()) {
                    filtered.add(entity);
                }
            }
        }
        return filtered;
    }
}
