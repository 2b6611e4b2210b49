/*
 * Hosts drive mode fragments in one container and keeps the screen on while this activity is in
 * use. Callers go through start, which opens ActivityDriveRemind first while the drive warning
 * preference is set.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import base.BaseFragment;

import app.fragment.DriveModeFragment;

import media.plus.music.musicplayer.R;

import util.ActivityUtil;

import app.util.AppUtils;
import app.util.MusicPreferences;

public class ActivityDriveMode extends BaseActivity {

	public static void start(Context context) {
		AndroidUtil.start(context, MusicPreferences.getInstance().isDriveWarning() ? ActivityDriveRemind.class : ActivityDriveMode.class);
	}

	@Override
	public void showFragment(BaseFragment fragment, boolean isAdd, boolean anim) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (anim) {
			transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
		}
		// Each fragment replaces the current one and is tagged with its class's simple name. Back
		// navigation returns to the previous fragment only when isAdd is true.
		transaction.replace(R.id.main_fragment_container, fragment, fragment.getClass().getSimpleName());
		if (isAdd) {
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}

	@Override
	protected void initView(View view, Bundle savedInstanceState) {
		// The first fragment is added only on a fresh start. After recreation the fragment manager
		// restores the existing one, so adding it again would place a second copy in the
		// container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, new DriveModeFragment(), DriveModeFragment.class.getSimpleName()).commit();
		}
	}
	@Override
	protected int getLayoutId() {
		return R.layout.activity_drive_mode;
	}

	@Override
	protected boolean initData(Bundle savedInstanceState) {
		ActivityUtil.prepareActivity(this);
		AppUtils.setKeepScreenOn(this, true);
		return super.initData(savedInstanceState);
	}
}
