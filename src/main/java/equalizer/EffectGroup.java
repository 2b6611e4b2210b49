/*
 * Builds an effect group from an index and an enable flag, and defines the calls every group
 * answers: onEnter, onExit, attach to push its settings through the EffectManager, and reset. A
 * disabled flag yields the user-defined group whatever the index. Indexes 1 to 5 map to fixed
 * presets, and any other index falls to the electronic-tube preset. Two groups are equal only when
 * they share both class and index.
 */
package equalizer;

import android.content.Context;
import android.util.Log;

import app.audio.util.EffectManager;

import common.AppLog;

public abstract class EffectGroup {

    /**
     * 创建特效组
     *
     * @param groupIndex  特效组序号
     * @param groupEnable 特效组是否启用
     */
    public static EffectGroup create(int groupIndex, boolean groupEnable) {
        if (AppLog.debug) {
            Log.e("BaseEffectGroup", "groupIndex:" + groupIndex + " groupEnable:" + groupEnable);
        }
        // When the group is disabled, groupIndex is never read.
        if(!groupEnable){
            return new UserDefinedEffect();
        }

        if (groupIndex == 1) {
            return new RotateEffect();
        } else if (groupIndex == 2) {
            return new ToneLowEffect();
        } else if (groupIndex == 3) {
            return new SurroundSoundEffect();
        } else if (groupIndex == 4) {
            return new MagicSoundEffect();
        } else if (groupIndex == 5) {
            return new LiveTrebleEffect();
        } else {
            return new ElectronicTubeEffect();
        }
    }

    /**
     * 进入特效组
     */
    public abstract void onEnter();

    /**
     * 离开特效组
     */
    public abstract void onExit();

    /**
     * 启用特效组
     */
    public abstract void attach(EffectManager effectManager);

    public abstract int getIndex();

    public abstract String getName2(Context context);

    /**
     * 重置特效
     */
    public void reset() {
    }

    /**
     * True only for a group whose index is -1, which is what the user-defined group returns.
     */
    public boolean isCustom() {
        return getIndex() == -1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so two different subclasses never compare equal even if
        // their indexes match.
        if (o == null || getClass() != o.getClass()) return false;
        EffectGroup that = (EffectGroup) o;
        return getIndex() == that.getIndex();
    }

    @Override
    public int hashCode() {
        // The index alone is the hash, which keeps it consistent with equals.
        return getIndex();
    }
}
