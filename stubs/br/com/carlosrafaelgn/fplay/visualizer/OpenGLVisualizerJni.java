// Stand-in for FPlay's OpenGLVisualizerJni, a native OpenGL renderer of the sound spectrum in
// several styles. The renderer is outside code that no registry serves and is not rebuilt: this
// view draws nothing.
package br.com.carlosrafaelgn.fplay.visualizer;

import android.content.Context;
import android.view.View;

/**
 * The visualizer view of one style.
 */
public class OpenGLVisualizerJni extends View {

    public OpenGLVisualizerJni(Context context, int style) {
        super(context);
    }

    /**
     * One frame of spectrum data to draw. Nothing is drawn.
     */
    public void processFrame(byte[] data) {
    }

    /**
     * Frees the renderer; the view is no longer used.
     */
    public void releaseView() {
    }
}
