/*
 * Callbacks a lyric loader uses to check the target, filter requests, and report start and result.
 */
package app.lyric;

import android.content.Context;

import lrc.LyricInfo;

public interface LyricLoadListener {
    boolean isAvailable(Context context);

    boolean shouldLoad(LyricRequest request);

    void onLoadStart(LyricRequest request);

    void onLyricResult(LyricRequest request, LyricInfo lyricInfo);
}
