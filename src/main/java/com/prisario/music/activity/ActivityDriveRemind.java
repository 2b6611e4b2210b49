/*
 * Shows a drive mode warning with two buttons. Cancel goes through normal back handling, and
 * confirm turns the warning preference off, closes this screen and opens ActivityDriveMode.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import media.plus.music.musicplayer.R;

import util.ColorUtil;
import util.DensityUtil;
import util.ViewUtil;

import app.util.MusicPreferences;

public class ActivityDriveRemind extends BaseActivity implements View.OnClickListener {

    @Override
    protected void initView(View view, Bundle bundle) {
        View cancelView = view.findViewById(R.id.drive_warning_cancel);
        View confirmView = view.findViewById(R.id.drive_warning_confirm);
        int colorPrimary = getResources().getColor(R.color.color_theme);
        // Both buttons share a 2dp radius, converted to pixels; confirm takes its colour from the
        // color_theme resource.
        float cornerRadius = DensityUtil.dp2px(this, 2.0f);
        ViewUtil.setBackground(cancelView, ColorUtil.createRoundSelector(-7501174, 872415231, cornerRadius));
        ViewUtil.setBackground(confirmView, ColorUtil.createRoundSelector(colorPrimary, 872415231, cornerRadius));
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drive_remind;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.drive_warning_cancel: {
                onBackPressed();
                break;
            }
            case R.id.drive_warning_confirm: {
                // The preference is cleared before drive mode opens, so later
                // ActivityDriveMode.start calls skip this screen.
                MusicPreferences.getInstance().setDriveWarning(false);
                finish();
                AndroidUtil.start(this, ActivityDriveMode.class);
                break;
            }
            default:
                break;
        }
    }
}
