/*
 * Bottom menu for one song as it appears inside a music set. newInstance packs the song and set
 * into the fragment arguments, and readArguments unpacks them; both fields must be set before
 * createMenuItems and bindHeader run, because both dereference them. createMenuItems builds the
 * rows, and onMenuItemClick dispatches on the same string resource ids. bindHeader replaces the
 * stock header with a title that opens tag editing, a favourite toggle and a detail button; apply
 * tints those header icons by their skin tag.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import ui.MenuItems.MenuItem;
import ui.MenuDialog;
import utils.AvailabilityChecker;
import util.ColorFilterUtil;
import app.playlistdialog.FavouriteBuilder;
import skin.SkinConfig;
import app.util.AppUtils;
import app.util.ViewBounceAnimator;

import com.prisario.music.activity.ActivityAudioEditor;
import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

import music.controller.AudioController;

public class MusicMenuDialog2 extends MenuDialog {
    private MusicSet musicSet;
    private Music music;

    /**
     * The keys "music" and "set" must match the ones read back in readArguments.
     */
    public static MusicMenuDialog2 newInstance(Music music, MusicSet musicSet) {
        MusicMenuDialog2 dialog = new MusicMenuDialog2();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        bundle.putParcelable("set", musicSet);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * The editor opens and the menu closes only when AvailabilityChecker allows it; otherwise the
     * click does nothing and the dialog stays open.
     */
    private void onTagsClick(View view) {
        if (AvailabilityChecker.isAvailable()) {
            ActivityEditTags.open(activity, music);
            dismiss();
        }
    }

    /**
     * The icon's selected state is read from music.isFavorite() after the toggle, so it shows the
     * song's state once the controller has run.
     */
    private void onFavoriteClick(ImageView imageView, View view) {
        if (AvailabilityChecker.isAvailable()) {
            ViewBounceAnimator.getInstance().bounce(imageView);
            AudioController.getInstance().toggleFavorite(music);
            imageView.setSelected(music.isFavorite());
        }
    }

    /**
     * The menu is dismissed before the detail dialog is shown on the same fragment manager.
     */
    private void onDetailClick(View view) {
        dismiss();
        MusicDetailDialog.newInstance(music).show(getSupportFragmentManager(), null);
    }

    @Override
    protected List<MenuItem> createMenuItems() {
        // Each item's string resource is also its id, and onMenuItemClick matches on it; list
        // order is the order of the rows.
        List<MenuItem> arrayList = new ArrayList<>();
        arrayList.add(MenuItem.create(R.string.play_next_2, R.drawable.ic_menu_next_play));
        arrayList.add(MenuItem.create(R.string.add_to, R.drawable.ic_menu_add));
        arrayList.add(MenuItem.create(R.string.operation_enqueue, R.drawable.ic_menu_enqueue));
        arrayList.add(MenuItem.create(R.string.dlg_ringtone_2, R.drawable.ic_menu_ringtone));
        arrayList.add(MenuItem.create(R.string.audio_editor_title, R.drawable.ic_audio_editor));
        arrayList.add(MenuItem.create(R.string.dlg_manage_artwork, R.drawable.ic_menu_artwork));
        arrayList.add(MenuItem.create(R.string.dlg_share_music, R.drawable.ic_menu_share));
        // The last row depends on the set id: -11, -2 or any positive id (for example 5) gets
        // Remove, and every other id (0, -1, -3 and so on) gets Delete.
        if (musicSet.getId() == -11 || musicSet.getId() == -2 || musicSet.getId() > 0) {
            arrayList.add(MenuItem.create(R.string.remove, R.drawable.ic_menu_remove));
        } else {
            arrayList.add(MenuItem.create(R.string.delete, R.drawable.ic_menu_delete));
        }
        return arrayList;
    }

    @Override
    protected void onMenuItemClick(MenuItem item) {
        // Dismissing before the switch closes the menu for every item, including an id that no
        // case matches.
        dismiss();
        switch (item.getId()) {
            case R.string.operation_enqueue:
                AudioController.getInstance().appendMusic(music);
				return;
            case R.string.remove:
                // The first argument to CommonDialog.newInstance picks the dialog kind (2 here, 6
                // for ringtone, 1 for delete); only the remove case also passes the music set.
                CommonDialog.newInstance(2, new FavouriteBuilder().setMusic(music).setMusicSet(musicSet)).show(getSupportFragmentManager(), null);
				return;
            case R.string.add_to:
                ActivityPlaylistSelect.startForSingleMusic(activity, music);
				return;
            case R.string.play_next_2:
                AudioController.getInstance().appendMusicToNext(music);
				return;
            case R.string.dlg_share_music:
                AppUtils.shareMusic(activity, music);
				return;
            case R.string.dlg_manage_artwork:
                ArtworkManageDialog.newInstance(ArtworkRequest.fromMusic(music)).show(getSupportFragmentManager(), null);
				return;
            case R.string.audio_editor_title:
                ActivityAudioEditor.launch(activity, music);
				return;
            case R.string.dlg_ringtone_2:
                CommonDialog.newInstance(6, new FavouriteBuilder().setMusic(music)).show(getSupportFragmentManager(), null);
				return;
            case R.string.delete:
                CommonDialog.newInstance(1, new FavouriteBuilder().setMusic(music)).show(getSupportFragmentManager(), null);
				return;
        }
    }

    @Override
    public void readArguments(Bundle bundle) {
        // These keys mirror the ones written in newInstance.
        musicSet = bundle.getParcelable("set");
        music = bundle.getParcelable("music");
    }

    @Override
    protected void bindHeader(View view, TextView textView, ImageView imageView) {
        // The header must be a ViewGroup; its children are cleared and the detail title layout is
        // inflated into it. The textView and imageView parameters are replaced by views found in
        // that layout.
        ViewGroup viewGroup = (ViewGroup) view;
        viewGroup.removeAllViews();
        LayoutInflater.from(view.getContext()).inflate(R.layout.dialog_music_detail_title, viewGroup, true);
        // The inherited titleView field is pointed at the freshly inflated title, which opens tag
        // editing when tapped.
        titleView = (TextView) view.findViewById(R.id.bottom_menu_title);
        titleView.setOnClickListener(v -> MusicMenuDialog2.this.onTagsClick(v));
        titleView.setText(music.getTitle());
        ImageView imageView2 = (ImageView) view.findViewById(R.id.bottom_menu_title_icon);
        // The two-state drawable shows the plain or the selected favourite icon, and setSelected
        // on the next line chooses between them.
        imageView2.setImageDrawable(
                ColorFilterUtil.createSelectedDrawable(view.getContext(), new int[]{R.drawable.ic_menu_favorite, R.drawable.ic_menu_favorite_selected}));
        imageView2.setSelected(music.isFavorite());
        imageView2.setOnClickListener(v -> MusicMenuDialog2.this.onFavoriteClick(imageView2, v));
        ImageView imageView3 = (ImageView) view.findViewById(R.id.bottom_menu_title_icon_2);
        imageView3.setImageResource(R.drawable.ic_menu_song_detail);
        imageView3.setOnClickListener(v -> MusicMenuDialog2.this.onDetailClick(v));
    }

    @Override
    public boolean apply(SkinConfig skinConfig,  Object tag, View view) {
        // Tags handled here return true; any other tag goes to the base class. The favourite icon
        // gets a selected-state color list built from the skin text color and -42406, and the
        // detail icon gets the plain text color.
        if ("dialogFavorite".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorFilterUtil.createSelectedColorList(skinConfig.getTextColor(), -42406));
            return true;
        } else if ("dialogTitleIcon".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(skinConfig.getTextColor()));
            return true;
        } else {
            return super.apply(skinConfig, tag, view);
        }
    }
}
