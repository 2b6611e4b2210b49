/*
 * Runs the scan held by DuplicatedFinderViewModel and shows its outcome, driven by two LiveData
 * streams the activity observes. Scan state switches a ViewFlipper between a progress page, with a
 * percentage and the current song's title, and a result page filled into DuplicateFinderAdapter.
 * Selection state updates the select-all toggle, the count text and the delete button. The scan
 * starts only if the view model has not already started one, and back during a scan asks for
 * confirmation before leaving.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.DuplicateFinderAdapter;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.scan.MusicScanProgressView;
import com.prisario.music.view.square.ScaleSquare;
import com.prisario.music.view.square.SquareFrameLayout;

import common.InterpolationUtil;

import dialog.TrackedDialog;
import dialog.DialogManager;

import java.util.ArrayList;
import java.util.Set;

import main.DuplicatedFinderViewModel;
import app.main.EmptyViewHelper;

import media.plus.music.musicplayer.R;

import app.playlistdialog.FavouriteBuilder;

import app.dialog.CommonDialog;

import skin.SkinConfig;

import util.ColorFilterUtil;
import util.ColorUtil;
import util.DensityUtil;
import util.ScreenUtil;
import util.StatusBarUtil;

import app.util.ConfigFactory;

public class ActivityDuplicatedFinder extends BaseActivity {
    private DuplicatedFinderViewModel viewModel;
    private ViewFlipper flipper;

    private MusicScanProgressView progressView;
    private TextView statusText, percentText;

    private RecyclerView recyclerView;
    private DuplicateFinderAdapter adapter;
    private EmptyViewHelper emptyView;

    private View selectLayout;
    private View selectAllView;
    private TextView selectText;

    private View deleteButton;

    /**
     * While scanning, the percentage counts the current item as done: progress 4 of 10 gives (4 +
     * 1) / 10 * 100 = 50%, and the last item gives 100%. Once progress reaches total, the text is
     * left unchanged.
     */
    private void updateScanState(final DuplicatedFinderViewModel.ScanState scanState) {
        if (scanState.scanning) {
            if (flipper.getDisplayedChild() != 0) flipper.setDisplayedChild(0);

            progressView.start();
            if (scanState.progress < scanState.total) {
                percentText.setText((int) ((float) (scanState.progress + 1) / scanState.total * 100.0F) + "%");
            }
            final Music music = scanState.music;
            if (music != null) statusText.setText(music.getTitle());

        } else {
            // When scanning ends, the result page is shown. The selection bar and delete button
            // are hidden when the result is empty and shown otherwise.
            if (flipper.getDisplayedChild() != 1) flipper.setDisplayedChild(1);
            progressView.stop();

            adapter.setItems(scanState.result);
            if (adapter.getItemCount() == 0) {
                emptyView.showEmptyView();
                selectLayout.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
            } else {
                emptyView.showRecyclerView();
                selectLayout.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * The count text comes from the set size, while the select-all state comes from the view
     * model. The whole adapter is refreshed so every row redraws its selection, and delete is
     * enabled only when at least one song is selected.
     */
    private void updateSelection(final Set selected) {
        final int selectSize = selected.size();
        selectText.setText(getString(R.string.duplicated_finder_select_all, selectSize));
        selectAllView.setSelected(viewModel.isAllSelected());

        adapter.refreshAll();
        deleteButton.setEnabled(selectSize > 0);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityDuplicatedFinder.class));
    }

    private void showExitDialog() {
        final DialogManager.DialogConfig config = ConfigFactory.createDialogConfig(this);
        config.title = getString(R.string.exit);
        config.message = getString(R.string.scan_interrupt);
        config.negativeText = getString(R.string.cancel);
        config.positiveText = getString(R.string.exit);
        // Confirming dismisses the dialog and finishes the activity, which leaves the scan behind.
        config.positiveListener = (DialogInterface dialog, int which) -> {
            dialog.dismiss();
            finish();
        };
        DialogManager.show(this, config);
    }

    private void handleNavigation(View view) {
        onBackPressed();
    }

    private void toggleSelectAll(View view) {
        viewModel.toggleSelectAll();
    }

    public void restartScan(){
        viewModel.rescan();
    }

    @Override
    public void refresh() {
        // A library change (such as a delete from this screen) scans again.
        restartScan();
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        // The view model is scoped to this activity, so it outlives configuration changes and
        // keeps the scan state across recreation.
        viewModel = new ViewModelProvider(this).get(DuplicatedFinderViewModel.class);

        StatusBarUtil.fitStatusBarSpace(findViewById(R.id.status_bar_space));
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(view1 -> handleNavigation(view1));

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new DuplicateFinderAdapter(getLayoutInflater(), viewModel);
        recyclerView.setAdapter(adapter);
        emptyView = new EmptyViewHelper(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        emptyView.setEmptyText(getString(R.string.music_empty));

        selectLayout = view.findViewById(R.id.duplicated_finder_select_layout);
        selectAllView = view.findViewById(R.id.duplicated_finder_select_all);
        selectAllView.setOnClickListener(view12 -> toggleSelectAll(view12));

        selectText = view.findViewById(R.id.duplicated_finder_select_text);

        // Delete button
        deleteButton = view.findViewById(R.id.duplicated_finder_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the latest selection straight from the LiveData. A null or empty set
                // returns before any dialog opens.
                final Set<Music> set = (Set<Music>) viewModel.getSelectedData().getValue();
                if (set == null || set.isEmpty()) return;

                // The selection is copied into a new list before it is handed to the dialog
                // builder.
                CommonDialog.newInstance(1, new FavouriteBuilder().setMusics(new ArrayList<>(set)))
                        .show(getSupportFragmentManager(), null);
            }
        });

        flipper = view.findViewById(R.id.duplicated_finder_flipper);

        statusText = view.findViewById(R.id.duplicated_finder_text);
        percentText = view.findViewById(R.id.duplicated_finder_percent);
        progressView = view.findViewById(R.id.duplicated_finder_progress);

        // Sizes the progress square by screen width: up to 320dp it keeps scale 1, above 600dp it
        // uses 0.6, and in between it eases with 1 - a * a. For example, a = 0.5 gives lerp(1f,
        // 0.6f, 0.75f).
        if (progressView.getParent() instanceof SquareFrameLayout) {
            final SquareFrameLayout squareLayout = (SquareFrameLayout) progressView.getParent();
            final int screenWidth = ScreenUtil.getScreenWidthDp(this);
            final float multiple;
            if (screenWidth <= 320) {
                multiple = 1f;
            } else if (screenWidth <= 600) {
                float a = 1f - InterpolationUtil.progress(320f, 600f, screenWidth);
                multiple = InterpolationUtil.lerp(1f, 0.6f, 1f - a * a);
            } else {
                multiple = 0.6f;
            }
            squareLayout.setSquare(new ScaleSquare(multiple));
        }

        // Both observers use this activity as owner, so updates stop once it is destroyed, and any
        // value already held is delivered to the new observer.
        viewModel.getScanData().observe(this, state -> updateScanState(state));
        viewModel.getSelectedData().observe(this, select -> updateSelection(select));

        // Checking isStarted keeps a recreated activity from launching a second scan.
        if (!viewModel.isStarted()) {
            viewModel.startScan();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_duplicated_finder;
    }

    @Override
    public void onBackPressed() {
        // Back during a running scan asks before leaving. With no state yet, or after the scan
        // ends, back behaves normally.
        final DuplicatedFinderViewModel.ScanState scanState = (DuplicatedFinderViewModel.ScanState) viewModel.getScanData().getValue();
        if (scanState != null && scanState.scanning) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears dialogs tracked for this activity so none outlive it.
        TrackedDialog.clear(this);
        super.onDestroy();
    }

    @Override
    public boolean apply(SkinConfig config, Object mark, View item) {
        // Handled tags return true to skip the base handling; other tags fall through to super.
        if ("MusicScanProgressView".equals(mark)) {
            ((MusicScanProgressView) item).setColor(config.getThemeColor());
            return true;
        } else if ("duplicatedButton".equals(mark)) {
            final TextView button = (TextView) item;
            // Button text uses fixed colours whatever the theme. The background is a state list in
            // which the disabled state shows a flat rounded shape, coloured by isLightTheme, and
            // the default state shows the theme-coloured selector.
            button.setTextColor(ColorFilterUtil.tintStateListFixed(-1, -2130706433));

            final int radius = DensityUtil.dp2px(this, 6f);
            final Drawable selectBg = ColorUtil.createRoundSelector(config.getThemeColor(), 872415231, radius);
            final Drawable pressBg = ColorUtil.createRoundDrawable(radius,
                    config.isLightTheme() ? 0x26000000 : 872415231);
            final StateListDrawable stateDrawable = new StateListDrawable();
            // The disabled entry is added before the default one because StateListDrawable uses
            // the first entry that matches the view's state.
            stateDrawable.addState(ColorFilterUtil.STATE_DISABLED, pressBg);
            stateDrawable.addState(ColorFilterUtil.STATE_DEFAULT, selectBg);
            stateDrawable.setState(ColorFilterUtil.STATE_DEFAULT);
            item.setBackground(stateDrawable);

            return true;
        } else return super.apply(config, mark, item);
    }

}
