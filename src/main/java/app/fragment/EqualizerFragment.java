/*
 * Builds the audio-effects screen: a horizontal list of per-band sliders, an on/off box for the
 * whole effect, and bass-boost and virtualizer boxes, each paired with a rotary strength dial.
 * onViewCreated reads the current state from the AudioEffectManager singleton, wires the
 * listeners, and hands the enable box and the scrollable areas to the host activity's touch
 * helper. It then runs one refresh through onEqualizerChanged and registers on EventBus. User
 * input flows back into AudioEffectManager, and effect-change events come in through
 * onEqualizerChanged, which refreshes only the parts each event flags. The host must be
 * ActivityEqualizer, since the activity is cast to that type in several places.
 */
package app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.util.AudioEffectManager;
import app.audio.util.BandFormat;
import app.audio.util.EffectManager;
import app.audio.util.EqualizerController;
import app.main.EqualizerTouchHelper;
import app.ui.adapter.EqualizerAdapter;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.view.FixedHeightLinearLayout;
import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import media.plus.music.musicplayer.R;

import util.ColorFilterUtil;
import util.DensityUtil;
import util.LayoutDirectionUtil;
import util.ViewUtil;

import debug.DebugLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import base.BaseFragment;

public class EqualizerFragment extends BaseFragment implements RotateStepBar.OnRotateChangedListener, SelectBox.OnSelectChangedListener,
        SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private LinearLayoutManager layoutManager;
    private EqualizerAdapter presetAdapter;
    private RecyclerView presetRecycler;
    /**
     * Handles the edit, save and preset-dialog actions triggered from onClick.
     */
    private EqualizerController equalizerController;
    private RotateStepBar bassRotate;
    private RotateStepBar virtualRotate;
    private SelectBox enableBox;
    private SelectBox bassBox;
    private SelectBox virtualBox;
    private TextView titleText;
    /**
     * Touch helper owned by the host activity; the fragment attaches its views to it in
     * onViewCreated and clears and releases it in onDestroyView.
     */
    private EqualizerTouchHelper equalizerBinder;

    public static BaseFragment newInstance() {
        return new EqualizerFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_equalizer;
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Fails with a ClassCastException if the fragment is hosted by any other activity type.
        this.equalizerController = new EqualizerController((ActivityEqualizer) this.activity);
        this.titleText = (TextView) view.findViewById(R.id.equalizer_text);
        this.titleText.setOnClickListener(this);
        this.enableBox = (SelectBox) view.findViewById(R.id.equalizer_box);
        this.enableBox.setOnSelectChangedListener(this);
        this.presetRecycler = (RecyclerView) view.findViewById(R.id.equalizer_recycler);
        this.presetAdapter = new EqualizerAdapter(getLayoutInflater());
        // One slider item per band; refreshPresetAdapter applies this count again later.
        this.presetAdapter.setItemCount(BandFormat.getBandCount());
        this.presetAdapter.setSeekListener(this);
        // Sliders start enabled or disabled to match the stored on/off state of the whole effect.
        this.presetAdapter.setEnabled(AudioEffectManager.getInstance().isEffectEnabled());
        this.layoutManager = new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false);
        this.presetRecycler.setLayoutManager(this.layoutManager);
        this.presetRecycler.setAdapter(this.presetAdapter);
        this.bassRotate = (RotateStepBar) view.findViewById(R.id.equalizer_bass_rotate);
        this.bassRotate.setOnRotateChangedListener(this);
        this.virtualRotate = (RotateStepBar) view.findViewById(R.id.equalizer_virtual_rotate);
        this.virtualRotate.setOnRotateChangedListener(this);
        // Stored strengths are scaled to the dial's range; for example, a strength of 0.5 on a
        // dial with max 100 gives progress 50, and onRotateChanged divides by max again.
        this.bassRotate.setProgress((int) (AudioEffectManager.getInstance().getBassBoostStrength() * this.bassRotate.getMax()));
        this.virtualRotate.setProgress((int) (AudioEffectManager.getInstance().getVirtualizerStrength() * this.virtualRotate.getMax()));
        this.bassRotate.setOnRotateChangedListener(this);
        this.virtualRotate.setOnRotateChangedListener(this);
        this.bassBox = (SelectBox) view.findViewById(R.id.equalizer_bass_box);
        this.bassBox.setOnSelectChangedListener(this);
        // The bass and virtualizer boxes start from the stored enabled flags.
        this.bassBox.setSelected(AudioEffectManager.getInstance().isBassBoostEnabled());
        this.virtualBox = (SelectBox) view.findViewById(R.id.equalizer_virtual_box);
        this.virtualBox.setOnSelectChangedListener(this);
        this.virtualBox.setSelected(AudioEffectManager.getInstance().isVirtualizerEnabled());
        int disableColor = this.activity.getResources().getColor(R.color.equalizer_disable_color);
        ImageView editImage = view.findViewById(R.id.equalizer_edit);
        // Edit, save and arrow icons share a tint list of white plus the disable color from
        // resources.
        ImageViewCompat.setImageTintList(editImage, ColorFilterUtil.tintStateListFixed(Color.WHITE, disableColor));
        editImage.setOnClickListener(this);
        ImageView saveImage = view.findViewById(R.id.equalizer_save);
        ImageViewCompat.setImageTintList(saveImage, ColorFilterUtil.tintStateListFixed(Color.WHITE, disableColor));
        saveImage.setOnClickListener(this);
        ImageView arrowImage = view.findViewById(R.id.equalizer_text_arrow);
        arrowImage.setOnClickListener(this);
        ImageViewCompat.setImageTintList(arrowImage, ColorFilterUtil.tintStateListFixed(Color.WHITE, disableColor));
        this.equalizerBinder = ((ActivityEqualizer) this.activity).getEqualizerHelper();
        // The helper gets the enable box, the effect layout and the band list so it can handle
        // touches on them.
        this.equalizerBinder.setSelectBox(this.enableBox);
        this.equalizerBinder.attachView(view.findViewById(R.id.equalizer_effect_layout));
        this.equalizerBinder.attachView(this.presetRecycler);
        loadData();
        // A locally built event runs the same refresh path that bus events use, so the screen
        // shows the current state before the fragment starts receiving events.
        onEqualizerChanged(new EffectManager.EffectChangeEvent(true, true, false, true));
        EventBus.getDefault().register(this);
        // Applies the fixed content height for the current visibility now that rootView exists.
        onUserVisibleChanged(this.userVisible);
    }

    @Override
    protected void onUserVisibleChanged(boolean visible) {
        super.onUserVisibleChanged(visible);
        // Before the view is created rootView is null and nothing is resized.
        if (this.rootView != null) {
            // Runs after layout so rootView.getHeight returns a measured height rather than 0.
            ViewUtil.doOnLayout(this.rootView, new Runnable() {
                @Override
                public void run() {
                    FixedHeightLinearLayout fixedHeightLinearLayout = (FixedHeightLinearLayout) rootView.findViewById(R.id.equalizer_content_view);
                    int height = rootView.getHeight();
                    // When visible, the content is fixed to the root height plus 64dp, 16dp and
                    // six dimension resources; when hidden, to the root height alone. For example,
                    // a 1000px root with 400px of additions gives 1400px.
                    fixedHeightLinearLayout.setFixedHeight(visible ? height + DensityUtil.dp2px(activity, 64.0f)
                            + LayoutDirectionUtil.getDimen(activity, R.dimen.equalizer_title_margin_bottom)
                            + LayoutDirectionUtil.getDimen(activity, R.dimen.equalizer_rotate_margin_bottom)
                            + LayoutDirectionUtil.getDimen(activity, R.dimen.equalizer_toggle_height)
                            + LayoutDirectionUtil.getDimen(activity, R.dimen.equalizer_box_margin_top)
                            + LayoutDirectionUtil.getDimen(activity, R.dimen.equalizer_bass_height)
                            + LayoutDirectionUtil.getDimen(activity, R.dimen.equalizer_rotate_text_margin) + DensityUtil.dp2px(activity, 16.0f)
                            : height);
                }
            });
        }
    }

    /**
     * While a dial is touched, the scroll view and the activity's pager are told not to intercept,
     * so a circular drag turns the dial instead of scrolling or paging.
     */
    @Override
    public void onRotateTouchChanged(RotateStepBar stepBar, boolean isTouch) {
        ((NestedScrollView) this.rootView).requestDisallowInterceptTouchEvent(isTouch);
        ((ActivityEqualizer) this.activity).setPagerDisallowIntercept(isTouch);
    }

    @Override
    public void onRotateChanged(RotateStepBar stepBar, final int progress) {
        // The new strength is applied 150 ms later through DebugLog.postDelayed under a fixed key,
        // as a fraction of the dial's max; for example, 30 of 100 gives 0.3.
        DebugLog.postDelayed("onRotateChange-x", new Runnable() {
            @Override
            public void run() {
                float level = ((float) progress / stepBar.getMax());
                // Routing compares identity against the two dial fields; any other bar is ignored.
                if (stepBar == bassRotate) {
                    AudioEffectManager.getInstance().setBassBoostStrength(level, true);
                } else if (stepBar == virtualRotate) {
                    AudioEffectManager.getInstance().setVirtualizerStrength(level, true);
                }
            }
        }, 150L);
    }

    @Override
    public void onSelectChanged(SelectBox selectBox, boolean fromUser, boolean selected) {
        // For each box, only user changes are written to AudioEffectManager; the bass and
        // virtualizer boxes also enable or disable their dial and label on every change, user-made
        // or not.
        if (this.enableBox == selectBox) {
            if (fromUser) {
                AudioEffectManager.getInstance().setAudioEffectEnabled(selected, true);
            }
        } else if (this.bassBox == selectBox) {
            if (fromUser) {
                AudioEffectManager.getInstance().setBassBoostEnabled(selected, true);
            }
            this.bassRotate.setEnabled(selected);
            this.rootView.findViewById(R.id.equalizer_bass_text).setEnabled(selected);
        } else if (this.virtualBox == selectBox) {
            if (fromUser) {
                AudioEffectManager.getInstance().setVirtualizerEnabled(selected, true);
            }
            this.virtualRotate.setEnabled(selected);
            this.rootView.findViewById(R.id.equalizer_virtual_text).setEnabled(selected);
        }
    }

    /**
     * Updates the slider count to the current band count; does nothing before onViewCreated, while
     * the adapter is still null.
     */
    public void refreshPresetAdapter() {
        if (this.presetAdapter != null) {
            this.presetAdapter.setItemCount(BandFormat.getBandCount());
        }
    }

    @Override
    public void onClick(View view) {
        // Title and arrow share the preset-dialog case.
        switch (view.getId()) {
            case R.id.equalizer_edit: {
                this.equalizerController.openEditor();
                return;
            }
            case R.id.equalizer_save: {
                this.equalizerController.savePreset();
                return;
            }
            case R.id.equalizer_text:
            case R.id.equalizer_text_arrow: {
                this.equalizerController.showPresetDialog();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Teardown in reverse of setup: the helper loses the box and is released, and the fragment
        // leaves EventBus before its views are destroyed, so events stop reaching them.
        this.equalizerBinder.setSelectBox(null);
        this.equalizerBinder.release();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * EventBus handler. Each flag in the event refreshes only its own part of the screen.
     */
    @Subscribe
    public void onEqualizerChanged(EffectManager.EffectChangeEvent event) {
        // The effect manager is only needed to look up the current effect's display name.
        EffectManager effectManager = AudioEffectManager.getInstance().getEffectManager();
        if (event.isEnableChanged()) {
            boolean enabled = AudioEffectManager.getInstance().isEffectEnabled();
            presetAdapter.setEnabled(enabled);
            enableBox.setSelected(enabled);
            // Edit, save, arrow and title all follow the effect's on/off state through their alpha
            // and enabled state.
            ViewUtil.setAlphaEnabled(rootView.findViewById(R.id.equalizer_edit), enabled);
            ViewUtil.setAlphaEnabled(rootView.findViewById(R.id.equalizer_save), enabled);
            ViewUtil.setAlphaEnabled(rootView.findViewById(R.id.equalizer_text_arrow), enabled);
            ViewUtil.setAlphaEnabled(this.titleText, enabled);
        }
        if (event.isNameChanged()) {
            titleText.setText((effectManager.getCurrentEffect()).getDisplayName(activity));
        }
        // A list or value change restarts the adapter's animations; the null check guards only
        // this branch.
        if ((event.isListChanged() || event.isValueChanged()) && presetAdapter != null) {
            presetAdapter.resetAnimations();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While a band slider is dragged, the band list, the scroll view and the pager are all
        // told not to intercept touches; onStopTrackingTouch releases all three.
        this.presetRecycler.requestDisallowInterceptTouchEvent(true);
        ((NestedScrollView) this.rootView).requestDisallowInterceptTouchEvent(true);
        ((ActivityEqualizer) this.activity).setPagerDisallowIntercept(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.presetRecycler.requestDisallowInterceptTouchEvent(false);
        ((NestedScrollView) this.rootView).requestDisallowInterceptTouchEvent(false);
        ((ActivityEqualizer) this.activity).setPagerDisallowIntercept(false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // The slider position becomes a fraction of its max and then a band level; for
            // example, 75 of 100 gives 0.75 before BandFormat.toBandLevel. The view tag under
            // seek_bar_index must hold the band's Integer index, or the cast fails.
            float level = ((float) progress) / ((float) seekBar.getMax());
            int band = ((Integer) seekBar.getTag(R.id.seek_bar_index)).intValue();
            AudioEffectManager.getInstance().getEffectManager().updateBandValues(band, BandFormat.toBandLevel(level));
        }
    }
}
