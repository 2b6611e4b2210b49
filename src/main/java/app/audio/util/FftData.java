package app.audio.util;

/**
 * Magnitude spectrum of the last Visualizer FFT frame. The array is reused while the frame size
 * stays the same.
 */
public class FftData {

    private float[] fft = new float[0];

    /**
     * Reads a Visualizer FFT frame: byte 0 is the real part at 0 Hz, byte 1 the real part at half
     * the sampling rate, then real and imaginary parts of each bin in between. Each of the
     * n / 2 + 1 bins becomes its magnitude over 128, capped at 1.
     */
    public void update(byte[] data) {
        int bins = data.length / 2 + 1;
        if (fft.length != bins) {
            fft = new float[bins];
        }
        if (data.length < 2) {
            return;
        }
        fft[0] = Math.min(1f, Math.abs(data[0]) / 128f);
        fft[bins - 1] = Math.min(1f, Math.abs(data[1]) / 128f);
        for (int k = 1; k < bins - 1; k++) {
            float re = data[2 * k];
            float im = data[2 * k + 1];
            fft[k] = Math.min(1f, (float) Math.hypot(re, im) / 128f);
        }
    }

    public float[] getFft() {
        return fft;
    }
}
