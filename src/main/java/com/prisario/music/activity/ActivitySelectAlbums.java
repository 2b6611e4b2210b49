/*
 * Shows the album-selection screen: on a fresh launch it hands a new SelectAlbumsFragment to the
 * container, and showFragment later hands other fragments to that same container.
 */
package com.prisario.music.activity;

import android.os.Bundle;

import com.prisario.music.activity.fragment.SelectAlbumsFragment;
import com.prisario.music.activity.base.BaseActivity;
import base.BaseFragment;

import media.plus.music.musicplayer.R;

public class ActivitySelectAlbums extends BaseActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_albums);
		// Skipped when restoring from saved state; each fragment is tagged with its class's simple
		// name.
		if (savedInstanceState == null)
			a()
					.a()
					.b(R.id.select_albums_container, new SelectAlbumsFragment(),
							SelectAlbumsFragment.class.getSimpleName()).c();
		applyBackground();
	}

	public final void showFragment(BaseFragment fragment) {
		android.support.v4.app.am t = a().a();
		t.a();
		t.b(R.id.select_albums_container, fragment, fragment.getClass()
				.getSimpleName());
		t.b();
		t.d();
	}

}
