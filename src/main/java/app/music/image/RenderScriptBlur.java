package app.music.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Blur with RenderScript's intrinsic blur. It throws RSRuntimeException where RenderScript is not
 * available, and callers fall back to FastBlur then.
 */
class RenderScriptBlur {

    /**
     * Returns a blurred copy; the source is left as it is. RenderScript accepts radii up to 25,
     * so larger ones are blurred with 25.
     */
    static Bitmap blur(Context context, Bitmap source, int radius) throws RSRuntimeException {
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        ScriptIntrinsicBlur script = null;
        try {
            rs = RenderScript.create(context);
            input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rs, input.getType());
            script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setInput(input);
            script.setRadius(Math.min(25, radius));
            script.forEach(output);
            output.copyTo(bitmap);
        } finally {
            if (script != null) {
                script.destroy();
            }
            if (input != null) {
                input.destroy();
            }
            if (output != null) {
                output.destroy();
            }
            if (rs != null) {
                rs.destroy();
            }
        }
        return bitmap;
    }
}
