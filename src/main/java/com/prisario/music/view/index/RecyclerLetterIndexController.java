/*
 * Builds a letter index for a RecyclerView from the list's display strings and keeps a
 * RecyclerIndexBar in step with scrolling, both ways. The set*Index methods choose the strings for
 * lyrics, music sets or songs, or disable the bar, and then call setIndexStrings. That method
 * fills letterPositions, which maps each indexed letter to the first data position that carries
 * it. Scrolling looks up the letter for the first visible item and marks it on the bar. Touching a
 * letter on the bar looks up that letter's position, scrolls there and shows it in the overlay. An
 * optional PositionConverter translates between adapter and data positions in both directions.
 */
package com.prisario.music.view.index;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.MusicPreferences;
import app.util.MusicSetUtil;

import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;


import java.util.ArrayList;
import java.util.List;

import common.ListUtils;
import app.common.StringUtil;

public class RecyclerLetterIndexController extends RecyclerView.OnScrollListener implements RecyclerIndexBar.OnLetterChangedListener, View.OnTouchListener {
    private final RecyclerIndexBar indexBar;
    private final RecyclerView recyclerView;
    private PositionConverter positionConverter;
    private final LetterOverlay letterOverlay;
    /**
     * Ordered by ascending position and rebuilt on every setIndexStrings call; letterAt and
     * positionOf both read it.
     */
    private final List<LetterPosition> letterPositions = new ArrayList<>();

    public RecyclerLetterIndexController(RecyclerView recyclerView, RecyclerIndexBar indexBar) {
        this.recyclerView = recyclerView;
        this.indexBar = indexBar;
        indexBar.setTextSize(12);
        indexBar.setEnabled(false);
        Context context = recyclerView.getContext();
        // The view's context is cast to Activity, so the RecyclerView must live in an Activity
        // context.
        letterOverlay = new LetterOverlay((Activity) context);
        recyclerView.addOnScrollListener(this);
        indexBar.setOnLetterChangedListener(this);
        indexBar.setOnTouchListener(this);
    }

    private List<String> buildLetters(List<String> stringList) {
        List<String> indexes = new ArrayList<>();
        letterPositions.clear();
        // "#" points at the first entry of the trailing run of non-letter names
        LetterPosition position = new LetterPosition("#", -1);
        for (int i = 0, size = stringList.size(); i < size; i++) {
            String name = stringList.get(i);
            // Placeholder entries keep their slot in the position numbering but never start a
            // letter group.
            if ("LETTER_GIFT".equals(name)) continue;
            String firstLetter = letterOf(name);
            if ("#".equals(firstLetter)) {
                if (position.position == -1) {
                    position.position = i;
                }
            } else {
                // A letter ends the current non-letter run, so a later run has to start again from
                // its own first entry.
                position.position = -1;
                if (!indexes.contains(firstLetter)) {
                    letterPositions.add(new LetterPosition(firstLetter, i));
                    indexes.add(firstLetter);
                }
            }
        }
        if (position.position != -1) {
            letterPositions.add(position);
            indexes.add("#");
        }
        return indexes;
    }

    private List<String> buildSortedLetters(List<String> stringList) {
        List<String> indexes = new ArrayList<>();
        letterPositions.clear();
        for (int i = 0, size = stringList.size(); i < size; i++) {
            if (stringList.get(i) == "LETTER_GIFT")
                continue;
            String firstLetter = letterOf(stringList.get(i));
            if ("#".equals(firstLetter)) {
                // "#" is only indexed when non-letter names come before any letter
                if (!indexes.isEmpty()) {
                    continue;
                }
                letterPositions.add(new LetterPosition(firstLetter, i));
            } else {
                if (indexes.contains(firstLetter)) {
                    continue;
                }
                letterPositions.add(new LetterPosition(firstLetter, i));
            }
            indexes.add(firstLetter);
        }
        return indexes;
    }

    /**
     * Only ASCII letters count. Lower case is folded by subtracting 32, so 'b' (98) becomes 'B'
     * (66). Null, empty or any other first character gives "#".
     */
    private String letterOf(String name) {
        if (!TextUtils.isEmpty(name)) {
            int code = name.charAt(0);
            if (code >= 65 && code <= 90) {
                return String.valueOf((char) code);
            }
            if (code >= 97 && code <= 122) {
                code -= 32;
                return String.valueOf((char) code);
            }
        }
        return "#";
    }

    private String letterAt(int position) {
        if (positionConverter != null)
            position = positionConverter.getDataPosition(position);
        LetterPosition before = null;
        for (LetterPosition next : letterPositions) {
            if (position < next.position) {
                return before == null ? next.letter : before.letter;
            }
            before = next;
        }
        return before != null ? before.letter : "#";
    }

    /**
     * A letter that has no entry falls back to data position 0. The result is turned back into an
     * adapter position when a converter is set.
     */
    private int positionOf(String letter) {
        int position = 0;
        for (LetterPosition next : letterPositions) {
            if (next.letter.equals(letter)) {
                position = next.position;
                break;
            }
        }
        if (positionConverter != null)
            position = positionConverter.getItemPosition(position);
        return position;
    }

    @Override
    public void onLetterChanged(String letter, boolean touched) {
        // Only user touches on an enabled bar scroll the list, so programmatic letter changes made
        // from onScrolled do not feed back into a scroll.
        if (indexBar.isEnabled() && touched && letter != null) {
            letterOverlay.setLetter(letter);
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager)
                    recyclerView.getLayoutManager();
            // Offset 0 puts the letter's first item at the top. This needs a LinearLayoutManager,
            // because the cast fails otherwise.
            linearLayoutManager.scrollToPositionWithOffset(positionOf(letter), 0);
        }
    }

    public void hideLetterOverlay() {
        letterOverlay.hide();
    }

    public void setIndexEnabled(boolean enabled) {
        indexBar.setEnabled(enabled);
    }

    public void setIndexStrings(List<String> stringList, boolean sorted) {
        List<String> indexes = sorted ? buildSortedLetters(stringList) : buildLetters(stringList);
        // The bar never gets an empty list; an empty input still shows a single "#".
        if (indexes.isEmpty())
            indexes.add("#");
        indexBar.setIndexStrings(indexes);
        // Recomputes the current letter for the present scroll position right away instead of
        // waiting for the next scroll.
        onScrolled(recyclerView, 0, 0);
    }

    /**
     * An empty list still enables the bar, and it ends up showing only "#".
     */
    public void setLyricIndex(List<LyricFile> lyricList) {
        if (lyricList == null) {
            setIndexEnabled(false);
            return;
        }
        List<String> stringList = new ArrayList<>(lyricList.size());
        for (LyricFile lrc : lyricList)
            stringList.add(lrc.getName());
        setIndexEnabled(true);
        setIndexStrings(stringList, false);
    }

    /**
     * Only categories -5, -4, -6 and -8 can be indexed, and the first three also need their sort
     * style to match. -8 never reads a reverse flag. The reverse flag is passed as the sorted
     * argument, so a reversed order selects buildSortedLetters.
     */
    public void setMusicSetIndex(int category, List<MusicSet> musicSetList) {
        if (ListUtils.size(musicSetList) == 0) {
            setIndexEnabled(false);
            return;
        }
        boolean reverse = false;
        boolean available = false;
        if (category == -5) {
            reverse = MusicPreferences.getInstance().isAlbumSortReverse();
            available = "album".equals(MusicPreferences.getInstance().getAlbumSortStyle());
        } else if (category == -4) {
            reverse = MusicPreferences.getInstance().isArtistSortReverse();
            available = "artist".equals(MusicPreferences.getInstance().getArtistSortStyle());
        } else if (category == -6) {
            reverse = MusicPreferences.getInstance().isFolderSortReverse();
            available = "name".equals(MusicPreferences.getInstance().getFolderSortStyle());
        } else if (category == -8) {
            available = true;
        }
        if (!available) {
            setIndexEnabled(false);
            return;
        }
        List<String> names = new ArrayList<>(musicSetList.size());
        for (MusicSet musicSet : musicSetList) {
            // Category -6 indexes by the display name from MusicSetUtil rather than the raw set
            // name.
            names.add(category == -6 ? MusicSetUtil.getSetDisplayName(musicSet) : musicSet.getName());
        }
        setIndexEnabled(true);
        setIndexStrings(names, reverse);
    }

    public void setMusicListIndex(MusicSet set, List<Music> musicList) {
        boolean available = set.getId() == -1 || set.getId() == -5
                || set.getId() == -4 || set.getId() == -6 || set.getId() == -8;
        if (!available || ListUtils.size(musicList) <= 0) {
            setIndexEnabled(false);
            return;
        }
        boolean reverse = MusicPreferences.getInstance().isSortReverse(set.getId());
        String style = MusicPreferences.getInstance().getSortStyle(set.getId());
        List<String> names = new ArrayList<>(musicList.size());
        if ("title".equals(style)) {
            for (Music music : musicList) {
                // Songs with id -5 become the "LETTER_GIFT" placeholder, so their rows keep their
                // positions but get no letter.
                if (music.getId() != -5) {
                    names.add(music.getTitle());
                } else {
                    names.add("LETTER_GIFT");
                }
            }
        } else if ("album".equals(style)) {
            for (Music music : musicList) {
                if (music.getId() != -5) {
                    names.add(music.getAlbum());
                } else {
                    names.add("LETTER_GIFT");
                }
            }
        } else if ("artist".equals(style)) {
            for (Music music : musicList) {
                if (music.getId() != -5) {
                    names.add(music.getArtist());
                } else {
                    names.add("LETTER_GIFT");
                }
            }
        } else {
            setIndexEnabled(false);
            return;
        }
        setIndexEnabled(true);
        setIndexStrings(names, reverse);
    }

    public void setPositionConverter(PositionConverter listener) {
        positionConverter = listener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // The bar is only visible while the list moves and hides again once scrolling goes idle; a
        // disabled bar is kept GONE.
        if (indexBar.isEnabled()) {
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                indexBar.show();
            } else {
                indexBar.hide();
            }
        } else {
            indexBar.setVisibility(View.GONE);
        }
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (indexBar.isEnabled() && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            // On an empty list findFirstVisibleItemPosition returns -1. Without a converter,
            // letterAt maps that to the first entry's letter.
            int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            String letter = letterAt(firstVisibleItemPosition);
            indexBar.setCurrentLetter(letter);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                letterOverlay.hide();
                break;
            case MotionEvent.ACTION_DOWN:
                letterOverlay.setLetter(indexBar.getCurrentLetter());
                letterOverlay.show();
                break;
        }
        // Returning false leaves the event unconsumed, so the index bar still handles the touch
        // itself and reports letters through onLetterChanged.
        return false;
    }

    /**
     * Equality and hash use only the letter and ignore the position. The position stays mutable so
     * buildLetters can move the "#" entry while scanning.
     */
    private class LetterPosition {

        String letter;
        int position;

        public LetterPosition(String letter, int position) {
            this.letter = letter;
            this.position = position;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || LetterPosition.class != o.getClass()) {
                return false;
            } else {
                LetterPosition position = (LetterPosition) o;
                return StringUtil.isEqual(this.letter, position.letter);
            }
        }

        @Override
        public int hashCode() {
            return this.letter != null ? this.letter.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "LetterPosition{" +
                    "letter='" + letter + '\'' +
                    ", position=" + position +
                    '}';
        }
    }

}
