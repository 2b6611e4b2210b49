package app.database;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.prisario.music.entity.Music;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import common.AppLog;
import common.MainThreadExecutor;
import music.controller.AudioController;

/**
 * Reads the bitrate and sample rate of songs from their files and stores them. A value that can't
 * be read is stored as 0, so the file is not read again.
 */
public class MusicAnalyzer {

    private static final MusicAnalyzer INSTANCE = new MusicAnalyzer();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final AtomicBoolean running = new AtomicBoolean();

    private MusicAnalyzer() {
    }

    public static MusicAnalyzer getInstance() {
        return INSTANCE;
    }

    /**
     * Reads one song's file and stores the result. Blocks; returns {bitrate, sampleRate}.
     */
    public int[] analyze(Music music) {
        int bitrate = 0;
        int sampleRate = 0;
        String path = music.getPath();
        if (path != null) {
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(path);
                for (int i = 0; i < extractor.getTrackCount(); i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    if (mime != null && mime.startsWith("audio/")) {
                        if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        }
                        if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                            bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                AppLog.logError("MusicAnalyzer", e);
            } finally {
                extractor.release();
            }
            if (bitrate <= 0) {
                bitrate = readBitrate(path);
            }
        }
        // Without a stated bitrate the average follows from size and length.
        if (bitrate <= 0 && music.getSize() > 0 && music.getDuration() > 0) {
            bitrate = (int) (music.getSize() * 8000L / music.getDuration());
        }
        bitrate = Math.max(bitrate, 0);
        if (music.getId() > 0) {
            PlaylistDatabase.getInstance().updateBitrate(music.getId(), bitrate, sampleRate);
        }
        return new int[]{bitrate, sampleRate};
    }

    /**
     * Reads, on a thread of its own, every song of the library that was not read yet, or every
     * song when all is true; the lists reload afterwards. A run already going is not started
     * again.
     */
    public void analyze(final boolean all) {
        if (!running.compareAndSet(false, true)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Music> musics = PlaylistDatabase.getInstance().getMusicsInSet(-16);
                    for (Music music : musics) {
                        if (all || music.getBitrate() == -1 || music.getSampleRate() == -1) {
                            analyze(music);
                        }
                    }
                } finally {
                    running.set(false);
                }
                MainThreadExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        AudioController.getInstance().notifyPlaylistChanged();
                    }
                });
            }
        });
    }

    private static int readBitrate(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
