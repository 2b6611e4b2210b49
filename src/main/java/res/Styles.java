package res;

import media.plus.music.musicplayer.R;

/**
 * Styles of the popup package: the window animation of popup.BasePopup.
 */
public final class Styles {
    public static final int popupAnimation = R.style.PopupAnimation;

    private Styles() {
    }
}
