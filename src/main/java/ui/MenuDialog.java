package ui;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseDialogFragment;

import java.util.List;

import media.plus.music.musicplayer.R;

import skin.SkinConfig;

import util.ColorUtil;
import util.ViewUtil;

/**
 * Bottom menu: a header row with a title and an optional icon, above one row per menu item.
 * Subclasses read their arguments in readArguments, fill the header in bindHeader and list the
 * items in createMenuItems; a tapped item reaches onMenuItemClick.
 */
public abstract class MenuDialog extends BaseDialogFragment {

    /**
     * The header's title; a subclass that replaces the header layout sets it to its own title.
     */
    protected TextView titleView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            readArguments(arguments);
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bottom_menu, container, false);
        View headerView = view.findViewById(R.id.bottom_menu_header);
        titleView = view.findViewById(R.id.bottom_menu_title);
        bindHeader(headerView, titleView, (ImageView) view.findViewById(R.id.bottom_menu_title_icon));
        RecyclerView recyclerView = view.findViewById(R.id.bottom_menu_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new MenuItems(createMenuItems(), this));
        return view;
    }

    /**
     * Reads the dialog's arguments; called from onCreate when there are any.
     */
    public void readArguments(Bundle arguments) {
    }

    /**
     * Fills the header. The icon starts hidden.
     */
    protected void bindHeader(View headerView, TextView textView, ImageView imageView) {
    }

    protected abstract List<MenuItems.MenuItem> createMenuItems();

    protected abstract void onMenuItemClick(MenuItems.MenuItem item);

    /**
     * Colours the header and the rows: titles and icons in the text colour, rows with the skin's
     * background colour when pressed.
     */
    @Override
    public boolean apply(SkinConfig config, Object tag, View view) {
        if ("menuText".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(config.getTextColor());
            }
        } else if ("menuIcon".equals(tag)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(config.getTextColor()));
            }
        } else if ("menuItem".equals(tag)) {
            ViewUtil.setBackground(view, ColorUtil.createSelector(0, config.getBackgroundColor()));
        } else {
            return super.apply(config, tag, view);
        }
        return true;
    }
}
