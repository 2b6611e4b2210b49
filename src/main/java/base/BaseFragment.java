package base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.database.BackgroundTasks;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import listener.MusicListener;

import music.controller.AudioController;

import skin.OnTextColorListener;
import skin.SkinConfig;
import skin.SkinManager;

import util.ScreenUtil;

/**
 * Fragment template of the app's screens. onCreateView inflates getLayoutId() into rootView, calls
 * onViewCreated(view, inflater, state), applies the current skin and registers the fragment for
 * player callbacks and skin changes until its view is destroyed. The fragment must live in a
 * BaseActivity.
 */
public abstract class BaseFragment extends Fragment implements OnTextColorListener, MusicListener {

    protected BaseActivity activity;

    /**
     * The inflated layout; null before onCreateView and after onDestroyView.
     */
    protected View rootView;

    /**
     * Whether the screen is in landscape; kept up to date on configuration changes.
     */
    protected boolean landscape;

    /**
     * Whether the fragment is resumed, which for a pager page means it is the page shown.
     */
    protected boolean userVisible;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        landscape = ScreenUtil.isLandscape(activity);
        rootView = inflater.inflate(getLayoutId(), container, false);
        onViewCreated(rootView, inflater, savedInstanceState);
        onSkinChanged(SkinManager.getInstance().getCurrentSkin());
        AudioController.getInstance().addListener(this);
        SkinManager.getInstance().addListener(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        AudioController.getInstance().removeListener(this);
        SkinManager.getInstance().removeListener(this);
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!userVisible) {
            userVisible = true;
            onUserVisibleChanged(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (userVisible) {
            userVisible = false;
            onUserVisibleChanged(false);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean land = ScreenUtil.isLandscape(newConfig);
        if (land != landscape) {
            landscape = land;
            onScreenModeChanged(land);
        }
    }

    protected abstract int getLayoutId();

    /**
     * Sets up the freshly inflated layout, before the skin is applied to it.
     */
    protected abstract void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState);

    /**
     * userVisible changed to the given value.
     */
    protected void onUserVisibleChanged(boolean visible) {
    }

    /**
     * A configuration change turned the screen between portrait and landscape; landscape already
     * holds the new value.
     */
    protected void onScreenModeChanged(boolean isLand) {
    }

    /**
     * Binds the host's floating button and location view to this fragment's list. This one
     * has no list, so it unbinds them. Either may be null.
     */
    public void onUpdateFloatingButton(CustomFloatingActionButton fab, RecyclerLocationView locationView) {
        if (fab != null) {
            fab.bindRecyclerView(null, null);
        }
        if (locationView != null) {
            locationView.setAllowShown(false);
        }
    }

    /**
     * The fragment manager that dialogs opened from this fragment are shown in.
     */
    public FragmentManager getHostFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    /**
     * Goes back as the system back key would, for toolbar navigation buttons.
     */
    public void navigateBack() {
        activity.onBackPressed();
    }

    /**
     * Runs loadInBackground(null) off the main thread and hands its result to onDataLoaded.
     */
    protected void loadData() {
        loadData(null);
    }

    /**
     * Runs loadInBackground(param) on a background thread, then onDataLoaded(param, result) on the
     * main thread if the view still exists.
     */
    protected void loadData(final Object param) {
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = loadInBackground(param);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (rootView != null) {
                            onDataLoaded(param, result);
                        }
                    }
                });
            }
        });
    }

    /**
     * The background half of loadData.
     */
    protected Object loadInBackground(Object param) {
        return null;
    }

    /**
     * The main-thread half of loadData, with the param the load was started with.
     */
    protected void onDataLoaded(Object param, Object result) {
    }

    /**
     * Applies the skin to rootView, with this fragment claiming its own tags first.
     */
    @Override
    public void onSkinChanged(SkinConfig config) {
        if (rootView != null) {
            SkinManager.getInstance().applySkin(rootView, config, this);
        }
    }

    /**
     * Themes one tagged view. Returns true when the tag was handled here; this one handles none.
     */
    @Override
    public boolean apply(SkinConfig config, Object tag, View view) {
        return false;
    }

    @Override
    public void onMusicChanged(Music music) {
    }

    @Override
    public void onPlayingChanged(boolean playing) {
    }

    @Override
    public void updateProgress(int progress) {
    }

    @Override
    public void updateModeIcon() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onEvent(Object event) {
    }
}
