package app.lyric;

import android.content.Context;

import com.prisario.music.model.lrc.view.LyricView;

import content.LyricContent;
import content.TextLyricContent;

import lrc.LyricInfo;

/**
 * Loads lyrics into a LyricView. Timed lyrics (type 0) show as lines; for every other result the
 * subclass supplies what the view shows instead. Only the result of the view's latest request is
 * shown.
 */
public abstract class ViewLyricListener implements LyricLoadListener {

    private final LyricView lyricView;

    public ViewLyricListener(LyricView lyricView) {
        this.lyricView = lyricView;
    }

    /**
     * What the view shows for a lyric that is not timed, or was not found or not readable.
     */
    public abstract LyricContent createResource(LyricView lyricView, LyricInfo lyricInfo);

    /**
     * The lyric's text as it is, for lyrics without times (type 5), whose single line holds it
     * all.
     */
    protected LyricContent createFallbackResource(LyricView lyricView, LyricInfo lyricInfo) {
        String text = lyricInfo.getLines().isEmpty() ? "" : lyricInfo.getLine(0).getText();
        return new TextLyricContent(text);
    }

    /**
     * True when the view belongs to the given context, e.g. the activity on screen.
     */
    @Override
    public boolean isAvailable(Context context) {
        return context != null && lyricView.getContext() == context;
    }

    @Override
    public boolean shouldLoad(LyricRequest request) {
        return request.equals(lyricView.getLyricRequest());
    }

    /**
     * The view takes the request as its latest and is cleared until the result comes.
     */
    @Override
    public void onLoadStart(LyricRequest request) {
        lyricView.setLyricRequest(request);
        lyricView.setLyric(null, null);
    }

    @Override
    public void onLyricResult(LyricRequest request, LyricInfo lyricInfo) {
        if (!request.equals(lyricView.getLyricRequest())) {
            return;
        }
        if (lyricInfo.getType() == 0) {
            lyricView.setLyric(lyricInfo, null);
        } else {
            lyricView.setLyric(lyricInfo, createResource(lyricView, lyricInfo));
        }
    }
}
