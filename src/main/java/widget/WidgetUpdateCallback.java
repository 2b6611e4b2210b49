package widget;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.music.entity.Music;
import com.prisario.music.widget.BaseAppWidget;

import model.PlayerSettings;

import music.controller.AudioController;

/**
 * Receives the artwork loaded for a widget and renders the widget again with it, as long as the
 * song is still the current one. A song without artwork is rendered with the theme's cover.
 */
public class WidgetUpdateCallback extends CustomTarget<Bitmap> {
    /** Covers are loaded at this size, in pixels. */
    private static final int COVER_SIZE = 300;

    private final WidgetHost widgetHost;
    private final Music music;

    public WidgetUpdateCallback(WidgetHost widgetHost, Music music) {
        super(COVER_SIZE, COVER_SIZE);
        this.widgetHost = widgetHost;
        this.music = music;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        render(resource);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        render(null);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }

    private void render(Bitmap cover) {
        if (!music.equals(AudioController.getInstance().getCurrentMusic())) {
            return;
        }
        PlayerSettings settings = PlayerSettings.getSettings();
        settings.setCoverBitmap(cover);
        widgetHost.updateWidget(music, settings);
        BaseAppWidget.markUpdated(widgetHost);
    }
}
