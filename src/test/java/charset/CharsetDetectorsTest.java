/*
 * Runs the charset detectors on byte streams: byte-order marks, pure ASCII, a charset named in an
 * XML declaration, and LyricCharsetDetector on lyric files in a temporary folder. A detector with
 * no answer returns the shared NoCharset instance, which is checked by identity.
 */
package charset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.lyric.LyricCharsetDetector;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import org.junit.Test;

public class CharsetDetectorsTest {

    /**
     * Takes ints so that bytes above 0x7F can be written without casts, then asks the
     * byte-order-mark detector about them.
     */
    private static Charset bom(int... bytes) {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = (byte) bytes[i];
        }
        return BomCharsetDetector.getInstance().detect(new ByteArrayInputStream(data), 4);
    }

    @Test
    public void byteOrderMarks() {
        assertEquals("UTF-32BE", bom(0x00, 0x00, 0xFE, 0xFF).name());
        // FF FE 00 00 reads as UTF-32LE even though it begins with the UTF-16LE mark. With 41 00
        // after FF FE, the next line gets UTF-16LE instead.
        assertEquals("UTF-32LE", bom(0xFF, 0xFE, 0x00, 0x00).name());
        assertEquals("UTF-8", bom(0xEF, 0xBB, 0xBF, 0x41).name());
        assertEquals("UTF-16LE", bom(0xFF, 0xFE, 0x41, 0x00).name());
        assertEquals("UTF-16BE", bom(0xFE, 0xFF).name());
        assertSame(NoCharset.getInstance(), bom('a', 'b', 'c', 'd'));
    }

    @Test
    public void asciiAnswer() {
        CharsetDetector ascii = AsciiCharsetDetector.getInstance();
        assertEquals("US-ASCII", ascii.detect(new ByteArrayInputStream("[00:01.00]la".getBytes()), 100).name());
        // Byte 0xE4 is above the ASCII range, so the ASCII detector gives no answer.
        assertSame(NoCharset.getInstance(), ascii.detect(new ByteArrayInputStream(new byte[]{'a', (byte) 0xE4}), 100));
    }

    @Test
    public void declaredCharsetIsRead() {
        Charset declared = new ConfigurableCharsetDetector(false)
                .detect(new ByteArrayInputStream("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><a/>".getBytes()), 100);
        assertEquals("ISO-8859-1", declared.name());
    }

    @Test
    public void lyricFileCharsets() throws Exception {
        File dir = Files.createTempDirectory("lrc").toFile();
        File utf8 = new File(dir, "bom.lrc");
        Files.write(utf8.toPath(), new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'h', 'i'});
        assertEquals("UTF-8", LyricCharsetDetector.detectCharset(utf8.getPath()));
        File gbk = new File(dir, "gbk.lrc");
        // Non-ASCII text encoded with GB18030 is reported under the name GB2312.
        Files.write(gbk.toPath(), "[00:01.00]\u4e2d\u6587\u6b4c\u8bcd\u7684\u4e00\u884c\u6587\u5b57\u3002\u6211\u4eec\u5728\u8fd9\u91cc\u5531\u6b4c".getBytes("GB18030"));
        assertEquals("GB2312", LyricCharsetDetector.detectCharset(gbk.getPath()));
        // A file that does not exist still gets UTF-8.
        assertEquals("UTF-8", LyricCharsetDetector.detectCharset(new File(dir, "missing.lrc").getPath()));
    }
}
