/*
 * Shifts the lyric timing of the current track in 100 ms steps, or resets it to zero, and shows
 * the offset in the title. Clicks and repeated touches both pass a small Music-changing predicate
 * to applyOffsetChange. That method checks that a track is available, applies the change,
 * refreshes the title, broadcasts the changed track and schedules a delayed database write.
 * onMusicChanged keeps the title matched to whichever track is current.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.database.PlaylistDatabase;

import app.datamodel.MusicHolder;

import com.prisario.music.entity.Music;

import skin.SkinConfig;

import media.plus.music.musicplayer.R;

import music.controller.AudioController;

import util.ColorUtil;
import common.Predicate;
import util.ToastUtil;
import util.ViewUtil;

import touch.RepeatTouchListener;

import debug.DebugLog;

import base.BaseDialogFragment;

import androidx.core.graphics.drawable.DrawableCompat;

public class LyricAdjustDialog extends BaseDialogFragment implements View.OnClickListener, RepeatTouchListener.RepeatListener {
    private String normalLabel;
    private String progressLabel;
    private TextView titleView;

    /**
     * Returns false when the offset is already zero, so applyOffsetChange skips the label refresh,
     * the event and the save.
     */
    private static boolean resetOffset(Music music) {
        if (music.getLyricOffset() == 0) {
            return false;
        }
        music.setLyricOffset(0);
        return true;
    }

    /**
     * Subtracts 100 ms and always reports a change, so every step is broadcast and saved.
     */
    private static boolean shiftBack(Music music) {
        music.setLyricOffset(music.getLyricOffset() - 100);
        return true;
    }

    private static boolean shiftForward(Music music) {
        music.setLyricOffset(music.getLyricOffset() + 100);
        return true;
    }

    public static LyricAdjustDialog newInstance() {
        return new LyricAdjustDialog();
    }

    private void applyOffsetChange(Predicate<Music> predicate) {
        Music currentMusic = AudioController.getInstance().getCurrentMusic();
        // With no available track, only a toast is shown and the predicate never runs.
        if (!currentMusic.isAvailable()) {
            ToastUtil.show(activity, R.string.no_music_playing);
        } else if (predicate.test(currentMusic)) {
            updateOffsetLabel(currentMusic.getLyricOffset());
            AudioController.getInstance().dispatchEvent(new MusicHolder(currentMusic));
            // Id and offset are copied into finals so the delayed task writes the values from this
            // change rather than reading the track later.
            final int musicId = currentMusic.getId();
            final int lyricOffset = currentMusic.getLyricOffset();
            // Saving is keyed per music so repeated changes collapse into one write
            DebugLog.postDelayed("lyric_offset_" + musicId, new Runnable() {
                public void run() {
                    saveLyricOffset(musicId, lyricOffset);
                }
            }, 1500);
        }
    }

    private static void saveLyricOffset(int musicId, int lyricOffset) {
        PlaylistDatabase.getInstance().updateLyricOffset(musicId, lyricOffset);
    }

    private void updateOffsetLabel(int lyricOffset) {
        // Does nothing until onCreateContentView has found the title view.
        if (this.titleView != null) {
            String label;
            String text;
            TextView textView = this.titleView;
            StringBuilder sb;

            if (lyricOffset == 0) {
                sb = new StringBuilder();
                sb.append(this.progressLabel);
                sb.append(" : ");
                sb.append(this.normalLabel);
                label = sb.toString();
            } else if (lyricOffset < 0) {
                sb = new StringBuilder();
                sb.append(this.progressLabel);
                sb.append(" : ");
                // Negative offsets already print their own minus sign, e.g. -300 gives "-0.3s".
                sb.append(((float) lyricOffset) / 1000.0f);
                sb.append("s");
                label = sb.toString();
            } else {
                sb = new StringBuilder();
                sb.append(this.progressLabel);
                // Positive offsets get an explicit plus, e.g. 1500 gives "+1.5s".
                sb.append(" : +");
                sb.append(((float) lyricOffset) / 1000.0f);
                sb.append("s");
                label = sb.toString();
            }

            text = label;

            textView.setText(text);
        }
    }

    public void onClick(View v) {
        // Undo resets the offset to zero; the close button only dismisses.
        if (v.getId() == R.id.lrc_time_undo) {
            applyOffsetChange(LyricAdjustDialog::resetOffset);
        } else if (v.getId() == R.id.lyric_adjust_close) {
            dismiss();
        }
    }

    /**
     * Called from the RepeatTouchListener on the back and forward buttons; each call applies one
     * 100 ms step through applyOffsetChange.
     */
    public void onFastForward(View v) {
        if (v.getId() == R.id.lrc_time_back) {
            applyOffsetChange(LyricAdjustDialog::shiftBack);
        } else if (v.getId() == R.id.lrc_time_forward) {
            applyOffsetChange(LyricAdjustDialog::shiftForward);
        }
    }

    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // Refreshes the title so it always shows the offset of the track now current.
        updateOffsetLabel(music.getLyricOffset());
    }

    public boolean apply(SkinConfig skinConfig, Object tag, View child) {
        if ("dialogLyricButton".equals(tag)) {
            TextView lyricButton = (AppCompatTextView) child;
            // Index 1 of getCompoundDrawables is the top drawable; it and the text both take the
            // skin text color.
            DrawableCompat.setTint(lyricButton.getCompoundDrawables()[1], skinConfig.getTextColor());
            lyricButton.setTextColor(skinConfig.getTextColor());
            ViewUtil.setBackground(lyricButton, ColorUtil.createSelector(0, skinConfig.getBackgroundColor()));
            return true;
        } else if ("dialogButton".equals(tag)) {
            if (child instanceof TextView) {
                TextView buttonView = (TextView) child;
                buttonView.setTextColor(skinConfig.getTextColor());
                ViewUtil.setBackground(buttonView, ColorUtil.createSelector(0, skinConfig.getBackgroundColor()));
            }
            // The tag is consumed even when the view is not a TextView.
            return true;
        } else {
            return super.apply(skinConfig, tag, child);
        }
    }

    protected View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.dialog_lyric_adjust, null);
        this.progressLabel = this.activity.getString(R.string.lrc_progress);
        this.normalLabel = this.activity.getString(R.string.lrc_time_normal);
        this.titleView = (TextView) inflate.findViewById(R.id.lyric_adjust_title);
        inflate.findViewById(R.id.lrc_time_undo).setOnClickListener(this);
        inflate.findViewById(R.id.lyric_adjust_close).setOnClickListener(this);
        // Back and forward get touch listeners instead of click listeners, so their calls arrive
        // through onFastForward.
        inflate.findViewById(R.id.lrc_time_back).setOnTouchListener(new RepeatTouchListener(100, this));
        inflate.findViewById(R.id.lrc_time_forward).setOnTouchListener(new RepeatTouchListener(100, this));
        // Runs last, after the labels and titleView are set, so the title starts with the current
        // track's offset.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        return inflate;
    }
}
