/*
 * Runs a web search for a track's lyrics and saves any text the user copies from the results page
 * as that track's lyric file. initView loads the search page, registers a clipboard listener and
 * shows the tips panel. onPrimaryClipChanged stores newly copied text in clipText and switches the
 * bottom panel into confirm mode. The OK handler then writes clipText on a background executor and
 * finishes on the UI thread. confirmShowing and clipText are shared between the clipboard
 * listener, the panel methods and the click handler; the listener is removed in onDestroy.
 */
package com.prisario.music.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.util.ToolbarUtils;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.lb.library.web.SimpleWebView;

import skin.SkinConfig;

import java.net.URLEncoder;

import media.plus.music.musicplayer.R;

import common.AppLog;
import util.ColorUtil;
import util.DensityUtil;
import util.LayoutDirectionUtil;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

import app.util.AppUtils;

import app.lyric.LyricHelper;
import app.lyric.LyricWriter;

public class ActivityLrcNetSearch extends BaseActivity
        implements ClipboardManager.OnPrimaryClipChangedListener, View.OnClickListener {

    private SimpleWebView webView;
    private View bottomLayout;
    private String musicName;
    private Music music;
    private boolean needResult;
    private ClipboardManager clipboardManager;
    private String clipText = "";
    private boolean confirmShowing;

    /**
     * Does not put KEY_RESULT, so an activity opened this way has needResult false and never calls
     * setResult.
     */
    public static void start(Context context, Music music, String musicName) {
        Intent intent = new Intent(context, ActivityLrcNetSearch.class);
        intent.putExtra("KEY_MUSIC", music);
        intent.putExtra("KEY_MUSIC_NAME", musicName);
        LayoutDirectionUtil.startActivity(context, intent);
    }

    @Override
    protected int getStatusBarColor(SkinConfig theme) {
        // The first override sets a status bar color of -1; the other two select light status bar
        // icons and turn tinting off.
        return -1;
    }

    @Override
    protected boolean isStatusBarLight(SkinConfig theme) {
        return true;
    }

    @Override
    protected boolean isStatusBarTint(SkinConfig theme) {
        return false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.search_lyrics);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ToolbarUtils.autoSizeTitle(toolbar);
        webView = view.findViewById(R.id.lrc_web_view);
        webView.getWebView().getSettings().setJavaScriptEnabled(true);
        // The query is URL-encoded before it is appended, so a title with spaces or symbols cannot
        // break the URL.
        webView.loadUrl("https://www.google.com/search?q=" + buildLyricSearchQuery(music, musicName));

        // Text copied from the web page is offered as the lyric to save
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.addPrimaryClipChangedListener(this);

        // The same bottom panel serves both the first-run tips and the save confirmation;
        // showTipsDialog and showConfirmDialog switch its content.
        bottomLayout = view.findViewById(R.id.bottom_layout);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);

        showTipsDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lrc_net_search;
    }

    /**
     * Builds "lyrics <fallback>" and appends " <artist>" only when a Music with a non-empty artist
     * is given. Example: fallback "Hello" and artist "Adele" give "lyrics Hello Adele", which
     * encodes to "lyrics+Hello+Adele". If encoding throws, the error is logged and the unencoded
     * text is returned.
     */
    private static String buildLyricSearchQuery(Music music, String fallback) {
        StringBuffer query = new StringBuffer();
        query.append("lyrics ");
        query.append(fallback);
        if (music != null && !TextUtils.isEmpty(music.getArtist())) {
            query.append(" ");
            query.append(music.getArtist());
        }
        String value = query.toString();
        try {
            value = URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            AppLog.error("ActivityLrcNetSearch", e);
        }
        return value;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            musicName = getIntent().getStringExtra("KEY_MUSIC_NAME");
            music = (Music) getIntent().getParcelableExtra("KEY_MUSIC");
            needResult = getIntent().getBooleanExtra("KEY_RESULT", false);
        }
        // A missing or empty name falls back to the track title, or to "unknown" when no Music was
        // passed, so buildLyricSearchQuery always has a name to search for.
        if (TextUtils.isEmpty(musicName)) {
            musicName = music != null ? music.getTitle() : "unknown";
        }
        return super.initData(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the web page history first and leaves the activity only when there is
        // no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_cancel) {
            bottomLayout.setVisibility(View.GONE);
            // Clearing clipText means that copying the same text again will still raise the
            // confirm panel, because onPrimaryClipChanged compares new text against clipText.
            clipText = "";
        } else if (id == R.id.dialog_button_ok) {
            bottomLayout.setVisibility(View.GONE);
            // In tips mode confirmShowing is false, so OK only hides the panel and nothing is
            // saved.
            if (confirmShowing && !TextUtils.isEmpty(clipText)) {
                AppUtils.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        String path = LyricWriter.buildSavePath(music, musicName);
                        final boolean saved = LyricWriter.writeLyric(clipText, path);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A save only counts when a Music exists to link the file to; with
                                // no Music the failure toast is shown even if the file was
                                // written.
                                if (saved && music != null) {
                                    LyricHelper.updateLyricPath(music, path);
                                    if (needResult) {
                                        setResult(Activity.RESULT_OK, new Intent());
                                    }
                                    // The result is set before finish(), so a caller that passed
                                    // KEY_RESULT receives RESULT_OK.
                                    finish();
                                } else {
                                    ToastUtil.show(ActivityLrcNetSearch.this, R.string.save_lyric_failed, 0);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (clipboardManager != null) {
            // Removing the listener stops clipboard callbacks from reaching this destroyed
            // activity.
            clipboardManager.removePrimaryClipChangedListener(this);
        }
        if (webView != null) {
            webView.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause and onResume pause and resume the embedded web view together with the activity.
        webView.pause();
    }

    @Override
    public void onPrimaryClipChanged() {
        if (clipboardManager.hasPrimaryClip()) {
            ClipData clipData = clipboardManager.getPrimaryClip();
            if (clipData != null && clipData.getItemCount() > 0) {
                ClipData.Item clipItem = clipData.getItemAt(0);
                CharSequence itemText = clipItem.getText();
                String text = itemText != null ? itemText.toString() : null;
                // Only the first clip item's text is used. Empty text, or text equal to the last
                // offered clip, is ignored, so the panel does not reappear for the same copy.
                if (!TextUtils.isEmpty(text) && (TextUtils.isEmpty(clipText) || !clipText.equals(text))) {
                    clipText = text;
                    showConfirmDialog();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.resume();
    }

    private void showTipsDialog() {
        // confirmShowing is false and Cancel is hidden, so the panel only offers OK to dismiss it.
        confirmShowing = false;
        bottomLayout.findViewById(R.id.dialog_button_cancel).setVisibility(View.GONE);
        ((TextView)bottomLayout.findViewById(R.id.dialog_message)).setText(R.string.search_lyrics_tips_1);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    private void showConfirmDialog() {
        // Setting confirmShowing here is what lets the OK handler save clipText; OK is relabelled
        // "yes" and Cancel becomes visible.
        confirmShowing = true;
        bottomLayout.findViewById(R.id.dialog_button_cancel).setVisibility(View.VISIBLE);
        ((TextView)bottomLayout.findViewById(R.id.dialog_button_ok)).setText(R.string.yes);
        ((TextView)bottomLayout.findViewById(R.id.dialog_message)).setText(R.string.search_lyrics_tips_2);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSkinChanged(SkinConfig theme) {
        super.onSkinChanged(theme);
        // Styles the web view's progress bar and gives the bottom panel a background with 12dp
        // rounded corners, both built from fixed color values.
        Drawable highlightDrawable = ColorUtil.createProgressDrawable(704643072, -1140723, 16);
        webView.getProgressBar().setProgressDrawable(highlightDrawable);
        int corner = DensityUtil.dp2px(this, 12.0F);
        Drawable backgroundDrawable = ColorUtil.createRoundDrawable(corner, -1140723);
        ViewUtil.setBackground(bottomLayout, backgroundDrawable);
    }
}
