package common;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import dialog.TrackedDialog;

import media.plus.music.musicplayer.R;

import skin.SkinConfig;
import skin.SkinManager;

/**
 * A spinner with a line of text while work runs. It cannot be cancelled by the user; the caller
 * closes it through TrackedDialog when the work ends.
 */
public class LoadingDialog extends TrackedDialog {

    private LoadingDialog(Activity activity) {
        super(activity, null);
    }

    /**
     * Shows a loading dialog with the text in the skin's dialog colours.
     */
    public static void show(Activity activity, String text) {
        LoadingDialog dialog = new LoadingDialog(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_loading, null);
        TextView textView = view.findViewById(R.id.dialog_loading_text);
        textView.setText(text);
        SkinConfig skin = SkinManager.getInstance().getCurrentSkin();
        textView.setTextColor(skin.getTextColor());
        dialog.setContentView(view);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(skin.getDialogBackground());
        }
        dialog.setCancelable(false);
        dialog.show();
    }
}
