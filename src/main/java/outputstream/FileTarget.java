/*
 * Writes a Music item's content to the file at its path, creating the file before opening it. On
 * success the track's size is refreshed from the file length and the media store is updated. On
 * failure the partly written file is deleted.
 */
package outputstream;

import com.prisario.music.entity.Music;

import music.controller.MusicUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import common.AppContext;
import util.CloseUtils;
import common.FileUtil;

/**
 * An {@link OutputTarget} that writes to a file, and handles
 * updating {@link Music#getSize()} with the length of the file written.
 */
public class FileTarget implements OutputTarget {

    private Music music;

    public FileTarget(Music music) {
        this.music = music;
    }

    @Override
    public OutputStream openStream() throws FileNotFoundException {
        FileUtil.createFile(music.getPath(), true);
        return new FileOutputStream(music.getPath());
    }

    @Override
    public void finishStream(OutputStream stream, boolean succeeded) {
        // Closed first so the length read below reflects everything written.
        CloseUtils.close(stream);
        if (!succeeded) {
            FileUtil.delete(new File(music.getPath()));
        } else {
            music.setSize(new File(music.getPath()).length());
            MusicUtils.updateMediaStore(AppContext.getInstance().getContext(), music);
        }
    }

}
