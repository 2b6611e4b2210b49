package skin;

import android.view.View;

/**
 * Styles one view for a theme according to the tag it carries (its android:tag). SkinManager asks
 * it for every tagged view it walks.
 */
public interface OnTextColorListener {

    /**
     * Returns true when the tag was handled here, false to let the default appliers style the
     * view.
     */
    boolean apply(SkinConfig skin, Object tag, View view);
}
