package main;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.database.BackgroundTasks;
import app.database.PlaylistDatabase;
import app.duplicate.DuplicateGroup;
import app.main.MusicSelector;

/**
 * Finds songs whose files are copies of each other and holds which of them are selected. Songs of
 * equal size and duration are candidates; their files are compared by an MD5 digest of the
 * content. The scan runs once per view model, off the main thread, and reports each song it looks
 * at.
 */
public class DuplicatedFinderViewModel extends ViewModel implements MusicSelector {

    /**
     * The scan's progress, or its result once scanning is false.
     */
    public static class ScanState {
        public boolean scanning;
        /**
         * Index of the song being looked at, of total.
         */
        public int progress;
        public int total;
        public Music music;
        public List<DuplicateGroup> result;
    }

    private final MutableLiveData<ScanState> scanData = new MutableLiveData<>();
    private final MutableLiveData<Set<Music>> selectedData = new MutableLiveData<>();
    private final Set<Music> selected = new LinkedHashSet<>();
    private volatile List<DuplicateGroup> groups = new ArrayList<>();
    private boolean started;
    private volatile int generation;

    public DuplicatedFinderViewModel() {
        selectedData.setValue(new LinkedHashSet<Music>());
    }

    public LiveData<ScanState> getScanData() {
        return scanData;
    }

    public LiveData<Set<Music>> getSelectedData() {
        return selectedData;
    }

    public boolean isStarted() {
        return started;
    }

    public void startScan() {
        started = true;
        final int scan = ++generation;
        ScanState state = new ScanState();
        state.scanning = true;
        scanData.setValue(state);
        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                scan(scan);
            }
        });
    }

    /**
     * Drops the selection and the result, then scans again.
     */
    public void rescan() {
        selected.clear();
        groups = new ArrayList<>();
        selectedData.setValue(new LinkedHashSet<>(selected));
        startScan();
    }

    private void scan(int scan) {
        List<Music> musics = PlaylistDatabase.getInstance().getMusics(new MusicSet(-1));
        Map<String, Integer> candidates = new HashMap<>();
        for (Music music : musics) {
            String key = music.getSize() + "/" + music.getDuration();
            Integer count = candidates.get(key);
            candidates.put(key, count == null ? 1 : count + 1);
        }
        Map<String, List<Music>> copies = new LinkedHashMap<>();
        for (int i = 0; i < musics.size(); i++) {
            if (scan != generation) {
                return;
            }
            Music music = musics.get(i);
            ScanState state = new ScanState();
            state.scanning = true;
            state.progress = i;
            state.total = musics.size();
            state.music = music;
            scanData.postValue(state);
            String key = music.getSize() + "/" + music.getDuration();
            if (music.getSize() <= 0 || candidates.get(key) < 2) {
                continue;
            }
            String digest = digest(music.getPath());
            if (digest == null) {
                continue;
            }
            List<Music> list = copies.get(key + "/" + digest);
            if (list == null) {
                list = new ArrayList<>();
                copies.put(key + "/" + digest, list);
            }
            list.add(music);
        }
        final List<DuplicateGroup> result = new ArrayList<>();
        for (List<Music> list : copies.values()) {
            if (list.size() > 1) {
                result.add(new DuplicateGroup(list));
            }
        }
        if (scan != generation) {
            return;
        }
        groups = result;
        ScanState state = new ScanState();
        state.total = musics.size();
        state.progress = musics.size();
        state.result = result;
        scanData.postValue(state);
    }

    /**
     * Hex MD5 of the file's content, or null when it cannot be read.
     */
    private static String digest(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                md5.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * The copies: every song of a group but the first, which is kept.
     */
    private Set<Music> getCopies() {
        Set<Music> copies = new LinkedHashSet<>();
        for (DuplicateGroup group : groups) {
            for (int i = 1; i < group.getChildCount(); i++) {
                copies.add(group.getChild(i));
            }
        }
        return copies;
    }

    /**
     * True when every copy is selected (and there is one).
     */
    public boolean isAllSelected() {
        Set<Music> copies = getCopies();
        return !copies.isEmpty() && selected.containsAll(copies);
    }

    /**
     * Selects every copy, or clears the selection when they all are selected already.
     */
    public void toggleSelectAll() {
        if (isAllSelected()) {
            selected.clear();
        } else {
            selected.clear();
            selected.addAll(getCopies());
        }
        selectedData.setValue(new LinkedHashSet<>(selected));
    }

    @Override
    public boolean isSelected(Music music) {
        return selected.contains(music);
    }

    @Override
    public void setSelected(Music music, boolean select) {
        if (select) {
            selected.add(music);
        } else {
            selected.remove(music);
        }
        selectedData.setValue(new LinkedHashSet<>(selected));
    }

    @Override
    protected void onCleared() {
        // A running scan sees the new generation and stops.
        generation++;
        super.onCleared();
    }
}
