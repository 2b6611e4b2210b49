/*
 * Shows a YouTube page in an embedded web view and reports loading through a progress dialog, a
 * progress bar and a failure panel. The static starters put the target URL in the intent data:
 * either an item's URL or a search URL built from a query. onCreate opens that URL, starts a
 * YoutubeSession and pauses music playback, and onDestroy stops the session and tears the web view
 * down. Load-state and progress callbacks from the web view drive what is shown.
 */
package com.prisario.music.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.youtube.YoutubeItem;
import com.prisario.music.model.youtube.YoutubeSession;
import com.prisario.music.model.youtube.YoutubeWebListener;
import com.prisario.music.model.youtube.YoutubeWebView;
import com.prisario.music.service.MusicPlayService;
import com.lb.library.progress.ProgressDialogHelper;
import com.lb.library.progress.ProgressParams;

import media.plus.music.musicplayer.R;

public class ActivityYoutubeWeb extends BaseActivity implements YoutubeWebListener {
    /**
     * The query is the title and artist joined by a space; Uri.encode turns title Song and artist
     * Band into Song%20Band in the search URL.
     */
    public static void startWithMusic(Activity activity, Music music) {
        startSearch(activity, music.getTitle() + " " + music.getArtist());
    }

    public static void startWithItem(Activity activity, YoutubeItem item) {
        Intent intent = new Intent(activity, ActivityYoutubeWeb.class);
        intent.setData(Uri.parse(item.getUrl()));
        intent.putExtra("title", item.getTitle());
        activity.startActivity(intent);
    }

    public static void startSearch(Activity activity, String key) {
        Intent intent = new Intent(activity, ActivityYoutubeWeb.class);
        intent.setData(Uri.parse("https://www.youtube.com/results?search_query=" + Uri.encode(key)));
        activity.startActivity(intent);
    }

    private String url;
    private YoutubeSession youtubeSession;

    private ViewGroup failedView;

    private ProgressBar progressBar;

    private ViewGroup container;

    private YoutubeWebView webView;

    @Override
    protected final boolean useStatusBar() {
        return false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_web);
        setupStatusBar(savedInstanceState);
        failedView = (ViewGroup) findViewById(R.id.youtube_failed_parent);
        progressBar = (ProgressBar) findViewById(R.id.youtube_progress);
        container = (ViewGroup) findViewById(R.id.youtube_container);

        webView = YoutubeWebView.create((Context) this);
        webView.setListener((YoutubeWebListener) this);
        container.addView(webView);
        // Intent data must be set, as every starter here does; its string is kept for retries.
        url = getIntent().getData().toString();
        // A non-zero value is used as a string resource id for the title; 0 leaves the layout's
        // title unchanged.
        int title = getIntent().getIntExtra("title", 0);
        if (title != 0)
            ((TextView) findViewById(R.id.main_title)).setText(title);
        findViewById(R.id.main_title_layout).setBackgroundColor(0xff4795f3);
        webView.getController().open(url);
        youtubeSession = new YoutubeSession(this);
        youtubeSession.start();
        MusicPlayService.sendAction(this, "music_action_pause");
    }

    /**
     * Showing resets the bar to 0; cancelling the dialog is handled by a LoadingCancelListener
     * given this activity.
     */
    private void showLoading(boolean show) {
        if (show) {
            ProgressParams dialog = ProgressParams.create(this);
            dialog.message = getString(R.string.youtube_loading);
            dialog.cancelOnTouchOutside = false;
            dialog.cancelListener = new LoadingCancelListener(this);
            ProgressDialogHelper.show(this, dialog);
            progressBar.setProgress(0);
        } else {
            ProgressDialogHelper.dismiss();
        }
    }

    private void showFailed(boolean show) {
        failedView.setVisibility(show ? View.VISIBLE : View.GONE);
        webView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public final void onLoadStateChanged(int state) {
        if (state == 1) {
            showLoading(true);
            showFailed(false);
        } else if (state == 2)
            showLoading(false);
        else if (state == 3) {
            showLoading(false);
            showFailed(true);
            webView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onProgressChanged(int progress) {
        progressBar.setProgress(progress);
        // The dialog goes away once progress exceeds 50: 51 dismisses it and 50 does not, while
        // the bar keeps tracking every value.
        if (progress > 50)
            ProgressDialogHelper.dismiss();
    }

    public final void reloadPage() {
        webView.reload();
    }

    /**
     * Retry loads the URL the activity was opened with, not whatever page was last shown.
     */
    public void doRetryOperation(View view) {
        webView.loadUrl(url);
    }

    public final void stopPageLoading() {
        webView.stopLoading();
    }

    public void handleBackClicked(View view) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed first so it doesn't outlive the activity, and the web view is
        // removed from its container before destroy().
        ProgressDialogHelper.dismiss();
        youtubeSession.stop();

        container.removeAllViews();
        webView.removeAllViews();
        webView.destroy();
        super.onDestroy();
    }
}
