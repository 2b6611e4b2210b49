/*
 * Shows the play queue by hosting a QueueFragment. start() launches the screen, getLayoutId
 * supplies its layout, and initView puts the fragment into the container. The fragment is added
 * only on first creation, so after recreation the fragment manager keeps the restored fragment
 * instead of swapping in a new one.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import app.fragment.QueueFragment;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import media.plus.music.musicplayer.R;

public class ActivityMusicQueue extends BaseActivity {

    public static void start(Context context) {
        AndroidUtil.start(context, ActivityMusicQueue.class);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, new QueueFragment(),
                    QueueFragment.class.getSimpleName()).commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_queue;
    }
}
