/*
 * Supplies pages for the main control pager, one per track, each showing the cover, the title, and
 * either the artist or a swipe hint. canLoop requires sliding enabled, the looping preference on,
 * and more than one page. Changing either flag only rewrites the artist line of existing holders,
 * while rebindPages rebinds every holder from the track at its position. A two-track list is
 * stored doubled, so positions index the stored list rather than the caller's.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.MarqueeTextView;
import com.prisario.music.view.viewpager.HolderPagerAdapter;
import com.prisario.music.view.viewpager.LoopViewPager;
import com.lb.library.AndroidUtil;

import app.music.image.MusicImageLoader;
import app.util.MusicPreferences;
import skin.SkinConfig;
import skin.SkinManager;
import music.controller.MusicUtils;
import common.ListUtils;

import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

public class MainControlPagerAdapter extends HolderPagerAdapter {

    private LayoutInflater inflater;
    /**
     * Starts from the saved sliding switch preference; slideEnabled starts false, so no page shows
     * the hint until setSlideEnabled(true).
     */
    private boolean loopEnabled;
    private boolean slideEnabled;

    private List<Music> tracks;

    public MainControlPagerAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
        loopEnabled = MusicPreferences.getInstance().isSlidingSwitch();
    }

    private boolean canLoop() {
        return slideEnabled && loopEnabled && getCount() > 1;
    }

    private void refreshPageItems() {
        for (Holder item : getHolders()) {
            ((MainControlPageHolder) item).updateArtist(canLoop());
        }
    }

    public void rebindPages() {
        for (Holder item : getHolders()) {
            ((MainControlPageHolder) item).bind(tracks.get(item.getPosition()), canLoop());
        }
    }

    public void scrollToMusic(LoopViewPager pager, Music music) {
        int index = MusicUtils.indexOf(tracks, music);
        // setCurrentItem is called only when the pager is not already on that track's page.
        if (pager.getCurrentItem() != index) {
            pager.setCurrentItem(index, false);
        }
    }

    public void setMusics(List<Music> musics) {
        if (ListUtils.size(musics) == 2) {
            // Two tracks become four pages in the same order, so [A, B] is stored as [A, B, A, B]
            // and getCount returns 4; any other list is kept by reference.
            tracks = new ArrayList<>(4);
            tracks.addAll(musics);
            tracks.addAll(musics);
        } else {
            tracks = musics;
        }
        notifyPagesChanged();
    }

    public void setLoopEnabled(boolean enabled) {
        loopEnabled = enabled;
        refreshPageItems();
    }

    public void setSlideEnabled(boolean enabled) {
        slideEnabled = enabled;
        refreshPageItems();
    }

    @Override
    public int getCount() {
        return ListUtils.size(tracks);
    }

    @Override
    public boolean isHolderOutdated(Holder holder) {
        // A holder is stale when it has no track yet or when its track's id differs from the one
        // now at its position.
        Music pageMusic = tracks.get(holder.getPosition());
        Music holderMusic = ((MainControlPageHolder) holder).music;
        if (holderMusic == null) {
            return true;
        }
        return pageMusic.getId() != holderMusic.getId();
    }

    @Override
    public void bindHolder(Holder holder) {
        Music music = tracks.get(holder.getPosition());
        ((MainControlPageHolder) holder).bind(music, canLoop());
    }

    @Override
    public Holder createHolder(int index) {
        // Inflated with no parent view.
        return new MainControlPageHolder(inflater.inflate(R.layout.item_main_control_pager, null));
    }

    private class MainControlPageHolder extends Holder implements View.OnClickListener {
        Music music;
        MarqueeTextView titleView;
        MarqueeTextView artistView;
        ImageView albumView;

        MainControlPageHolder(View itemView) {
            super(itemView);
            titleView = (MarqueeTextView) itemView.findViewById(R.id.item_main_control_title);
            artistView = (MarqueeTextView) itemView.findViewById(R.id.item_main_control_artist);
            albumView = (ImageView) itemView.findViewById(R.id.item_main_control_album);
            titleView.setHorizontalScrollable(false);
            artistView.setHorizontalScrollable(false);
            itemView.setOnClickListener(this);
        }

        void bind(Music music, boolean loop) {
            this.music = music;
            MusicImageLoader.loadCoverArgb(albumView, music, R.drawable.notify_default_album_circle);
            titleView.setText(music.getTitle());
            updateArtist(loop);
            SkinManager.getInstance().applySkin(this.view);
        }

        void updateArtist(boolean loop) {
            // When looping, the artist line shows the swipe hint instead; with no bound track it
            // falls back to "unknown".
            if(loop) {
                artistView.setText(R.string.sliding_to_swtich);
            }else {
                artistView.setText(music != null ? music.getArtist() : "unknown");
            }
        }

        @Override
        public void onClick(View v) {
            AndroidUtil.start(v.getContext(), MusicPlayActivity.class);
        }
    }

    /**
     * The index is into the stored list, so for a two-track input indices 2 and 3 return the same
     * tracks as 0 and 1.
     */
    public Music getMusic(int index) {
        return tracks.get(index);
    }

    public boolean isLoopEnabled() {
        return loopEnabled;
    }

    public void applyTheme(SkinConfig skinConfig) {
        // Reapplies the given skin to every holder's page view.
        for (Holder holder : getHolders()) {
            SkinManager
                    .getInstance()
                    .applySkin(holder.view, skinConfig, null);
        }
    }
}
