/*
 * Manages saved equalizer presets for the current equalizer type and one currentEffect object that
 * is changed in place by copyFrom and setters, never replaced, so getCurrentEffect always returns
 * the same instance. Database reads and writes run through BackgroundTasks, while loadEffect and
 * addEffect post their list changes back to MainThreadExecutor. Band levels reach the engine
 * through BandFormat, the selection is stored with saveSelectedEffect, and changes are announced
 * as EffectChangeEvent posts on the default EventBus.
 */
package app.audio.util;

import android.app.Application;
import android.content.Context;

import app.database.BackgroundTasks;
import app.database.PlaylistDatabase;

import com.prisario.music.entity.Effect;

import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

import common.AppContext;
import common.MainThreadExecutor;
import common.Predicate;
import app.common.StringUtil;
import org.greenrobot.eventbus.EventBus;
import flags.TaskFlags;
import debug.DebugLog;

public class EffectManager {

    /**
     * Flags tell listeners what changed.
     */
    public static class EffectChangeEvent {
        private boolean nameChanged;
        private boolean valueChanged;
        private boolean listChanged;
        private boolean enableChanged;

        public EffectChangeEvent(boolean nameChanged, boolean valueChanged, boolean listChanged, boolean enableChanged) {
            this.nameChanged = nameChanged;
            this.valueChanged = valueChanged;
            this.listChanged = listChanged;
            this.enableChanged = enableChanged;
        }

        public boolean isEnableChanged() {
            return this.enableChanged;
        }

        public boolean isNameChanged() {
            return this.nameChanged;
        }

        public boolean isValueChanged() {
            return this.valueChanged;
        }

        public boolean isListChanged() {
            return this.listChanged;
        }

        public String toString() {
            return "EventEffectChanged{mNameChanged=" + this.nameChanged + ", mValueChanged=" + this.valueChanged + ", mListChanged=" + this.listChanged + ", mEnableChanged=" + this.enableChanged + '}';
        }
    }

    /**
     * Filled by loadEffect for one equalizer type; updateBandValues copies edited levels into the
     * entry at index 0.
     */
    final List<Effect> effects = new ArrayList<>();
    private final Effect currentEffect = new Effect();

    final void restoreState() {
        // Runs on a background thread from loadEffect; it restores the default presets at most
        // once, recording that in preferences, and skips entirely when the checked task flag is
        // set.
        if (TaskFlags.isSet(1)) return;
        if (EffectPreferences.isDefaultEffectsRestored()) return;
        PlaylistDatabase.getInstance().restoreDefaultEffects();
        EffectPreferences.setDefaultEffectsRestored(true);
    }

    private static boolean notifyAllChanged(EffectManager EffectManager) {
        // Returns true only so it can serve as the Predicate result in resetToDefault.
        EffectManager.notifyEffectChanged(true, false, true, true);
        return true;
    }

    private void saveCurrentBands() {
        // Stores which effect is selected, by id and type, not its band levels.
        EffectPreferences.saveSelectedEffect(currentEffect.getId(), currentEffect.getType());
    }

    public void removeEffect(final Effect effect) {
        boolean arrayRemoved = effects.remove(effect);
        if (StringUtil.isEqual(effect, currentEffect)) {
            // When the selected effect goes, the first remaining one is copied in; with none left
            // the current effect becomes custom id 1 but keeps its old band levels.
            if (effects.isEmpty()) {
                currentEffect.setId(1);
                currentEffect.setName("Custom");
                currentEffect.setCustom(true);
            } else
                currentEffect.copyFrom(effects.get(0));
            BandFormat.setBandLevels(currentEffect.getBandLevels());
            saveCurrentBands();
            notifyEffectChanged(true, true, arrayRemoved, false);
        } else
            notifyEffectChanged(false, false, arrayRemoved, false);
        // The database delete is queued after the in-memory update and the events.
        BackgroundTasks.execute(new Runnable() {
            public void run() {
                PlaylistDatabase.getInstance().deleteEffect(effect);
            }
        });
    }

    public Effect getCurrentEffect() {
        return currentEffect;
    }

    public int indexOfCurrent() {
        for (int i = 0; i < effects.size(); i++) {
            Effect e = effects.get(i);
            if (currentEffect.equals(e)) return i;
        }
        // Returns 0 both when the first entry matches and when nothing matches or the list is
        // empty.
        return 0;
    }

    public List<Effect> getEffects() {
        return effects;
    }

    public List<String> getEffectNames() {
        List<Effect> effects = this.effects;
        List<String> names = new ArrayList<>(effects.size());
        Application answers = AppContext.getInstance().getApplication();
        for (Effect e : effects)
            names.add(e.getDisplayName(answers));
        return names;
    }

    public String createNewEffectName(Context listener) {
        String nameTemplate = listener.getString(R.string.equalizer_new_effect) + " ";
        int index = 1;
        // Tries suffixes 1, 2, 3 and so on against stored names, not display names; if names
        // ending in 1 and 2 exist, the one ending in 3 is returned.
        while (true) {
            String name = nameTemplate + index;
            boolean exists = false;
            for (Effect e : effects)
                if (name.equals(e.getName())) {
                    exists = true;
                    break;
                }
            if (!exists) return name;
            index += 1;
        }
    }

    public void addEffect(final Effect effect) {
        if (effect.isBuiltIn()) return;
        BackgroundTasks.execute(new Runnable() {
            public void run() {
                PlaylistDatabase.getInstance().insertEffect(effect);
                // The insert finishes first; the list add, selection and event then happen on the
                // main thread.
                MainThreadExecutor.getInstance().post(new Runnable() {
                    public void run() {
                        effects.add(effect);
                        currentEffect.copyFrom(effect);
                        saveCurrentBands();
                        notifyEffectChanged(true, false, true, false);
                    }
                });
            }
        });
    }

    void loadEffect(final Predicate<EffectManager> callback) {
        // The equalizer type picks both the stored selection and the list to load; with no stored
        // effect the current one becomes custom id 1 with zeroed levels, 10 bands for type 1 and 5
        // otherwise.
        final int index = EffectPreferences.getEqualizerType();
        Effect effect = PlaylistDatabase.getInstance().getEffect(EffectPreferences.getSelectedEffectId(index), index);
        if (effect != null) currentEffect.copyFrom(effect);
        else {
            currentEffect.setId(1);
            currentEffect.setBandLevels(new int[index == 1 ? 10 : 5]);
            currentEffect.setType(index);
            currentEffect.setName("Custom");
            currentEffect.setCustom(true);
        }
        // currentEffect is set before this returns, while the list fills later on the main thread.
        BackgroundTasks.execute(new Runnable() {
            public void run() {
                restoreState();
                final List<Effect> all = PlaylistDatabase.getInstance().getEffects(index);
                MainThreadExecutor.getInstance().post(new Runnable() {
                    public void run() {
                        effects.clear();
                        effects.addAll(all);
                        // A callback replaces the default list-changed event; resetToDefault's
                        // callback posts the broader one.
                        if (callback != null) callback.test(EffectManager.this);
                        else notifyEffectChanged(false, false, true, false);
                    }
                });
            }
        });
    }

    public void notifyEffectChanged(boolean nameChanged, boolean valueChanged, boolean listChanged, boolean enableChanged) {
        EffectChangeEvent event = new EffectChangeEvent(nameChanged, valueChanged, listChanged, enableChanged);
        EventBus.getDefault().post(event);
    }

    public void resetToDefault() {
        loadEffect(new Predicate<EffectManager>() {
            @Override
            public boolean test(EffectManager manager) {
                return notifyAllChanged(manager);
            }
        });
        app.audio.effect.AudioEffectManager.getInstance().setEqualizerType(EffectPreferences.getEqualizerType());
        // A suspended state is lifted and stored, switching the group; otherwise the current
        // levels just loaded go straight to the engine.
        if (AudioEffectManager.getInstance().isSuspended()) {
            AudioEffectManager.getInstance().setSuspended(false, true);
        } else
            BandFormat.setBandLevels(currentEffect.getBandLevels());
    }

    public void renameEffect(final Effect effect, String name) {
        effect.setName(name);
        // The passed object is renamed and saved in any case; the current copy and an event follow
        // only when it matches the current effect.
        if (StringUtil.isEqual(effect, currentEffect)) {
            currentEffect.setName(name);
            notifyEffectChanged(true, false, false, false);
        }
        BackgroundTasks.execute(new Runnable() {
            public void run() {
                PlaylistDatabase.getInstance().updateEffect(effect);
            }
        });
    }

    public void selectEffect(final Effect effect) {
        // Reference check, so passing getCurrentEffect itself does nothing while an equal list
        // entry is still reapplied.
        if (currentEffect != effect) {
            currentEffect.copyFrom(effect);
            BandFormat.setBandLevels(effect.getBandLevels());
            saveCurrentBands();
            // Choosing a preset also turns effects on and stores that, with the enable flag set in
            // the event.
            if (!AudioEffectManager.getInstance().isEffectEnabled()) {
                AudioEffectManager.getInstance().setAudioEffectEnabled(true, true);
                notifyEffectChanged(true, true, false, true);
            } else
                notifyEffectChanged(true, true, false, false);
        }
    }

    public void updateBandValues(int index, int value) {
        BandFormat.setBandLevel(index, value);
        currentEffect.setBandLevel(index, value);
        // Editing a preset turns the current effect into the custom one with id 1 and the
        // user-defined name, after entry 0 takes the current levels.
        if (!currentEffect.isCustom()) {
            if (!effects.isEmpty())
                effects.get(0).setBandLevels(currentEffect.getBandLevels());
            currentEffect.setId(1);
            currentEffect.setCustom(true);
            currentEffect.setName(AppContext.getInstance().getApplication().getString(R.string.equalizer_effect_user_defined));
            saveCurrentBands();
            notifyEffectChanged(true, false, false, false);
        }
        // Runs for custom effects too, so entry 0 tracks each edit.
        if (!effects.isEmpty())
            effects.get(0).setBandLevel(index, value);
        // A copy taken now, so the write after 1000 ms saves these levels even if more edits
        // follow on the live object.
        final Effect effect = currentEffect.copy();
        DebugLog.postDelayed("EqualizerBandSaver", new Runnable() {
            public void run() {
                BackgroundTasks.execute(new Runnable() {
                    public void run() {
                        PlaylistDatabase.getInstance().updateEffect(effect);
                    }
                });
            }
        }, 1000L);
    }
}
