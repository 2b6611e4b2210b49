package com.prisario.music.model.equalizer;

import java.util.ArrayList;
import java.util.List;

import app.audio.util.VisualizerHelper;

/**
 * Hands VisualizerHelper's spectrum to the screens that draw it. The helper is active while at
 * least one screen is registered; each frame goes, as bytes of the magnitudes (0 to 255), to the
 * screens that are active.
 */
public class EqualizerManager implements VisualizerHelper.VisualizerListener {
    private static final EqualizerManager INSTANCE = new EqualizerManager();

    private final List<VisualizerListener> listeners = new ArrayList<>();

    public static EqualizerManager getInstance() {
        return INSTANCE;
    }

    public void addListener(VisualizerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (listeners.size() == 1) {
            VisualizerHelper.addListener(this);
            VisualizerHelper.setActive(true);
        }
    }

    public void removeListener(VisualizerListener listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            VisualizerHelper.setActive(false);
            VisualizerHelper.removeListener(this);
        }
    }

    @Override
    public void onStateChanged(boolean ok) {
    }

    @Override
    public void onFftData(float[] fft, float[] waveform) {
        byte[] data = new byte[fft.length];
        for (int i = 0; i < fft.length; i++) {
            data[i] = (byte) Math.max(0, Math.min(255, (int) fft[i]));
        }
        for (VisualizerListener listener : new ArrayList<>(listeners)) {
            if (listener.isActive()) {
                listener.onAudioData(false, data);
            }
        }
    }
}
