/*
 * Callback contract that reports a progress value together with its maximum.
 */
package app.listener;

public interface OnProgressChangeListener {
    void onProgressChanged(int progress, int max);
}
