/*
 * Turns lyric sources into LyricInfo objects parsed with LrcParser. A source can be a load-result
 * string, a file path or raw bytes. The class also builds a colored preview of a lyric's raw text.
 * Empty or missing input yields a LyricInfo over an ErrorLyricResource with a status code and null
 * lines.
 */
package app.lyric;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lrc.LyricInfo;

import app.lyrics.LrcParser;
import app.lyrics.LyricsResult;

import app.lyrics2.ByteLyricResource;
import app.lyrics2.ErrorLyricResource;
import app.lyrics2.FileLyricResource;
import app.lyrics2.StringLyricResource;

import result.LoadResult;

import common.AppLog;
import util.CloseUtils;
import common.FileUtil;

public class LyricParser {

    public static LyricInfo createEmptyLyric(int status) {
        LyricInfo lyricInfo = new LyricInfo(new ErrorLyricResource());
        lyricInfo.setResult(status, null);
        return lyricInfo;
    }

    public static CharSequence buildHighlightedText(LyricInfo lyricInfo, int highlightColor) {
        BufferedReader reader = null;
        try {
            reader = lyricInfo.getSource().open();
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines over 512 characters are cut to 512 and end with ' ...', which keeps the
                // preview bounded.
                if (line.length() > 512) {
                    line = line.substring(0, 512) + " ...";
                }
                builder.append(line).append("\n");
            }
            final String formatted = builder.toString();
            SpannableStringBuilder spannable = new SpannableStringBuilder(formatted);
            // Color the [mm:ss.xx] time tags.
            Pattern pattern = Pattern.compile("\\[\\d{1,3}:\\d{2}(\\.\\d{1,3})?]");
            Matcher matcher = pattern.matcher(formatted);
            // Matching runs on the same string the spannable was built from, so offsets line up.
            // For example, '[01:23.45]Hi' colors its first 10 characters.
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                spannable.setSpan(new ForegroundColorSpan(highlightColor), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            return spannable;
        } catch (IOException e) {
            AppLog.error("IOUtil", e);
        } finally {
            CloseUtils.close(reader);
        }
        return null;
    }

    public static LyricInfo parseLyricSource(LoadResult<String> lyricSource) {
        if (TextUtils.isEmpty(lyricSource.data)) {
            // Empty data maps to status 2 when code is -1 or -2, and to 3 otherwise. For example,
            // code 0 with empty data gives 3.
            return createEmptyLyric(lyricSource.code != -1 && lyricSource.code != -2 ? 3 : 2);
        }

        LyricInfo lyricInfo = new LyricInfo(new StringLyricResource(lyricSource.data));
        // The parser reads through the LyricInfo's own source, and its status and lines are stored
        // back on that same object.
        LyricsResult result = new LrcParser().parse(lyricInfo.getSource());
        lyricInfo.setResult(result.getStatus(), result.getLines());
        return lyricInfo;
    }

    public static LyricInfo parseLyricFile(String path) {
        if (!FileUtil.exists(path)) {
            // A missing file gives status 3 without parsing.
            return createEmptyLyric(3);
        }
        LyricInfo lyricInfo = new LyricInfo(new FileLyricResource(path));
        LyricsResult result = new LrcParser().parse(lyricInfo.getSource());
        lyricInfo.setResult(result.getStatus(), result.getLines());
        return lyricInfo;
    }

    public static LyricInfo parseLyricBytes(byte[] bytes, String encoding) {
        // There is no empty check here, so the bytes are always parsed with the given encoding.
        LyricInfo lyricInfo = new LyricInfo(new ByteLyricResource(bytes, encoding));
        LyricsResult result = new LrcParser().parse(lyricInfo.getSource());
        lyricInfo.setResult(result.getStatus(), result.getLines());
        return lyricInfo;
    }
}
