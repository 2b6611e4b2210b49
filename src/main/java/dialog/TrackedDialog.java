package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog of DialogManager, NotificationHelper or LoadingDialog. Each one is tracked from show()
 * until it is dismissed, so it can be closed from anywhere: clear() closes every one, clear(context)
 * those of one activity and dismiss(activity, config) the one built from a config. Call these on
 * the main thread.
 */
public class TrackedDialog extends Dialog {

    private static final List<TrackedDialog> SHOWN = new ArrayList<>();

    private final Activity activity;
    private final Object config;

    /**
     * A title-less dialog in the activity, built from the given config.
     */
    public TrackedDialog(Activity activity, Object config) {
        super(activity);
        this.activity = activity;
        this.config = config;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void show() {
        super.show();
        if (!SHOWN.contains(this)) {
            SHOWN.add(this);
        }
    }

    @Override
    public void dismiss() {
        SHOWN.remove(this);
        super.dismiss();
    }

    /**
     * Closes every shown dialog.
     */
    public static void clear() {
        for (TrackedDialog dialog : new ArrayList<>(SHOWN)) {
            dialog.dismiss();
        }
    }

    /**
     * Closes the shown dialogs of one activity, as it is destroyed.
     */
    public static void clear(Context context) {
        for (TrackedDialog dialog : new ArrayList<>(SHOWN)) {
            if (dialog.activity == context) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Closes the activity's dialog that was built from this config, if it is shown.
     */
    public static void dismiss(Activity activity, Object config) {
        for (TrackedDialog dialog : new ArrayList<>(SHOWN)) {
            if (dialog.activity == activity && dialog.config == config) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Whether a dialog built from a DialogConfig with this tag is shown.
     */
    static boolean isShown(String tag) {
        for (TrackedDialog dialog : SHOWN) {
            if (dialog.config instanceof DialogManager.DialogConfig
                    && tag.equals(((DialogManager.DialogConfig) dialog.config).tag)) {
                return true;
            }
        }
        return false;
    }
}
