package receiver;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.util.MusicPreferences;

import common.AppLog;

import music.controller.AudioController;
import widget.MediaSessionManager;

/**
 * The system broadcasts the player follows while the app is in use: Bluetooth audio connecting
 * starts playback and disconnecting stops it, as the Bluetooth settings allow, and a car
 * connected this way gets lyric titles through the media session.
 */
public class ReceiverManager extends BroadcastReceiver {
    private static final ReceiverManager INSTANCE = new ReceiverManager();

    private boolean registered;

    private ReceiverManager() {
    }

    public static ReceiverManager getInstance() {
        return INSTANCE;
    }

    public void register(Context context) {
        if (!registered) {
            registered = true;
            context.registerReceiver(this, new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED));
        }
    }

    public void unregister(Context context) {
        if (registered) {
            registered = false;
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        AudioController controller = AudioController.getInstance();
        if (state == BluetoothProfile.STATE_CONNECTED) {
            MediaSessionManager.getInstance().setCarBluetoothConnected(isCar(device));
            if (MusicPreferences.getInstance().isBluetoothAutoStart() && !controller.isPlaying()) {
                controller.play();
            }
        } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
            MediaSessionManager.getInstance().setCarBluetoothConnected(false);
            if (MusicPreferences.getInstance().isBluetoothAutoStop() && controller.isPlaying()) {
                controller.pause();
            }
        }
    }

    /**
     * Car audio or a car hands-free kit. Without the Bluetooth permission the device class cannot
     * be read, and the device does not count as a car.
     */
    private static boolean isCar(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        try {
            BluetoothClass bluetoothClass = device.getBluetoothClass();
            if (bluetoothClass == null) {
                return false;
            }
            int deviceClass = bluetoothClass.getDeviceClass();
            return deviceClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO
                    || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE;
        } catch (SecurityException e) {
            AppLog.error("ReceiverManager", e);
            return false;
        }
    }
}
