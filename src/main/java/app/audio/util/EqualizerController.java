/*
 * Drives the preset dialogs of the equalizer page through the EffectManager held by
 * AudioEffectManager, and keeps no preset state of its own besides the activity. showPresetDialog
 * lists the presets and applies the one tapped. savePreset and openEditor build a name field with
 * createNameField, and their confirm buttons go through readName, which rejects an empty name with
 * a toast and dismisses the dialog only when a name was typed. Saving copies the current effect's
 * bands into a new user preset, and editing renames or removes only such user presets.
 */
package app.audio.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.prisario.music.entity.Effect;

import java.util.List;

import app.theme.TagViewThemer;
import app.util.ConfigFactory;

import dialog.TrackedDialog;
import dialog.DialogManager;
import dialog.NotificationHelper;

import media.plus.music.musicplayer.R;

import skin.SkinManager;

import util.EditTextUtils;
import util.ToastUtil;

/**
 * The preset actions of the equalizer page: choosing a preset, saving the current bands as a new
 * preset, and renaming or deleting one of the user's own presets.
 */
public class EqualizerController {

    /**
     * Supplies strings, the layout inflater and the window for every dialog and toast shown here.
     */
    private final Activity activity;

    public EqualizerController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Looked up on each call, so every step works on whatever manager AudioEffectManager holds at
     * that moment.
     */
    private EffectManager getEffectManager() {
        return AudioEffectManager.getInstance().getEffectManager();
    }

    /**
     * Lists the presets of the current equalizer type; choosing one applies it.
     */
    public void showPresetDialog() {
        // The list is read once and the click handler indexes into this same list; with no presets
        // no dialog is shown at all.
        final List<Effect> effects = getEffectManager().getEffects();
        if (effects.isEmpty()) {
            return;
        }
        NotificationHelper.NotificationConfig config = ConfigFactory.createPlayerConfig(activity);
        config.title = activity.getString(R.string.equalizer_presets);
        config.items = getEffectManager().getEffectNames();
        config.selectedIndex = getEffectManager().indexOfCurrent();
        config.selectedIconRes = R.drawable.vector_single_check_selector;
        config.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TrackedDialog.clear();
                // A position past the list read when the dialog opened is ignored rather than
                // indexed.
                if (position < effects.size()) {
                    getEffectManager().selectEffect(effects.get(position));
                }
            }
        };
        NotificationHelper.show(activity, config);
    }

    /**
     * Asks for a name and saves the current bands as a new preset, which becomes the current one.
     */
    public void savePreset() {
        // The field starts with the proposed name, fully selected, so typing replaces it.
        final EditText editText = createNameField(getEffectManager().createNewEffectName(activity));
        DialogManager.DialogConfig config = ConfigFactory.createDialogConfig(activity);
        config.title = activity.getString(R.string.equalizer_save_preset);
        config.contentView = editText;
        config.positiveText = activity.getString(R.string.save);
        config.negativeText = activity.getString(R.string.cancel);
        config.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = readName(dialog, editText);
                if (name == null) {
                    return;
                }
                // A copy keeps the current bands without sharing the object, and clearing both
                // flags makes it a user preset that openEditor will later let the user rename or
                // delete.
                Effect effect = getEffectManager().getCurrentEffect().copy();
                effect.setName(name);
                effect.setCustom(false);
                effect.setBuiltIn(false);
                getEffectManager().addEffect(effect);
            }
        };
        DialogManager.show(activity, config);
    }

    /**
     * The trimmed name typed in the field, closing the dialog; null, after a toast, while the field
     * is empty.
     */
    private String readName(DialogInterface dialog, EditText editText) {
        String name = EditTextUtils.getText(editText, true);
        if (name.isEmpty()) {
            ToastUtil.show(activity, R.string.equalizer_edit_input_error);
            return null;
        }
        // Dismissed only once the name is valid, so an empty entry leaves the dialog open for
        // another try.
        dialog.dismiss();
        return name;
    }

    /**
     * Renames or deletes the current preset. The Custom preset and the built-in presets cannot be
     * changed; the user is told so.
     */
    public void openEditor() {
        Effect current = getEffectManager().getCurrentEffect();
        // An index of -1 means the current effect is not in the list, and that case gets the same
        // refusal as the Custom and built-in presets.
        int index = getEffectManager().getEffects().indexOf(current);
        if (current.isCustom() || current.isBuiltIn() || index < 0) {
            ToastUtil.show(activity, R.string.equalizer_edit_own_only);
            return;
        }
        // The dialog works on the list's own element, the one indexOf matched by equals, not on
        // the object that getCurrentEffect returned.
        final Effect effect = getEffectManager().getEffects().get(index);
        final EditText editText = createNameField(effect.getName());
        DialogManager.DialogConfig config = ConfigFactory.createDialogConfig(activity);
        config.title = activity.getString(R.string.equalizer_edit_preset);
        config.contentView = editText;
        config.positiveText = activity.getString(R.string.rename);
        // In this dialog the negative button deletes the preset instead of cancelling.
        config.negativeText = activity.getString(R.string.delete);
        config.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = readName(dialog, editText);
                if (name == null) {
                    return;
                }
                getEffectManager().renameEffect(effect, name);
            }
        };
        config.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog closes before the preset is removed, and no confirmation is asked.
                dialog.dismiss();
                getEffectManager().removeEffect(effect);
            }
        };
        DialogManager.show(activity, config);
    }

    private EditText createNameField(String name) {
        EditText editText = (EditText) activity.getLayoutInflater().inflate(R.layout.layout_edittext, null);
        SkinManager.getInstance().applySkin(editText, TagViewThemer.INSTANCE, "TAG_DIALOG_EDIT_TEXT");
        // Names are capped at 50 characters both when saving and when renaming.
        EditTextUtils.setMaxLength(editText, 50);
        editText.setText(name);
        editText.selectAll();
        return editText;
    }
}
