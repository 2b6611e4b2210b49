/*
 * Reads the replay-gain tags of one audio file. It checks the first four bytes and passes the open
 * stream to one format reader. ID3v2 tags are read whole and walked frame by frame. FLAC metadata
 * blocks are walked until the comment block is found. Ogg files are scanned as raw bytes for a
 * Vorbis or Opus comment header. The ID3 and comment-list paths both end in putTag, which matches
 * the two gain keys and stores the parsed value in the ReplayGainInfo. A read failure is logged
 * and keeps any gains already found; gains not found stay NaN.
 */
package app.replaygain;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import common.AppLog;

/**
 * Reads the REPLAYGAIN_TRACK_GAIN and REPLAYGAIN_ALBUM_GAIN tags of an audio file: ID3v2 TXXX
 * frames (MP3), the Vorbis comment block of FLAC, and the comment header of Ogg Vorbis and Opus.
 * The platform's metadata retriever does not report these tags.
 */
public final class ReplayGainReader {
    /** Ogg comment headers are looked for in this many bytes from the start of the file. */
    private static final int OGG_SCAN_SIZE = 256 * 1024;

    private ReplayGainReader() {
    }

    /**
     * Never null: a file without tags, or one that cannot be read, gives NaN gains.
     */
    public static ReplayGainInfo read(String path) {
        ReplayGainInfo info = new ReplayGainInfo();
        if (path == null) {
            return info;
        }
        try (InputStream in = new FileInputStream(path)) {
            DataInputStream data = new DataInputStream(in);
            // Ten bytes hold a whole ID3v2 header: "ID3", major version, revision, flags and a
            // four-byte syncsafe tag size. The other formats need only the first four bytes.
            byte[] head = new byte[10];
            // A file shorter than four bytes throws EOFException here, which is logged like any
            // other error.
            data.readFully(head, 0, 4);
            if (head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
                data.readFully(head, 4, 6);
                readId3(data, head, info);
            } else if (head[0] == 'f' && head[1] == 'L' && head[2] == 'a' && head[3] == 'C') {
                // The stream is already past the fLaC marker, so it stands at the first metadata
                // block header.
                readFlac(data, info);
            } else if (head[0] == 'O' && head[1] == 'g' && head[2] == 'g' && head[3] == 'S') {
                readOgg(data, info);
            }
        } catch (Exception e) {
            AppLog.error("ReplayGainReader", e);
        }
        return info;
    }

    private static void readId3(DataInputStream in, byte[] header, ReplayGainInfo info) throws IOException {
        int version = header[3];
        // The tag size does not count this 10-byte header, so tag holds the frames, the padding
        // and any extended header.
        int size = syncSafe(header, 6);
        byte[] tag = new byte[size];
        in.readFully(tag);
        int pos = 0;
        // An extended header (flag 0x40) is skipped; its size field is syncsafe in 2.4 only.
        if ((header[5] & 0x40) != 0 && version >= 3) {
            // In 2.3 the extended size field counts only the bytes after itself, hence the added
            // 4; in 2.4 it counts the whole extended header.
            int extSize = version == 4 ? syncSafe(tag, 0) : readInt(tag, 0) + 4;
            pos = extSize;
        }
        // Version 2.2 frames have a 3-character id and a 3-byte size. Later versions use
        // 4-character ids, a 4-byte size and 2 flag bytes, which makes a 10-byte frame header.
        int idLength = version == 2 ? 3 : 4;
        int headerLength = version == 2 ? 6 : 10;
        while (pos + headerLength <= size) {
            // A zero byte where an id should start marks the padding after the last frame.
            if (tag[pos] == 0) {
                break;
            }
            String id = new String(tag, pos, idLength, StandardCharsets.ISO_8859_1);
            int frameSize;
            if (version == 2) {
                frameSize = ((tag[pos + 3] & 0xff) << 16) | ((tag[pos + 4] & 0xff) << 8) | (tag[pos + 5] & 0xff);
            } else if (version == 4) {
                // Frame sizes in 2.4 are syncsafe; in 2.3 they are plain big-endian.
                frameSize = syncSafe(tag, pos + 4);
            } else {
                frameSize = readInt(tag, pos + 4);
            }
            int start = pos + headerLength;
            // An empty frame, or one that runs past the tag, ends the walk; tags read before it
            // are kept.
            if (frameSize <= 0 || start + frameSize > size) {
                break;
            }
            if ("TXXX".equals(id) || "TXX".equals(id)) {
                readUserText(tag, start, frameSize, info);
            }
            pos = start + frameSize;
        }
    }

    /**
     * A TXXX frame: an encoding byte, a terminated description, then the value.
     */
    private static void readUserText(byte[] tag, int start, int length, ReplayGainInfo info) {
        // Encoding values follow ID3v2: 0 is ISO-8859-1, 1 is UTF-16 with a byte-order mark, 2 is
        // UTF-16BE and 3 is UTF-8. Any other value is read as ISO-8859-1.
        int encoding = tag[start];
        Charset charset;
        boolean wide;
        switch (encoding) {
            case 1:
                charset = StandardCharsets.UTF_16;
                wide = true;
                break;
            case 2:
                charset = StandardCharsets.UTF_16BE;
                wide = true;
                break;
            case 3:
                charset = StandardCharsets.UTF_8;
                wide = false;
                break;
            default:
                charset = StandardCharsets.ISO_8859_1;
                wide = false;
                break;
        }
        int end = start + length;
        int pos = start + 1;
        int split = -1;
        // Wide text ends with two zero bytes on a code-unit boundary, so the search steps two
        // bytes at a time from the first text byte, and a single zero inside a UTF-16 character is
        // not taken as the end.
        for (int i = pos; i < end; i += wide ? 2 : 1) {
            if (tag[i] == 0 && (!wide || (i + 1 < end && tag[i + 1] == 0))) {
                split = i;
                break;
            }
        }
        // Without a terminator there is no key/value split, so the frame is ignored.
        if (split < 0) {
            return;
        }
        String key = new String(tag, pos, split - pos, charset);
        int valueStart = split + (wide ? 2 : 1);
        // A description that fills the frame leaves an empty value, which parseGain turns into
        // NaN. A trailing NUL on the value is removed by the trim in parseGain.
        String value = new String(tag, valueStart, Math.max(0, end - valueStart), charset);
        putTag(key, value, info);
    }

    private static void readFlac(DataInputStream in, ReplayGainInfo info) throws IOException {
        boolean last = false;
        while (!last) {
            // Each block header is one byte holding the last-block flag (0x80) and the type, then
            // a 24-bit big-endian length. Type 4 is the Vorbis comment block.
            int type = in.readUnsignedByte();
            last = (type & 0x80) != 0;
            int length = (in.readUnsignedByte() << 16) | (in.readUnsignedByte() << 8) | in.readUnsignedByte();
            if ((type & 0x7f) == 4) {
                byte[] block = new byte[length];
                in.readFully(block);
                readVorbisComments(block, 0, info);
                // Only the first comment block is read; if there is none, the loop ends after the
                // block flagged as last.
                return;
            }
            skipFully(in, length);
        }
    }

    private static void readOgg(DataInputStream in, ReplayGainInfo info) throws IOException {
        byte[] data = new byte[OGG_SCAN_SIZE];
        // Writing starts at index 4 because the OggS marker was already read, so each index in
        // data equals its file offset; bytes 0 to 3 stay zero.
        int count = 4;
        int read;
        // Reads until the buffer is full or the stream ends; a shorter file leaves count at the
        // file's length.
        while (count < data.length && (read = in.read(data, count, data.length - count)) > 0) {
            count += read;
        }
        // The Vorbis comment header is packet type 3 followed by "vorbis", and its comment list
        // starts right after these 7 bytes. Opus is tried only when no Vorbis header is found.
        int vorbis = indexOf(data, count, new byte[]{3, 'v', 'o', 'r', 'b', 'i', 's'});
        if (vorbis >= 0) {
            readVorbisComments(data, vorbis + 7, info);
            return;
        }
        int opus = indexOf(data, count, "OpusTags".getBytes(StandardCharsets.ISO_8859_1));
        if (opus >= 0) {
            readVorbisComments(data, opus + 8, info);
        }
    }

    /**
     * A Vorbis comment list: the vendor string, the number of comments, then each comment as
     * KEY=value, all lengths little-endian. Reading stops quietly at the end of the data.
     */
    private static void readVorbisComments(byte[] data, int pos, ReplayGainInfo info) {
        try {
            // A length read past the end of data throws ArrayIndexOutOfBoundsException, which is
            // caught below and keeps the tags already set.
            int vendorLength = readIntLe(data, pos);
            pos += 4 + vendorLength;
            int comments = readIntLe(data, pos);
            pos += 4;
            for (int i = 0; i < comments; i++) {
                int length = readIntLe(data, pos);
                pos += 4;
                // Stops a negative or too-long comment length before it is used to build a String.
                if (length < 0 || pos + length > data.length) {
                    return;
                }
                String comment = new String(data, pos, length, StandardCharsets.UTF_8);
                pos += length;
                int split = comment.indexOf('=');
                // split > 0 skips comments with no '=' and comments with an empty key.
                if (split > 0) {
                    putTag(comment.substring(0, split), comment.substring(split + 1), info);
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // The comment header ran past the scanned bytes.
        }
    }

    private static void putTag(String key, String value, ReplayGainInfo info) {
        // Keys are matched after trimming and upper-casing with the root locale, so
        // replaygain_track_gain from a Vorbis comment matches. A later tag with the same key
        // overwrites an earlier one.
        String name = key.trim().toUpperCase(Locale.ROOT);
        if ("REPLAYGAIN_TRACK_GAIN".equals(name)) {
            info.setTrackGain(parseGain(value));
        } else if ("REPLAYGAIN_ALBUM_GAIN".equals(name)) {
            info.setAlbumGain(parseGain(value));
        }
    }

    /**
     * Reads the number in values such as "-6.52 dB"; anything else gives NaN.
     */
    static float parseGain(String value) {
        String text = value.trim();
        int end = 0;
        // Takes the longest leading run of sign, dot and digit characters: "-6.52 dB" gives
        // "-6.52", parsed as -6.52f.
        while (end < text.length() && "+-.0123456789".indexOf(text.charAt(end)) >= 0) {
            end++;
        }
        try {
            // An empty run, as for "dB", or a run that is not a number, such as "+", makes
            // parseFloat throw, which gives NaN.
            return Float.parseFloat(text.substring(0, end));
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }

    private static int indexOf(byte[] data, int count, byte[] pattern) {
        outer:
        for (int i = 0; i + pattern.length <= count; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void skipFully(InputStream in, long count) throws IOException {
        while (count > 0) {
            // skip may return 0 before the end of the stream. Reading one byte then tells a stall
            // from the end and moves on by one byte.
            long skipped = in.skip(count);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    throw new IOException("end of file");
                }
                skipped = 1;
            }
            count -= skipped;
        }
    }

    private static int syncSafe(byte[] data, int pos) {
        // Syncsafe integers keep 7 bits per byte with the top bit clear: bytes 00 00 02 01 give
        // 2·128 + 1 = 257.
        return ((data[pos] & 0x7f) << 21) | ((data[pos + 1] & 0x7f) << 14) | ((data[pos + 2] & 0x7f) << 7) | (data[pos + 3] & 0x7f);
    }

    private static int readInt(byte[] data, int pos) {
        // Big-endian, as ID3v2.3 sizes are stored.
        return ((data[pos] & 0xff) << 24) | ((data[pos + 1] & 0xff) << 16) | ((data[pos + 2] & 0xff) << 8) | (data[pos + 3] & 0xff);
    }

    /**
     * Little-endian, as Vorbis comment lengths are stored.
     */
    private static int readIntLe(byte[] data, int pos) {
        return (data[pos] & 0xff) | ((data[pos + 1] & 0xff) << 8) | ((data[pos + 2] & 0xff) << 16) | ((data[pos + 3] & 0xff) << 24);
    }
}
