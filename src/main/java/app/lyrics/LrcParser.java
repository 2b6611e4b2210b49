/*
 * Parses LRC-format lyrics into timed lines. parse opens a resource and hands the reader to
 * parseReader. parseReader sorts each input line into one of four kinds: an offset tag, one or
 * more time tags decoded by parseLine, text appended to the previous timed line, or untimed text
 * that is kept only for when no timed line exists. After reading, it subtracts the offset, sorts
 * by time, merges entries with equal times and returns a LyricsResult with a status code.
 * parseLine fills the list it is given, so that list holds valid data only until the next call.
 */
package app.lyrics;

import android.text.TextUtils;

import app.lyrics2.LyricResource;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import common.AppLog;
import util.CloseUtils;

import app.lyric.LyricWriter;

import lyric.LyricLine;

public class LrcParser implements LyricsParser {

    /**
     * Returns the first index of c in s within [start, end), with end clamped to the string
     * length, or -1 if c is absent. When end is -1 the loop never runs, so a missing ']' also
     * makes the ':' and '.' searches return -1.
     */
    private int indexOfChar(char c, String s, int start, int end) {
        end = Math.min(end, s.length());
        for (int i = start; i < end; i++) {
            if (c == s.charAt(i)) {
                return i;
            }
        }
        return -1;
    }

    private boolean isTimeTag(String line) {
        // Quick filter only. "[00:01]", the shortest [mm:ss] tag, has 7 characters, so shorter
        // lines are treated as continuation or untimed text.
        return line.length() >= 7 && line.charAt(0) == '[' && LyricWriter.toDigit(line.charAt(1)) != -1;
    }

    private boolean isOffsetTag(String line) {
        return line.startsWith("[offset:");
    }


    /**
     * Decodes every leading "[...]" tag of a line, then gives all the resulting times the text
     * after the last tag. For example, "[00:12.5][01:03]Hi" yields 12500 ms and 63000 ms, both
     * with text "Hi". Tags without a colon, such as metadata tags, add nothing. Returns false when
     * no tag produced a time.
     */
    private boolean parseLine(List<LyricLine> result, String line) {
        result.clear();
        int i = 0;
        int len = line.length();

        try {
            while (i < len && '[' == line.charAt(i)) {
                int closeIndex = indexOfChar(']', line, i, len);
                int colonIndex = indexOfChar(':', line, i, closeIndex);
                int dotIndex = indexOfChar('.', line, i, closeIndex);
                if (colonIndex != -1) {
                    if (dotIndex == -1) {
                        // [mm:ss] form. For example, "[02:05]" gives 2*60000 + 5*1000 = 125000 ms.
                        // A time is added only when both numbers are non-negative.
                        int minuteValue = LyricWriter.parseNumber(line.substring(i + 1, colonIndex));
                        int secondValue = LyricWriter.parseNumber(line.substring(colonIndex + 1, closeIndex));
                        if (minuteValue >= 0 && secondValue >= 0) {
                            result.add(new LyricLine(minuteValue * 60000L + secondValue * 1000L));
                        }
                    } else {
                        String minuteString = line.substring(i + 1, colonIndex);
                        String secondString = line.substring(colonIndex + 1, dotIndex);
                        String milliString = line.substring(dotIndex + 1, closeIndex);
                        int minuteValue = LyricWriter.parseNumber(minuteString);
                        int secondValue = LyricWriter.parseNumber(secondString);
                        int milliValue = LyricWriter.parseNumber(milliString);
                        if (minuteValue >= 0 && secondValue >= 0 && milliValue >= 0) {
                            long time = minuteValue * 60000L + secondValue * 1000L;
                            // The fraction is scaled by its digit count: ".5" adds 500 ms, ".45"
                            // adds 450 ms and ".456" adds 456 ms. A fraction longer than three
                            // digits adds nothing beyond whole seconds.
                            if (milliString.length() == 1) {
                                time += (milliValue * 100);
                            } else if (milliString.length() == 2) {
                                time += (milliValue * 10);
                            } else if (milliString.length() == 3) {
                                time += milliValue;
                            }
                            result.add(new LyricLine(time));
                        }
                    }
                }
                // Moves past the closing bracket, or by one character when no ']' was found, so
                // the loop always advances.
                i = Math.max(i + 1, closeIndex + 1);
            }

        } catch (Exception e) {
            // Any exception stops tag scanning and is logged; times already decoded are kept and
            // still receive text below.
            AppLog.error(LrcParser.class.getSimpleName(), e);
        }

        if (result.isEmpty()) {
            return false;
        }
        // A line made only of tags gets empty text.
        String lyricText = i < len ? line.substring(i) : "";
        for (LyricLine lyric : result) {
            lyric.setText(lyricText);
        }
        return true;
    }

    /**
     * Reads the number between the 8-character prefix "[offset:" and the next ']'. Returns -1 when
     * no ']' follows, and parseReader treats -1 as no offset.
     */
    private int parseOffset(String line) {
        int end = indexOfChar(']', line, 8, line.length());
        if (end >= 0) {
            return LyricWriter.parseNumber(line.substring(8, end));
        }
        return -1;
    }

    /**
     * Any exception while opening or reading yields status 3 with null lines; the reader is closed
     * on every path.
     */
    @Override
    public LyricsResult parse(LyricResource resource) {
        BufferedReader reader = null;
        try {
            reader = resource.open();
            return parseReader(reader);
        } catch (Exception e) {
            AppLog.error(LrcParser.class.getSimpleName(), e);
            // read failure
            return new LyricsResult(3);
        } finally {
            CloseUtils.close(reader);
        }
    }

    public LyricsResult parseReader(BufferedReader reader) throws IOException {
        List<LyricLine> lrc = new ArrayList<>();
        List<LyricLine> lines = new ArrayList<>();
        String line;
        String rawLyric;
        StringBuilder noTimeLrc = new StringBuilder();
        int offset = 0;
        while ((line = reader.readLine()) != null) {
            if (TextUtils.isEmpty(line)) {
                continue;
            }
            // Overlong lines are cut to 512 characters and marked with " ..." before any parsing,
            // so tags past that point are lost.
            if (line.length() > 512) {
                line = line.substring(0, 512) + " ...";
            }
            if (isOffsetTag(line)) {
                // A later offset tag replaces an earlier one, and the offset shifts every line
                // wherever the tag appears.
                offset = parseOffset(line);
            } else if (isTimeTag(line) && parseLine(lines, line)) {
                lrc.addAll(lines);
            } else if (!lrc.isEmpty()) {
                LyricLine lyric = lrc.get(lrc.size() - 1);
                lyric.setText(lyric.getText() + "\n" + line);
            } else {
                noTimeLrc.append(line).append("\n");
            }
        }

        // With no timed lines, all untimed text becomes one line at time 0, which yields status 5
        // below unless a negative offset moves it past zero.
        if (lrc.isEmpty()) {
            rawLyric = noTimeLrc.toString();
            if (TextUtils.isEmpty(rawLyric)) {
                // no lyric text at all
                return new LyricsResult(4);
            }
            lrc.add(new LyricLine(0, rawLyric));
        }

        // The offset is subtracted in milliseconds: with "[offset:500]", a line at 12500 ms moves
        // to 12000 ms.
        if (offset != 0 && offset != -1) {
            for (LyricLine lyricLine : lrc) {
                lyricLine.setTime(lyricLine.getTime() - offset);
            }
        }

        // Collections.sort is stable, so entries with equal times keep file order, and that order
        // decides how their texts are joined below.
        Collections.sort(lrc, new Comparator<LyricLine>() {
            @Override
            public int compare(LyricLine o1, LyricLine o2) {
                return (int) (o1.getTime() - o2.getTime());
            }
        });

        lines.clear();

        // Status stays 0 unless no line ends with a positive time.
        int status = 0;
        long duration = 0;
        LyricLine lastLyric = null;
        // After sorting, equal times are adjacent, so each run collapses into its first entry with
        // newline-joined text. The reused lines list receives the survivors, and duration ends as
        // the largest time.
        for (LyricLine lyric : lrc) {
            if (duration < lyric.getTime()) {
                duration = lyric.getTime();
            }
            if (lastLyric != null && lastLyric.getTime() == lyric.getTime()) {
                lastLyric.setText(lastLyric.getText() + "\n" + lyric.getText());
            } else {
                lines.add(lyric);
                lastLyric = lyric;
            }
        }

        if (duration <= 0) {
            // no line has a positive time
            status = 5;
        }
        return new LyricsResult(status, lines);
    }
}
