package com.prisario.music.model.equalizer;

/**
 * A screen that draws the sound: it gets spectrum frames while it is active.
 */
public interface VisualizerListener {
    /**
     * One frame; isPcmSound is false for spectrum (FFT) data.
     */
    void onAudioData(boolean isPcmSound, byte[] data);

    boolean isActive();
}
