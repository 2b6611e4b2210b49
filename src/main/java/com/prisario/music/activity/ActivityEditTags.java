package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import app.tags.MusicSetTagEditor;
import app.tags.MusicTagEditor;
import app.tags.TagEditor;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import media.plus.music.musicplayer.R;

import util.StatusBarUtil;

/**
 * Edits the tags of one track, or of one album, artist or genre, as stored in the library. The
 * matching TagEditor fills the screen; save stores the changes, or just closes when nothing
 * changed. Cover choices from the artwork dialog reach the editor as events.
 */
public class ActivityEditTags extends BaseActivity {

    private static final String KEY_MUSIC = "KEY_MUSIC";
    private static final String KEY_MUSIC_SET = "KEY_MUSIC_SET";

    private TagEditor editor;

    public static void open(Activity activity, Music music) {
        Intent intent = new Intent(activity, ActivityEditTags.class);
        intent.putExtra(KEY_MUSIC, music);
        activity.startActivity(intent);
    }

    /**
     * Only albums, artists and genres have an editor; the screen closes at once for other sets.
     */
    public static void start(Activity activity, MusicSet musicSet) {
        Intent intent = new Intent(activity, ActivityEditTags.class);
        intent.putExtra(KEY_MUSIC_SET, musicSet);
        activity.startActivity(intent);
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        Music music = getIntent().getParcelableExtra(KEY_MUSIC);
        MusicSet musicSet = getIntent().getParcelableExtra(KEY_MUSIC_SET);
        if (music != null) {
            editor = new MusicTagEditor(this, music);
        } else if (musicSet != null) {
            editor = MusicSetTagEditor.create(this, musicSet);
        }
        if (editor == null) {
            finish();
            return true;
        }
        return super.initData(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_tags;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.edit_tags);
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        editor.createView((LinearLayout) view.findViewById(R.id.edit_tags_container));
        view.findViewById(R.id.edit_tags_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isModified also copies the inputs into the edited copy that save writes.
                if (editor.isModified()) {
                    editor.save();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        editor.onArtworkSelected(event);
    }
}
