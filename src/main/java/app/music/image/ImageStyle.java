package app.music.image;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.Gravity;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Look of a tile that has no picture: an icon in the middle of a coloured square.
 */
public class ImageStyle {

    private final Context context;
    private final int iconRes;
    private final int backgroundColor;

    public ImageStyle(Context context, int iconRes, int backgroundColor) {
        this.context = context;
        this.iconRes = iconRes;
        this.backgroundColor = backgroundColor;
    }

    /**
     * A new drawable on every call, so tiles never share drawable state.
     */
    public Drawable getDrawable() {
        Drawable icon = AppCompatResources.getDrawable(context, iconRes);
        if (icon == null) {
            return new ColorDrawable(backgroundColor);
        }
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{new ColorDrawable(backgroundColor), icon});
        // Before API 23 layers cannot be centred, and the icon is stretched over the tile.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            drawable.setLayerGravity(1, Gravity.CENTER);
        }
        return drawable;
    }
}
