package app.widget;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the views of a layout that carry one tag act as a single-choice button group: the chosen
 * view is selected and the others are not. Several groups can share a layout when their tags
 * differ.
 */
public class ButtonGroupHelper {

    /**
     * Told when a button of the group is clicked; return true to make it the selected one.
     */
    public interface OnItemSelectedListener {
        boolean onItemSelected(View view, int index);
    }

    private final List<View> itemViews = new ArrayList<>();
    private OnItemSelectedListener listener;
    private int selectedIndex = -1;

    /**
     * Collects, in layout order, the descendants of layout whose tag equals tag and makes them
     * clickable buttons of this group.
     */
    public void attach(ViewGroup layout, String tag) {
        itemViews.clear();
        collect(layout, tag);
        for (final View view : itemViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = itemViews.indexOf(v);
                    if (index != selectedIndex && (listener == null || listener.onItemSelected(v, index))) {
                        setSelectedIndex(index);
                    }
                }
            });
        }
        setSelectedIndex(selectedIndex);
    }

    private void collect(ViewGroup group, String tag) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (tag.equals(child.getTag())) {
                itemViews.add(child);
            } else if (child instanceof ViewGroup) {
                collect((ViewGroup) child, tag);
            }
        }
    }

    /**
     * Selects the button at index without telling the listener; an index outside the group
     * leaves every button unselected.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < itemViews.size(); i++) {
            itemViews.get(i).setSelected(i == index);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
