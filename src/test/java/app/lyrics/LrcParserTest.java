/*
 * Feeds lyric text to LrcParser through a string resource and checks the status, the line times in
 * milliseconds and the line texts. Each test builds its own input, covering sorting, fractions of
 * a second, shared and repeated tags, offsets, status codes and cutting of long lines.
 */
package app.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.lyrics2.ErrorLyricResource;
import app.lyrics2.StringLyricResource;
import java.util.List;
import lyric.LyricLine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LrcParserTest {

    private LyricsResult parse(String text) {
        return new LrcParser().parse(new StringLyricResource(text));
    }

    @Test
    public void timeTagsGiveSortedLinesWithScaledFractions() {
        // Lines come out sorted by time, and a fraction is read as the decimal part of a second.
        // So .34 is 340 ms, .5 is 500 ms and .123 is 123 ms, which makes 01:02.34 equal to 62340.
        LyricsResult result = parse("[01:02.34]second line\n[00:05]first line\n[00:07.5]x\n[00:08.123]y\n");
        assertEquals(0, result.getStatus());
        List<LyricLine> lines = result.getLines();
        assertEquals(4, lines.size());
        assertEquals(5000, lines.get(0).getTime());
        assertEquals("first line", lines.get(0).getText());
        assertEquals(7500, lines.get(1).getTime());
        assertEquals(8123, lines.get(2).getTime());
        assertEquals(62340, lines.get(3).getTime());
    }

    @Test
    public void severalTagsShareTextAndEqualTimesMerge() {
        // Two tags on one line give two chorus lines, at 10 and 20 seconds. echo has the same
        // 20-second time and joins that line. The untimed "more words" joins it as well, which
        // leaves two lines.
        LyricsResult result = parse("[00:10.00][00:20.00]chorus\n[00:20.00]echo\nmore words\n");
        List<LyricLine> lines = result.getLines();
        assertEquals(2, lines.size());
        assertEquals("chorus", lines.get(0).getText());
        assertEquals(20000, lines.get(1).getTime());
        assertEquals("chorus\necho\nmore words", lines.get(1).getText());
    }

    @Test
    public void shortTimedLinesKeepTheirTime() {
        // An empty timed line stays a line of its own with empty text and is not merged into a
        // neighbour.
        LyricsResult result = parse("[00:01]la\n[00:03]\n[00:04]hi\n");
        List<LyricLine> lines = result.getLines();
        assertEquals(3, lines.size());
        assertEquals("la", lines.get(0).getText());
        assertEquals(3000, lines.get(1).getTime());
        assertEquals("", lines.get(1).getText());
        assertEquals(4000, lines.get(2).getTime());
        assertEquals("hi", lines.get(2).getText());
    }

    @Test
    public void offsetShiftsEveryTime() {
        LyricsResult result = parse("[offset:500]\n[01:02.34]line\n");
        // The offset of 500 is taken off each time: 62340 - 500 = 61840.
        assertEquals(61840, result.getLines().get(0).getTime());
    }

    @Test
    public void statusCodes() {
        // Per these assertions, blank text gives status 4 and text without tags gives 5, with the
        // whole text as one line. A failing resource gives 3 and no lines at all.
        assertEquals(4, parse("\n\n").getStatus());
        LyricsResult untimed = parse("just words\nno tags\n");
        assertEquals(5, untimed.getStatus());
        assertEquals("just words\nno tags\n", untimed.getLines().get(0).getText());
        LyricsResult failed = new LrcParser().parse(new ErrorLyricResource());
        assertEquals(3, failed.getStatus());
        assertNull(failed.getLines());
    }

    @Test
    public void overlongLinesAreCut() {
        StringBuilder text = new StringBuilder("[00:01.00]");
        for (int i = 0; i < 600; i++) {
            text.append('a');
        }
        String line = parse(text.toString()).getLines().get(0).getText();
        // 600 characters are cut to 502, then " ..." is added, for 506 in all.
        assertEquals(502 + " ...".length(), line.length());
    }
}
