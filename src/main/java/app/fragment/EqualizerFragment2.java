/*
 * Binds a page of sound-effect controls to two effect singletons: a reverb preset group, volume
 * and volume-boost seek bars, boost and balance toggle boxes, and left and right rotary gain
 * knobs. onViewCreated reads each stored value, scales the 0..1 fractions up to each control's
 * max, and registers this fragment as the listener of every control. The callbacks turn positions
 * back into fractions and write them to AudioEffectManager or EffectManager. The fragment also
 * listens to EffectManager so syncVolume can move the volume bar when the volume changes
 * elsewhere, and it unregisters in onDestroyView. Touch callbacks stop the scroll view and the
 * activity's pager from taking over a drag.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

import app.audio.util.AudioEffectManager;
import app.audio.util.ModeControl;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.view.EqualizerSingleGroup;
import com.prisario.music.view.FixedHeightLinearLayout;
import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import media.plus.music.musicplayer.R;

import music.controller.EffectManager;

import util.DensityUtil;
import util.LayoutDirectionUtil;
import util.ToastUtil;
import util.ViewUtil;

import base.BaseFragment;

public class EqualizerFragment2 extends BaseFragment implements RotateStepBar.OnRotateChangedListener, SelectBox.OnSelectChangedListener, SeekBar.OnSeekBarChangeListener, EqualizerSingleGroup.OnSingleSelectListener, EffectManager.EffectListener {

    private SeekBar volumeSeek;
    private SeekBar volumeBoostSeek;
    private SelectBox volumeBoostBox;
    private SelectBox balanceBox;
    private RotateStepBar leftRotate;
    private RotateStepBar rightRotate;
    private EqualizerSingleGroup reverbGroup;

    public static BaseFragment newInstance() {
        return new EqualizerFragment2();
    }

    /**
     * Enables or disables both gain knobs and their two labels together; onSelectChanged calls
     * this for the balance box.
     */
    private void setBalanceEnabled(boolean enabled) {
        leftRotate.setEnabled(enabled);
        rightRotate.setEnabled(enabled);
        rootView.findViewById(R.id.equalizer_left_text).setEnabled(enabled);
        rootView.findViewById(R.id.equalizer_right_text).setEnabled(enabled);
    }

    private void setVolumeBoostEnabled(boolean enabled) {
        volumeBoostSeek.setEnabled(enabled);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sound_effect;
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        reverbGroup = (EqualizerSingleGroup) view.findViewById(R.id.equalizer_reverb_layout);
        // Group indices start at zero while the stored reverb preset is one higher, so preset 1
        // selects index 0; onSingleSelected adds the 1 back.
        reverbGroup.setSelectIndex(AudioEffectManager.getInstance().getReverbPreset() - 1);
        reverbGroup.setOnSingleSelectListener(this);

        volumeSeek = (SeekBar) view.findViewById(R.id.equalizer_volume_progress);
        volumeSeek.setOnSeekBarChangeListener(this);

        volumeBoostSeek = (SeekBar) view.findViewById(R.id.equalizer_volume_boost_progress);
        volumeBoostSeek.setOnSeekBarChangeListener(this);

        volumeBoostBox = (SelectBox) view.findViewById(R.id.equalizer_volume_boost_box);
        volumeBoostBox.setOnSelectChangedListener(this);

        balanceBox = (SelectBox) view.findViewById(R.id.equalizer_balance_box);
        balanceBox.setOnSelectChangedListener(this);

        leftRotate = (RotateStepBar) view.findViewById(R.id.equalizer_left_rotate);
        // Stored gains are fractions of the knob range, so a gain of 0.5 on a knob whose max is 20
        // gives progress 10; the int cast truncates any remainder.
        leftRotate.setProgress((int) (AudioEffectManager.getInstance().getLeftGain() * leftRotate.getMax()));
        leftRotate.setOnRotateChangedListener(this);
        rightRotate = (RotateStepBar) view.findViewById(R.id.equalizer_right_rotate);
        rightRotate.setProgress((int) (AudioEffectManager.getInstance().getRightGain() * rightRotate.getMax()));
        rightRotate.setOnRotateChangedListener(this);

        // Volume uses the same fraction-to-progress scaling, read from EffectManager rather than
        // AudioEffectManager.
        volumeSeek.setProgress((int) (EffectManager.getInstance().getVolume() * volumeSeek.getMax()));
        volumeBoostSeek.setProgress((int) (AudioEffectManager.getInstance().getVolumeBoostLevel() * volumeBoostSeek.getMax()));

        // Toggle states are restored from the stored flags; onSelectChanged writes back to
        // AudioEffectManager only when byUser is true.
        volumeBoostBox.setSelected(AudioEffectManager.getInstance().isVolumeBoostEnabled());
        balanceBox.setSelected(AudioEffectManager.getInstance().isBalanceEnabled());

        // Registered here and removed in onDestroyView, so syncVolume callbacks only arrive while
        // this view exists.
        EffectManager.getInstance().addListener(this);
        // Applies the height adjustment once for the visibility flag the base class already holds,
        // because the view now exists and can be measured.
        onUserVisibleChanged(userVisible);
    }

    @Override
    protected void onUserVisibleChanged(boolean expanded) {
        super.onUserVisibleChanged(expanded);
        if (rootView != null) {
            // Deferred until layout so rootView.getHeight() returns a measured height rather than
            // zero.
            ViewUtil.doOnLayout(rootView, new Runnable() {
                @Override
                public void run() {
                    FixedHeightLinearLayout parent = (FixedHeightLinearLayout) rootView.findViewById(R.id.equalizer_content_view);
                    int parentHeight = rootView.getHeight();
                    // When expanded, the content gets a fixed height larger than the root by 64dp
                    // plus 16dp plus six dimension resources; when collapsed, it simply matches
                    // the root height.
                    parent.setFixedHeight(expanded ? parentHeight
                            + DensityUtil.dp2px(activity, 64.0F)
                            + LayoutDirectionUtil.getDimen(activity, R.dimen.equalizer_title_margin_bottom)
                            + LayoutDirectionUtil.getDimen(activity, R.dimen.equalizer_rotate_margin_bottom)
                            + LayoutDirectionUtil.getDimen(activity, R.dimen.equalizer_toggle_height)
                            + LayoutDirectionUtil.getDimen(activity, R.dimen.equalizer_box_margin_top)
                            + LayoutDirectionUtil.getDimen(activity, R.dimen.equalizer_bass_height)
                            + LayoutDirectionUtil.getDimen(activity, R.dimen.equalizer_rotate_text_margin)
                            + DensityUtil.dp2px(activity, 16.0F) : parentHeight);
                }
            });
        }
    }

    @Override
    public void onRotateChanged(RotateStepBar rotateStepBar, int value) {
        // Reverses the setup scaling: value 10 on a knob with max 20 gives 0.5. The float cast
        // keeps the division from truncating to 0.
        float percent = (float) value / rotateStepBar.getMax();
        if (rotateStepBar == leftRotate) {
            AudioEffectManager.getInstance().setLeftGain(percent);
        } else if (rotateStepBar == rightRotate) {
            AudioEffectManager.getInstance().setRightGain(percent);
        }
    }

    @Override
    public void onRotateTouchChanged(RotateStepBar rotateStepBar, boolean isStartTouch) {
        ((NestedScrollView) rootView).requestDisallowInterceptTouchEvent(isStartTouch);
        ((ActivityEqualizer) activity).setPagerDisallowIntercept(isStartTouch);
    }

    @Override
    public void onSingleSelected(ViewGroup viewGroup, View view, int i) {
        // Turns the zero-based index back into the one-based preset, so index 0 stores preset 1.
        AudioEffectManager.getInstance().setReverbPreset(i + 1, true);
    }

    @Override
    public void onSelectChanged(SelectBox selectBox, boolean byUser, boolean enable) {
        if (volumeBoostBox == selectBox) {
            // Enabling is refused when the loudness enhancer is unsupported: the box is unchecked
            // again, a toast is shown, and the dependent seek bar's state is left unchanged.
            if (enable && !ModeControl.loudnessEnhancerSupported) {
                volumeBoostBox.setSelected(false);
                ToastUtil.show(activity, R.string.not_supported);
                return;
            }
            // The seek bar follows the box state whether the change came from the user or from
            // code.
            setVolumeBoostEnabled(enable);
            // Only changes made by the user are saved to AudioEffectManager.
            if (byUser)
                AudioEffectManager.getInstance().setVolumeBoostEnabled(enable, true);
        } else if (balanceBox == selectBox) {
            // Balance follows the same pattern as boost, with no support check.
            setBalanceEnabled(enable);
            if (byUser)
                AudioEffectManager.getInstance().setBalanceEnabled(enable, true);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes flagged as coming from the user are written back; progress set from code in
        // onViewCreated or syncVolume is not.
        if (fromUser) {
            float percent = (float) progress / seekBar.getMax();
            if (seekBar == volumeSeek) {
                EffectManager.getInstance().setVolume(percent);
            } else if (seekBar == volumeBoostSeek) {
                // Volume goes to EffectManager, boost level to AudioEffectManager; both receive a
                // 0..1 fraction, for example 50 of 100 gives 0.5.
                AudioEffectManager.getInstance().setVolumeBoostLevel(percent, true);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        ((NestedScrollView) rootView).requestDisallowInterceptTouchEvent(true);
        ((ActivityEqualizer) activity).setPagerDisallowIntercept(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        ((NestedScrollView) rootView).requestDisallowInterceptTouchEvent(false);
        ((ActivityEqualizer) activity).setPagerDisallowIntercept(false);
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the base class tears down the view, so syncVolume is not called on a
        // destroyed view.
        EffectManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void syncVolume() {
        // Skipped while the bar is pressed, so an outside volume change does not move the thumb
        // under the user's finger.
        if (!volumeSeek.isPressed()) {
            volumeSeek.setProgress((int) (EffectManager.getInstance().getVolume() * volumeSeek.getMax()));
        }
    }
}
