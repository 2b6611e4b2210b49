/*
 * Decodes a song once with MediaExtractor and MediaCodec to build a table of per-frame peaks, then
 * saves time ranges by copying the file's encoded samples rather than encoding them again. create
 * drains every decoded PCM buffer and folds each run of 1024 samples into its largest absolute
 * value. It keeps the sample rate the decoder reports. save turns frame indices into microseconds
 * with that rate and picks a writer by extension; each writer opens a fresh extractor seeked near
 * the start time, so an instance holds only the path, extension, rate and gain table. save always
 * hands its stream back to the OutputTarget with a success flag, even when a writer throws.
 */
package clip;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import com.prisario.music.entity.Music;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Locale;

import common.AppContext;
import common.AppLog;
import common.FileUtil;

import outputstream.OutputTarget;

/**
 * A song decoded for cutting. The decoded audio is split into frames of SAMPLES_PER_FRAME samples,
 * and the loudest sample of each frame is kept as the frame's gain for drawing the waveform. A
 * range of frames is saved by copying the song's own encoded data for that time range, so the clip
 * keeps the song's format and quality: MP3 frames are copied as they are, MP4 and 3GPP audio is
 * put in a new container of the same kind, and WAV gets a new header.
 */
public class SoundFile {

    /**
     * Size of a frame in samples per channel. The gain table and the frame-to-time conversion in
     * save both use it, so changing it moves every frame index.
     */
    public static final int SAMPLES_PER_FRAME = 1024;

    private final String path;
    private final String extension;
    /**
     * The rate from the decoder's output format when one arrived, else the track's stated rate;
     * save converts frames to microseconds with it.
     */
    private final int sampleRate;
    /**
     * The array grows by doubling, so it may be longer than numFrames; only the first numFrames
     * entries hold gains, and getFrameGains returns the whole array.
     */
    private final int[] frameGains;
    private final int numFrames;

    private SoundFile(String path, String extension, int sampleRate, int[] frameGains, int numFrames) {
        this.path = path;
        this.extension = extension;
        this.sampleRate = sampleRate;
        this.frameGains = frameGains;
        this.numFrames = numFrames;
    }

    /**
     * The file extensions (without the dot) whose clips can be saved.
     */
    public static boolean isSupported(String extension) {
        // Null becomes an empty string, which matches no entry, so it yields false; Locale.ROOT
        // keeps lower-casing free of locale-specific letter rules.
        String ext = extension == null ? "" : extension.toLowerCase(Locale.ROOT);
        return "mp3".equals(ext) || "m4a".equals(ext) || "mp4".equals(ext) || "3gp".equals(ext) || "wav".equals(ext);
    }

    /**
     * Decodes the song, or returns null when it cannot be read or decoded.
     */
    public static SoundFile create(Music music) {
        String path = music.getPath();
        // Lower-cased here so the plain equals checks in save and getFileType match names like
        // "MP3".
        String extension = FileUtil.getExtension(path, false).toLowerCase(Locale.ROOT);
        if (!isSupported(extension)) {
            return null;
        }
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(path);
            int track = selectAudioTrack(extractor);
            if (track < 0) {
                return null;
            }
            MediaFormat format = extractor.getTrackFormat(track);
            int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            // Starts at 1024 entries and doubles whenever it fills up.
            int[] gains = new int[1024];
            int numFrames = 0;
            int frameSamples = 0;
            int framePeak = 0;
            // Set only by an output format change; until one arrives, buffers are read as 16-bit
            // samples.
            boolean floatPcm = false;
            boolean inputDone = false;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Feeding and draining share one loop: each pass queues at most one input buffer and
            // takes at most one output buffer, waiting up to 10 ms for each. The loop ends only
            // when an output buffer flagged end of stream comes out.
            while (true) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        ByteBuffer buffer = getInputBuffer(codec, in);
                        int size = extractor.readSampleData(buffer, 0);
                        // A negative size means the extractor has no samples left; one empty
                        // end-of-stream buffer is queued, and inputDone stops any further input.
                        if (size < 0) {
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int out = codec.dequeueOutputBuffer(info, 10000);
                // Other negative results, such as a try-again timeout, match neither branch, and
                // the loop simply runs again.
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outFormat = codec.getOutputFormat();
                    // The decoder may output another rate than the file states (e.g. HE-AAC).
                    sampleRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    channels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    // Encoding value 4 is taken as float samples. The key is read only on API 24
                    // and up; otherwise 16-bit signed samples are assumed.
                    floatPcm = Build.VERSION.SDK_INT >= 24 && outFormat.containsKey(MediaFormat.KEY_PCM_ENCODING)
                            && outFormat.getInteger(MediaFormat.KEY_PCM_ENCODING) == 4;
                } else if (out >= 0) {
                    ByteBuffer buffer = getOutputBuffer(codec, out);
                    // Limits the view to the bytes the decoder filled, read as little-endian PCM.
                    buffer.position(info.offset);
                    buffer.limit(info.offset + info.size);
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    int bytesPerSample = floatPcm ? 4 : 2;
                    // Counts samples per channel: for example, 4096 bytes of 16-bit stereo give
                    // 4096 / 2 / 2 = 1024 samples, exactly one frame. Math.max avoids dividing by
                    // zero channels.
                    int sampleCount = info.size / bytesPerSample / Math.max(1, channels);
                    for (int i = 0; i < sampleCount; i++) {
                        int peak = 0;
                        for (int c = 0; c < channels; c++) {
                            // Float samples are scaled to the 16-bit range, so 0.5 becomes 16383
                            // after truncation. The channel peak is the largest absolute value
                            // across channels.
                            int value = floatPcm ? (int) (buffer.getFloat() * 32767f) : buffer.getShort();
                            peak = Math.max(peak, Math.abs(value));
                        }
                        framePeak = Math.max(framePeak, peak);
                        // frameSamples and framePeak carry over between output buffers, so one
                        // frame may span two decoder buffers.
                        if (++frameSamples == SAMPLES_PER_FRAME) {
                            if (numFrames == gains.length) {
                                gains = Arrays.copyOf(gains, gains.length * 2);
                            }
                            // The cap keeps gains within 0 to 32767, because abs(-32768) is 32768
                            // and float samples beyond ±1 scale past the short range.
                            gains[numFrames++] = Math.min(32767, framePeak);
                            frameSamples = 0;
                            framePeak = 0;
                        }
                    }
                    codec.releaseOutputBuffer(out, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
            // Samples left over after the last full frame form a shorter final frame: 2500 samples
            // give frames of 1024, 1024 and 452.
            if (frameSamples > 0) {
                if (numFrames == gains.length) {
                    // Grows by just one entry, since only this last frame is still to come.
                    gains = Arrays.copyOf(gains, gains.length + 1);
                }
                gains[numFrames++] = Math.min(32767, framePeak);
            }
            // A stream that decoded no samples is treated like a read failure.
            if (numFrames == 0) {
                return null;
            }
            return new SoundFile(path, extension, sampleRate, gains, numFrames);
        } catch (Exception e) {
            // Every failure while opening, reading the track's rate or channel keys, or decoding
            // is logged and turned into a null result.
            AppLog.error("SoundFile", e);
            return null;
        } finally {
            // stop throws when configure failed before start; that is swallowed so release still
            // runs. The extractor is released on every path, including the early null returns.
            if (codec != null) {
                try {
                    codec.stop();
                } catch (Exception ignored) {
                    // the codec failed before it started
                }
                codec.release();
            }
            extractor.release();
        }
    }

    /**
     * Selects the first track whose MIME type starts with "audio/", so later reads come from it.
     * It returns -1 when there is none, which create turns into null and openAt into an
     * IOException.
     */
    private static int selectAudioTrack(MediaExtractor extractor) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("audio/")) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    @SuppressWarnings("deprecation")
    private static ByteBuffer getInputBuffer(MediaCodec codec, int index) {
        // API 21 added per-index buffer getters; older levels index into the deprecated buffer
        // arrays.
        return Build.VERSION.SDK_INT >= 21 ? codec.getInputBuffer(index) : codec.getInputBuffers()[index];
    }

    @SuppressWarnings("deprecation")
    private static ByteBuffer getOutputBuffer(MediaCodec codec, int index) {
        return Build.VERSION.SDK_INT >= 21 ? codec.getOutputBuffer(index) : codec.getOutputBuffers()[index];
    }

    public int getNumFrames() {
        return numFrames;
    }

    /**
     * The loudest sample of each frame, 0 to 32767.
     */
    public int[] getFrameGains() {
        return frameGains;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    /**
     * The MIME type of the song's file, which a clip keeps.
     */
    public String getFileType() {
        // Only supported extensions reach here, since create rejects the rest; m4a and mp4 both
        // fall to the default.
        switch (extension) {
            case "mp3":
                return "audio/mpeg";
            case "3gp":
                return "audio/3gpp";
            case "wav":
                return "audio/x-wav";
            default:
                return "audio/mp4";
        }
    }

    /**
     * Writes the frames from startFrame on to the target. Returns whether all went well; the target
     * removes what was written otherwise.
     */
    public boolean save(OutputTarget target, int startFrame, int numFrames) throws IOException {
        // For example, startFrame 10 at 44100 Hz gives 10 * 1024 * 1000000 / 44100 = 232199 µs
        // after truncation. The long cast comes first because 10 * 1024 * 1000000 already exceeds
        // the int range.
        long startUs = (long) startFrame * SAMPLES_PER_FRAME * 1000000L / sampleRate;
        long endUs = (long) (startFrame + numFrames) * SAMPLES_PER_FRAME * 1000000L / sampleRate;
        // When there is no stream, nothing is written and finishStream is not called.
        OutputStream stream = target.openStream();
        if (stream == null) {
            return false;
        }
        boolean succeeded = false;
        try {
            if ("mp3".equals(extension)) {
                copySamples(stream, startUs, endUs);
            } else if ("wav".equals(extension)) {
                writeWav(stream, startUs, endUs);
            } else {
                remux(stream, startUs, endUs);
            }
            succeeded = true;
        } finally {
            // finishStream gets the stream even when a writer throws; succeeded stays false then,
            // and the exception still propagates.
            target.finishStream(stream, succeeded);
        }
        return succeeded;
    }

    private MediaExtractor openAt(long startUs) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(path);
        if (selectAudioTrack(extractor) < 0) {
            extractor.release();
            throw new IOException("No audio in " + path);
        }
        // The seek lands on the sync sample at or before startUs, so reading begins no later than
        // the start; each writer decides whether samples before startUs are kept.
        extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        return extractor;
    }

    /**
     * MP3 frames carry their own headers, so the frames of the range are written one after another.
     */
    private void copySamples(OutputStream stream, long startUs, long endUs) throws IOException {
        MediaExtractor extractor = openAt(startUs);
        try {
            copyRange(extractor, stream, startUs, endUs);
        } finally {
            extractor.release();
        }
    }

    /**
     * Writes the samples from startUs up to endUs, read from the extractor's position, one after another.
     */
    private static void copyRange(MediaExtractor extractor, OutputStream out, long startUs, long endUs) throws IOException {
        // One buffer and one byte array of the same size are reused for every sample of the range.
        ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
        byte[] bytes = new byte[buffer.capacity()];
        int size;
        while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
            long time = extractor.getSampleTime();
            // Samples of the track come in time order, so the first one at or past endUs ends the
            // copy; the end is exclusive.
            if (time >= endUs) {
                break;
            }
            // Samples the seek landed on before startUs are read and skipped.
            if (time >= startUs) {
                buffer.get(bytes, 0, size);
                out.write(bytes, 0, size);
            }
            // Resets the buffer for the next read whether or not this sample was written.
            buffer.clear();
            extractor.advance();
        }
    }

    /**
     * WAV data is plain PCM: the range's samples go under a new header that states their length.
     */
    private void writeWav(OutputStream stream, long startUs, long endUs) throws IOException {
        MediaExtractor extractor = openAt(startUs);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int channels;
        int bits = 16;
        try {
            // getSampleTrackIndex is -1 once the extractor is at end of stream, such as when the
            // start lies past the end; track 0 is used then.
            MediaFormat format = extractor.getTrackFormat(extractor.getSampleTrackIndex() < 0 ? 0 : extractor.getSampleTrackIndex());
            channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            if (Build.VERSION.SDK_INT >= 24 && format.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
                int encoding = format.getInteger(MediaFormat.KEY_PCM_ENCODING);
                // Encoding 3 is written as 8-bit and 4 as 32-bit; anything else, or no key, means
                // 16-bit.
                bits = encoding == 3 ? 8 : (encoding == 4 ? 32 : 16);
            }
            copyRange(extractor, data, startUs, endUs);
        } finally {
            extractor.release();
        }
        // The whole range is buffered in memory first because the header must state the data
        // length. For 44100 Hz 16-bit stereo, byteRate is 176400 and the block align is 4.
        int byteRate = sampleRate * channels * bits / 8;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is 36 + data because 36 header bytes follow the first 8. The format tag is
        // 3 for 32-bit samples and 1 otherwise.
        header.put(new byte[]{'R', 'I', 'F', 'F'}).putInt(36 + data.size())
                .put(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '}).putInt(16)
                .putShort((short) (bits == 32 ? 3 : 1)).putShort((short) channels).putInt(sampleRate).putInt(byteRate)
                .putShort((short) (channels * bits / 8)).putShort((short) bits)
                .put(new byte[]{'d', 'a', 't', 'a'}).putInt(data.size());
        stream.write(header.array());
        data.writeTo(stream);
    }

    /**
     * MP4 and 3GPP audio is muxed into a new container of the same kind in the cache folder, which
     * is then copied to the stream.
     */
    private void remux(OutputStream stream, long startUs, long endUs) throws IOException {
        // MediaMuxer writes to a file path, so the clip is built in a cache file and copied to the
        // stream afterwards.
        File temp = File.createTempFile("clip", "." + extension, AppContext.getInstance().getContext().getCacheDir());
        MediaExtractor extractor = null;
        MediaMuxer muxer = null;
        boolean muxed = false;
        try {
            extractor = openAt(startUs);
            // The 3GPP output format is used only on API 26 and up; below that, 3gp clips are
            // written in an MPEG-4 container.
            int outputFormat = "3gp".equals(extension) && Build.VERSION.SDK_INT >= 26
                    ? MediaMuxer.OutputFormat.MUXER_OUTPUT_3GPP : MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4;
            muxer = new MediaMuxer(temp.getPath(), outputFormat);
            MediaFormat format = extractor.getTrackFormat(extractor.getSampleTrackIndex() < 0 ? 0 : extractor.getSampleTrackIndex());
            int track = muxer.addTrack(format);
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Unlike copyRange, this loop keeps the samples from the sync point before startUs.
            // firstUs is the time of the first sample written.
            long firstUs = -1;
            int size;
            while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                long time = extractor.getSampleTime();
                if (time >= endUs) {
                    break;
                }
                if (firstUs < 0) {
                    firstUs = time;
                }
                info.offset = 0;
                info.size = size;
                // Times are rebased so the clip starts at zero: with a first sample at 230000 µs,
                // one at 253220 µs gets 23220.
                info.presentationTimeUs = time - firstUs;
                // The extractor's sync flag becomes the muxer's key-frame flag.
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(track, buffer, info);
                buffer.clear();
                extractor.advance();
            }
            // stop finishes the container file; muxed becomes true only after it returns.
            muxer.stop();
            muxed = true;
        } finally {
            if (muxer != null) {
                muxer.release();
            }
            if (extractor != null) {
                extractor.release();
            }
            // On failure the temp file is deleted before the exception propagates; on success it
            // is kept for the copy below.
            if (!muxed) {
                temp.delete();
            }
        }
        try (InputStream in = new FileInputStream(temp)) {
            byte[] bytes = new byte[64 * 1024];
            int read;
            while ((read = in.read(bytes)) != -1) {
                stream.write(bytes, 0, read);
            }
        } finally {
            // Deleted after the copy whether or not writing to the stream succeeded.
            temp.delete();
        }
    }
}
