package com.lb.library.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.view.View;

import com.prisario.music.activity.ActivitySetting;
import com.prisario.music.activity.MainActivity;

import media.plus.music.musicplayer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import testutil.Device;
import testutil.Screens;

/**
 * The explanation shown before the Bluetooth permission is asked for (Settings, "Play when
 * Bluetooth connects"): OK asks the system, Cancel reports the permission denied.
 */
@RunWith(RobolectricTestRunner.class)
public class RationaleDialogFragmentTest {

    @Test
    public void okAsksTheSystemForThePermission() {
        ActivitySetting settings = openRationale();
        Screens.click(Screens.dialog(settings), "OK");

        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(settings).getLastRequestedPermission();
        assertEquals(11, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.BLUETOOTH_CONNECT}, request.requestedPermissions);
    }

    @Test
    public void cancelReportsThePermissionDenied() {
        ActivitySetting settings = openRationale();
        Screens.click(Screens.dialog(settings), "Cancel");

        assertNull(Shadows.shadowOf(settings).getLastRequestedPermission());
        // The denial reaches the settings screen, which offers the app settings instead.
        View askAgain = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(Device.texts(askAgain).contains(settings.getString(R.string.permission_bluetooth_connect_ask_again)));
    }

    /** Settings from the drawer, then a tap on the Bluetooth switch; returns with the explanation shown. */
    private static ActivitySetting openRationale() {
        MainActivity main = Screens.startWithLibrary();
        main.openDrawer();
        Device.frames(main, 800);
        main.findViewById(R.id.slidingmenu_setting).performClick();
        ActivitySetting settings = Screens.follow(main);
        settings.findViewById(R.id.preference_bluetooth_auto_start).performClick();
        assertTrue(Device.texts(Screens.dialog(settings)).contains(settings.getString(R.string.permission_bluetooth_connect_ask)));
        return settings;
    }
}
