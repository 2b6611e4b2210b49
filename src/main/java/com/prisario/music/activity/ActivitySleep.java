/*
 * Lets the user choose a sleep timer length and what happens when it ends, holding the choice on
 * this screen until Back is pressed. Row clicks and typing in the custom field update
 * sleepMinutes, the check marks and the timerPending flag; onBackPressed then calls applyTimer,
 * which starts SleepTimer only if a row or the custom field was touched. The after-timer operation
 * and the timer-after-play switch are written straight to MusicPreferences as they change. The
 * activity listens to SleepTimer from initView until onDestroy and resets its selection when the
 * timer reports event type 2.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.util.AppUtils;
import app.util.MusicPreferences;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SelectBox;
import com.lb.library.AndroidUtil;

import skin.SkinConfig;

import music.controller.AudioController;
import music.controller.SleepTimer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import media.plus.music.musicplayer.R;

import timer.ExitAction;

import util.ColorUtil;
import util.DensityUtil;
import util.EditTextUtils;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

import dialog.TrackedDialog;
import dialog.NotificationHelper;

public class ActivitySleep extends BaseActivity implements View.OnClickListener, TextWatcher, SleepTimer.TimerListener {
    private ImageView check10;
    private ImageView check20;
    private ImageView check30;
    private ImageView check60;
    private ImageView check90;
    private ImageView closeCheck;
    private ImageView customCheck;
    private EditText customInput;
    private TextView operationText;
    private SelectBox operationSelect;
    /**
     * Minutes for the preset rows; 0 or less stands for the close row. The custom row takes its
     * value from customInput instead.
     */
    private int sleepMinutes;
    /**
     * Set just before notifyChanged so onTimerEvent drops exactly one event.
     */
    private boolean skipNextEvent;
    /**
     * True once the user has touched a timer row or the custom field; while false, leaving the
     * screen starts no timer.
     */
    private boolean timerPending;

    private void clearSelection() {
        this.closeCheck.setSelected(false);
        this.check10.setSelected(false);
        this.check20.setSelected(false);
        this.check30.setSelected(false);
        this.check60.setSelected(false);
        this.check90.setSelected(false);
        this.customCheck.setSelected(false);
    }

    private void applyTimer() {
        if (this.timerPending) {
            int minutes = 0;
            // A custom entry that is empty, non-numeric or 0 stays at 0, shows an error and
            // returns without ending the screen, so the user can correct it.
            if (this.customCheck.isSelected()) {
                try {
                    minutes = Integer.parseInt(this.customInput.getText().toString());
                } catch (Exception e) {
                }
                if (minutes == 0) {
                    ToastUtil.show(this, R.string.input_error);
                    return;
                }
            } else {
                minutes = this.sleepMinutes;
            }
            // Presets use sleepMinutes directly, including 0 for the close row; tapping the 30 row
            // then Back starts a 30-minute timer with an ExitAction.
            SleepTimer.getInstance().start(this, minutes, TimeUnit.MINUTES, new ExitAction());
        }
        // Reached whether or not a timer was started; only invalid custom input above skips it.
        AndroidUtil.end(this);
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    /**
     * Marks exactly one row: 10, 20, 30, 60 and 90 have their own rows, 0 or below picks close,
     * and any other value, such as 45, goes to the custom row.
     */
    private void updateSelection() {
        clearSelection();
        if (this.sleepMinutes <= 0) {
            this.closeCheck.setSelected(true);
        } else if (this.sleepMinutes == 10) {
            this.check10.setSelected(true);
        } else if (this.sleepMinutes == 20) {
            this.check20.setSelected(true);
        } else if (this.sleepMinutes == 30) {
            this.check30.setSelected(true);
        } else if (this.sleepMinutes == 60) {
            this.check60.setSelected(true);
        } else if (this.sleepMinutes == 90) {
            this.check90.setSelected(true);
        } else {
            this.customCheck.setSelected(true);
        }
    }

    private void updateOperationText() {
        // Stored value 0 shows stop playing and any other value exit player, matching the two-item
        // list in showOperationDialog.
        this.operationText.setText(MusicPreferences.getInstance().getAfterTimerOperation() == 0 ? R.string.sleep_stop_playing : R.string.sleep_exit_player);
    }

    private void selectCustom() {
        clearSelection();
        this.customCheck.setSelected(true);
    }

    private void showOperationDialog() {
        List<String> list = new ArrayList<>(2);
        list.add(this.getString(R.string.sleep_stop_playing));
        list.add(this.getString(R.string.sleep_exit_player));
        NotificationHelper.NotificationConfig buildDialogConfig = AppUtils.getDialogConfig(this);
        buildDialogConfig.items = list;
        // List order makes the clicked position the stored value: 0 stop playing, 1 exit player.
        buildDialogConfig.selectedIndex = MusicPreferences.getInstance().getAfterTimerOperation();
        buildDialogConfig.itemClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view2, int n, long n2) {
                TrackedDialog.clear();
                MusicPreferences.getInstance().setAfterTimerOperation(n);
                updateOperationText();
                // the next timer event comes from this change and is ignored
                skipNextEvent = true;
                SleepTimer.getInstance().notifyChanged();
            }
        };
        NotificationHelper.show(this, buildDialogConfig);
    }

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence charSequence, int n, int n2, int n3) {
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        // The running timer's minutes seed the selection, so the screen opens on the current
        // timer.
        this.sleepMinutes = SleepTimer.getInstance().getMinutes();
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.sleep_timer);
        toolbar.setNavigationOnClickListener(navigationView -> onNavigationClick(navigationView));
        View findView = this.findViewById(R.id.sleep_item_close);
        this.closeCheck = findView.findViewById(R.id.sleep_item_close_check);
        findView.setOnClickListener(this);
        findView = this.findViewById(R.id.sleep_item_10);
        this.check10 = findView.findViewById(R.id.sleep_item_10_check);
        findView.setOnClickListener(this);
        findView = this.findViewById(R.id.sleep_item_20);
        this.check20 = findView.findViewById(R.id.sleep_item_20_check);
        findView.setOnClickListener(this);
        findView = this.findViewById(R.id.sleep_item_30);
        this.check30 = findView.findViewById(R.id.sleep_item_30_check);
        findView.setOnClickListener(this);
        findView = this.findViewById(R.id.sleep_item_60);
        this.check60 = findView.findViewById(R.id.sleep_item_60_check);
        findView.setOnClickListener(this);
        findView = this.findViewById(R.id.sleep_item_90);
        this.check90 = findView.findViewById(R.id.sleep_item_90_check);
        findView.setOnClickListener(this);
        findView = this.findViewById(R.id.sleep_item_custom);
        this.customCheck = findView.findViewById(R.id.sleep_item_custom_check);
        this.customInput = findView.findViewById(R.id.sleep_item_custom_edit);
        findView.setOnClickListener(this);
        this.updateSelection();
        // Filled before the text listener is added two lines below, so this setText does not mark
        // the timer pending.
        if (this.customCheck.isSelected()) {
            this.customInput.setText(String.valueOf(this.sleepMinutes));
        }
        this.customInput.addTextChangedListener(this);
        // Caps the field at 4 characters, so parseInt cannot overflow.
        EditTextUtils.setMaxLength(this.customInput, 4);
        this.findViewById(R.id.sleep_item_operation_1).setOnClickListener(this);
        this.findViewById(R.id.sleep_item_operation_2).setOnClickListener(this);
        this.operationText = findViewById(R.id.sleep_item_operation_text);
        this.operationSelect = findViewById(R.id.sleep_item_operation_select);
        this.operationSelect.setOnClickListener(this);
        this.updateOperationText();
        // The switch mirrors the stored timer-after-play preference.
        this.operationSelect.setSelected(MusicPreferences.getInstance().isTimerAfterPlay());
        SleepTimer.getInstance().addListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sleep;
    }

    @Override
    public void onBackPressed() {
        this.applyTimer();
    }

    @Override
    public void onClick(View view) {
        int n;
        // Timer rows set timerPending and fall out of the switch to store n and refresh the marks;
        // the custom row only moves the mark, since its minutes come from the text field when
        // applied.
        switch (view.getId()) {
            default: {
                return;
            }
            case R.id.sleep_item_operation_2:
            case R.id.sleep_item_operation_select:
                {
                    boolean timerAfterPlay = !this.operationSelect.isSelected();
                    this.operationSelect.setSelected(timerAfterPlay);
                    MusicPreferences.getInstance().setTimerAfterPlay(timerAfterPlay);
                    // Turning the switch off also cancels the sleep timer through AudioController;
                    // turning it on only stores the preference.
                    if (!timerAfterPlay) {
                        AudioController.getInstance().cancelSleepTimer();
                    }
                }
                return;
            case R.id.sleep_item_custom:
                this.timerPending = true;
                this.selectCustom();
                return;
            case R.id.sleep_item_close:
                this.timerPending = true;
                n = 0;
                break;
            case R.id.sleep_item_90:
                this.timerPending = true;
                n = 90;
                break;
            case R.id.sleep_item_60:
                this.timerPending = true;
                n = 60;
                break;
            case R.id.sleep_item_30:
                this.timerPending = true;
                n = 30;
                break;
            case R.id.sleep_item_20:
                this.timerPending = true;
                n = 20;
                break;
            case R.id.sleep_item_10:
                this.timerPending = true;
                n = 10;
                break;
            case R.id.sleep_item_operation_1:
                this.showOperationDialog();
                return;
        }
        this.sleepMinutes = n;
        this.updateSelection();
    }

    @Override
    protected void onDestroy() {
        SleepTimer.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int n, int n2, int n3) {
        // Any edit, including one made by code, selects the custom row and marks the timer
        // pending.
        this.selectCustom();
        if (!this.timerPending) {
            this.timerPending = true;
        }
    }

    @Override
    public void onTimerEvent(int n, long n2) {
        if (this.skipNextEvent) {
            this.skipNextEvent = false;
            return;
        }
        // Event type 2 returns the screen to the close row with 15 in the custom field. That
        // setText triggers onTextChanged, which selects custom and sets timerPending; the lines
        // after it undo both, so their order matters.
        if (n == 2) {
            this.sleepMinutes = 0;
            this.customInput.setText(String.valueOf(15));
            this.timerPending = false;
            this.updateSelection();
        }
    }

    @Override
    public boolean apply(SkinConfig skinConfig, Object object, View view) {
        if ("sleepContent".equals(object)) {
            // translucent black or white background with rounded corners
            int color = skinConfig.isLightTheme() ? 218103808 : 234881023;
            ViewUtil.setBackground(view, ColorUtil.createRoundDrawable(DensityUtil.dp2px(this, 4.0F), color));
            return true;
        }
        if ("sleepEditText".equals(object)) {
            // The custom minutes field takes the theme color and the skin's text color.
            EditTextUtils.setColors((EditText) view, skinConfig.getThemeColor(), skinConfig.getTextColor());
            return true;
        }
        return super.apply(skinConfig, object, view);
    }
}
