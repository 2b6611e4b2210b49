/*
 * A per-track action menu built on MenuDialog. readArguments loads the track, createMenuItems
 * lists six actions, and onMenuItemClick dispatches on each item's string-resource id. The header
 * shows the track title with a details icon, and tapping either one opens MusicDetailDialog.
 * Delete and ringtone are passed to CommonDialog modes 1 and 6, with the track carried in a
 * FavouriteBuilder.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.playlistdialog.FavouriteBuilder;
import app.util.AppUtils;

import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;

import music.controller.AudioController;

import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

import ui.MenuDialog;
import ui.MenuItems;

public class MusicMenuDialog extends MenuDialog {
    private Music music;

    public static MusicMenuDialog newInstance(Music music) {
        MusicMenuDialog dialog = new MusicMenuDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        dialog.setArguments(bundle);
        return dialog;
    }

    private void showDetails(View v) {
        dismiss();
        MusicDetailDialog.newInstance(music).show(getSupportFragmentManager(), null);
    }

    @Override
    protected List<MenuItems.MenuItem> createMenuItems() {
        // Each item is created from a string resource and an icon. onMenuItemClick switches on
        // that same string id, so a new entry needs a matching case there.
        ArrayList<MenuItems.MenuItem> menuItems = new ArrayList<>();
        menuItems.add(MenuItems.MenuItem.create(R.string.operation_play, R.drawable.ic_menu_play));
        menuItems.add(MenuItems.MenuItem.create(R.string.add_to, R.drawable.ic_menu_add));
        menuItems.add(MenuItems.MenuItem.create(R.string.remove, R.drawable.ic_menu_remove));
        menuItems.add(MenuItems.MenuItem.create(R.string.dlg_ringtone_2, R.drawable.ic_menu_ringtone));
        menuItems.add(MenuItems.MenuItem.create(R.string.dlg_share_music, R.drawable.ic_menu_share));
        menuItems.add(MenuItems.MenuItem.create(R.string.delete, R.drawable.ic_menu_delete));
        return menuItems;
    }

    @Override
    protected void onMenuItemClick(MenuItems.MenuItem item) {
        // The menu closes before any action runs, including for ids that fall through to default.
        dismiss();
        switch (item.getId()) {
            case R.string.add_to:
                ActivityPlaylistSelect.startForSingleMusic(activity, music);
                return;
            case R.string.delete:
                // Delete and ringtone share the FavouriteBuilder path but use different
                // CommonDialog modes.
                CommonDialog.newInstance(1, new FavouriteBuilder().setMusic(music)).show(activity.getSupportFragmentManager(), null);
                return;
            case R.string.dlg_ringtone_2:
                CommonDialog.newInstance(6, new FavouriteBuilder().setMusic(music)).show(getSupportFragmentManager(), null);
                return;
            case R.string.dlg_share_music:
                AppUtils.shareMusic(activity, music);
                return;
            case R.string.operation_play:
                // Plays only this track, passing a null first argument and 5 as the last argument.
                AudioController.getInstance().playMusic(null, music, 5);
                return;
            case R.string.remove:
                AudioController.getInstance().removeMusic(music);
                return;
            default:
                return;
        }
    }

    @Override
    public void readArguments(Bundle arguments) {
        // music stays null until this runs, and both bindHeader and the click handler dereference
        // it.
        this.music = (Music) arguments.getParcelable("music");
    }

    @Override
    protected void bindHeader(View headerView, TextView textView, ImageView imageView) {
        textView.setText(music.getTitle());
        imageView.setImageResource(R.drawable.ic_menu_song_detail);
        imageView.setVisibility(View.VISIBLE);
        // One listener is shared by the icon and the title, so tapping either opens the details.
        View.OnClickListener onClickListener = this::showDetails;
        imageView.setOnClickListener(onClickListener);
        textView.setOnClickListener(onClickListener);
    }
}
