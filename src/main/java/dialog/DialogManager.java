package dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import media.plus.music.musicplayer.R;

import util.ScreenUtil;
import util.ViewUtil;

/**
 * Message dialogs: a title, a message and/or a custom view, and up to two buttons, all described
 * by a DialogConfig. A button with a listener only calls it, so the listener decides when the
 * dialog closes; a button without one closes the dialog.
 */
public final class DialogManager {

    private DialogManager() {
    }

    /**
     * What a message dialog shows and how it looks. Null texts and views are left out.
     */
    public static class DialogConfig {
        /**
         * When false the dialog keeps its default look and the colour and background fields are
         * not used.
         */
        public boolean customized;
        public Drawable background;
        public int titleColor;
        /**
         * The message text colour.
         */
        public int subtitleColor;
        /**
         * The colour of links in the message.
         */
        public int accentColor;
        public int positiveColor;
        public int negativeColor;
        public Drawable positiveBackground;
        public Drawable negativeBackground;

        /**
         * While a dialog with this tag is shown, another one with the same tag is not.
         */
        public String tag;
        public CharSequence title;
        public CharSequence message;
        /**
         * A view shown below the message, such as an input field.
         */
        public View contentView;
        /**
         * The window's soft input mode; 0 keeps the default.
         */
        public int softInputMode;
        public CharSequence positiveText;
        public CharSequence negativeText;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public DialogInterface.OnDismissListener dismissListener;

        /**
         * A config whose colours are the context theme's: text colours and the accent colour for
         * links and buttons.
         */
        public static DialogConfig create(Context context) {
            DialogConfig config = new DialogConfig();
            TypedArray array = context.obtainStyledAttributes(new int[]{
                    android.R.attr.textColorPrimary, android.R.attr.textColorSecondary, R.attr.colorAccent});
            config.titleColor = array.getColor(0, 0xDE000000);
            config.subtitleColor = array.getColor(1, 0x8A000000);
            config.accentColor = array.getColor(2, 0xFF009688);
            array.recycle();
            config.positiveColor = config.accentColor;
            config.negativeColor = config.accentColor;
            return config;
        }
    }

    /**
     * Shows a dialog built from the config, unless one with the same tag is already shown.
     */
    public static void show(Activity activity, DialogConfig config) {
        if (config.tag != null && TrackedDialog.isShown(config.tag)) {
            return;
        }
        createDialog(activity, config).show();
    }

    /**
     * Builds the dialog without showing it.
     */
    public static TrackedDialog createDialog(Activity activity, final DialogConfig config) {
        final TrackedDialog dialog = new TrackedDialog(activity, config);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_manager, null);
        TextView titleView = view.findViewById(R.id.dialog_manager_title);
        bindText(titleView, config.title);
        TextView messageView = view.findViewById(R.id.dialog_manager_message);
        bindText(messageView, config.message);
        if (config.contentView != null) {
            if (config.contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) config.contentView.getParent()).removeView(config.contentView);
            }
            FrameLayout contentLayout = view.findViewById(R.id.dialog_manager_content);
            contentLayout.addView(config.contentView);
            contentLayout.setVisibility(View.VISIBLE);
        }
        TextView positiveButton = view.findViewById(R.id.dialog_manager_positive);
        bindButton(dialog, positiveButton, config.positiveText, config.positiveListener, DialogInterface.BUTTON_POSITIVE);
        TextView negativeButton = view.findViewById(R.id.dialog_manager_negative);
        bindButton(dialog, negativeButton, config.negativeText, config.negativeListener, DialogInterface.BUTTON_NEGATIVE);
        ViewUtil.setGone(view.findViewById(R.id.dialog_manager_buttons),
                config.positiveText == null && config.negativeText == null);
        if (config.customized) {
            titleView.setTextColor(config.titleColor);
            messageView.setTextColor(config.subtitleColor);
            messageView.setLinkTextColor(config.accentColor);
            positiveButton.setTextColor(config.positiveColor);
            negativeButton.setTextColor(config.negativeColor);
            ViewUtil.setBackground(positiveButton, config.positiveBackground);
            ViewUtil.setBackground(negativeButton, config.negativeBackground);
        }
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            if (config.customized && config.background != null) {
                window.setBackgroundDrawable(config.background);
            }
            if (config.softInputMode != 0) {
                window.setSoftInputMode(config.softInputMode);
            }
            window.setLayout((int) (Math.min(ScreenUtil.getScreenWidth(activity),
                    ScreenUtil.getScreenHeight(activity)) * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.setOnDismissListener(config.dismissListener);
        return dialog;
    }

    private static void bindText(TextView textView, CharSequence text) {
        textView.setText(text);
        ViewUtil.setGone(textView, text == null);
    }

    private static void bindButton(final TrackedDialog dialog, TextView button, CharSequence text,
            final DialogInterface.OnClickListener listener, final int which) {
        bindText(button, text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            }
        });
    }
}
