/*
 * Shows a playlist's songs in a RecyclerView with checkable rows and a case-insensitive title
 * filter. When selectable is true, rows can also be reordered by dragging a handle. The full list
 * comes from setMusics, and applyFilter derives filtered from it; adapter positions index
 * filtered. selected holds the chosen songs across filter changes, and every change to it that
 * goes through the adapter reports the new size to the ItemSelectListener. Each drag swap updates
 * both lists at once, then schedules a delayed task that writes a snapshot of the order to
 * PlaylistDatabase on a background thread and refreshes MusicListFragment listeners on the main
 * thread.
 */
package app.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import listener.MusicListener;
import common.ListUtils;
import common.MainThreadExecutor;
import util.ViewUtil;
import app.database.BackgroundTasks;
import app.database.PlaylistDatabase;
import app.fragment.MusicListFragment;
import debug.DebugLog;
import app.music.image.MusicImageLoader;
import skin.SkinManager;
import app.drag.DragCallback;
import app.drag.DragStateListener;
import app.drag.ItemMoveListener;
import app.util.AppUtils;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import media.plus.music.musicplayer.R;

import music.controller.MusicUtils;
import music.controller.AudioController;
import music.controller.QualityLogoSetting;

/**
 * 播放列表音乐编辑
 * selectable=false 音乐选择
 * selectable=true 同音乐选择，并可通过拖动手柄调整顺序
 */
public class MusicEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveListener {
    /*过滤后的列表*/
    private final List<Music> filtered;
    /**
     * The theme color is read once, at construction, and used to highlight filter matches in
     * titles and artists.
     */
    private final int highlightStyle;
    private final RecyclerView recyclerView;
    /**
     * A LinkedHashSet ignores duplicate adds and keeps the order in which songs were selected.
     */
    private final Set<Music> selected;
    private final boolean selectable;
    private LayoutInflater inflater;
    /**
     * 选择监听
     */
    private ItemSelectListener selectionListener;
    private MusicSet musicSet;
    /**
     * Null until setMusics is called. While it is null, applyFilter leaves filtered empty, so no
     * rows appear.
     */
    private List<Music> musics;
    /**
     * Besides filtering, this drives match highlighting in bind, and while it is non-empty it
     * blocks drag starts in onTouch.
     */
    private String filterText;
    /**
     * Created only when selectable is true. It is used only from onTouch, which is registered only
     * in that case.
     */
    private ItemTouchHelper touchHelper;

    public MusicEditAdapter(RecyclerView recyclerView, LayoutInflater inflater, MusicSet musicSet, boolean selectable) {
        this.recyclerView = recyclerView;
        this.inflater = inflater;
        this.musicSet = musicSet;
        this.selectable = selectable;
        selected = new LinkedHashSet<>();
        filtered = new ArrayList<>();
        highlightStyle = SkinManager.getInstance().getCurrentSkin().getThemeColor();

        if (selectable) {
            DragCallback dragCallback = new DragCallback(null);
            // With long-press dragging turned off, a drag can start only from the handle in
            // onTouch.
            dragCallback.setLongPressDragEnabled(false);
            touchHelper = new ItemTouchHelper(dragCallback);
            touchHelper.attachToRecyclerView(recyclerView);
        }
    }

    /**
     * setMusics uses this to drop selected songs that the new list lacks; the contains check
     * follows Music equality.
     */
    private boolean isNotListed(Music music) {
        return !musics.contains(music);
    }

    /**
     * 1.先更新List（主线程）
     * 2.写入数据库
     * <p>
     * 由于1500ms内拖动的音乐变化挺多，不可能每次拖动都写入数据。
     * <p>
     */

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Positions index musics and filtered alike. onTouch starts a drag only when there is no
        // filter text, so the two lists line up during a drag.
        if (ListUtils.isInvalidIndex(musics, fromPosition) || ListUtils.isInvalidIndex(musics, toPosition)) {
            // Moves with a position outside musics are ignored, so neither list is touched.
            return;
        }
        // Swapping the same indices in both lists keeps filtered and musics identical while the
        // drag runs.
        Collections.swap(musics, fromPosition, toPosition);
        Collections.swap(filtered, fromPosition, toPosition);
        // 防抖处理
        DebugLog.postDelayed("updateMusicSort" + hashCode(), new Runnable() {
            @Override
            public void run() {
                // 异步处理
                List<Music> copy = new ArrayList<>(musics);
                // The snapshot taken just above is what the background thread writes, so later
                // swaps on the main thread cannot change the list while it is being saved.
                BackgroundTasks.execute(new Runnable() {
                    @Override
                    public void run() {
                        // 更新数据库
                        PlaylistDatabase.getInstance().updateMusicOrder(copy, musicSet.getId());
                        // 通知刷新 MusicListFragment
                        MainThreadExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // This runs back on the main thread. Only listeners that are
                                // MusicListFragment instances are told to refresh.
                                for (MusicListener listener : AudioController.getInstance().getListeners()) {
                                    if (listener instanceof MusicListFragment) {
                                        listener.refresh();
                                    }
                                }

                            }
                        });
                    }
                });
            }
        }, 1500L);
    }

    @Override
    public int getItemCount() {
        // Positions run over the filtered list, so the row count drops while a filter hides songs.
        return filtered.size();
    }

    /**
     * Adding a song that is already selected leaves the size unchanged, but the grid still rebinds
     * and the listener is still notified.
     */
    public void addSelected(Music music) {
        selected.add(music);
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onItemSelected(selected.size());
        }
    }

    /**
     * 根据筛选文本应用筛选逻辑，更新过滤后的音乐列表。
     * 如果筛选文本为空，则显示所有音乐；否则，根据音乐标题包含筛选文本的条件进行筛选。
     *
     * @param filtering 用户输入的筛选文本，筛选逻辑中不区分大小写。
     */
    public void applyFilter(String filtering) {
        // 清空已过滤的音乐列表
        filtered.clear();
        // filtered has just been cleared, so with no music list the result is an empty view.
        if (musics == null) {
            return;
        }
        // 如果筛选文本为空，则所有音乐都通过筛选
        if (TextUtils.isEmpty(filtering)) {
            filtered.addAll(musics);
        } else {
            // 将筛选文本转换为小写以进行不区分大小写的比较
            String lower = filtering.toLowerCase();
            // 遍历所有音乐，检查每首音乐的标题是否包含筛选文本
            for (Music m : musics) {
                // Songs with a null title never match a non-empty filter. For example, the filter
                // "LOVE" becomes "love" and matches the title "Lovely Day".
                if (m.getTitle() != null && m.getTitle().toLowerCase().contains(lower)) {
                    filtered.add(m);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // position indexes filtered, not musics, so with an active filter it differs from the
        // song's place in the playlist.
        Music music = filtered.get(position);
        ((EditViewHolder) holder).bind(music, selected.contains(music));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EditViewHolder(inflater.inflate(R.layout.activity_music_edit_list_item, parent, false));
    }

    /**
     * Clears every selection, including songs currently hidden by the filter.
     */
    public void clearSelected() {
        selected.clear();
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onItemSelected(selected.size());
        }
    }

    /**
     * Returns the adapter's live set, so changes made by the caller are not reported to the
     * listener.
     */
    public Set<Music> getSelected() {
        return selected;
    }

    /**
     * 判断当前过滤后的所有列表项是否都被选中。
     *
     * @return boolean 返回true如果所有过滤后的列表项都被选中；反之则返回false。
     */
    public boolean isAllSelected() {
        // 检查过滤后的列表是否为空，如果不为空则进行元素比较；为空则返回false。
        if (!filtered.isEmpty()) {
            // 遍历过滤后的列表，检查每个元素是否都在选中列表中。
            for (Music music : filtered) {
                // 如果发现有任何元素不在选中列表中，则返回false。
                if (!selected.contains(music)) {
                    // Only the visible rows count. If the filter shows 2 songs and both are
                    // selected, the result is true even when other songs are unselected. An empty
                    // filtered list gives false.
                    return false;
                }
            }
            // 所有过滤后的列表项都被选中，返回true。
            return true;
        }
        // 如果过滤后的列表为空，则返回false。
        return false;
    }

    /**
     * 设置文本过滤条件，并根据过滤条件更新音乐列表的显示。
     * 此方法接收一个可能为空的过滤文本，应用该文本作为过滤条件，并通知观察者数据集已更改。
     *
     * @param filterText 可能为空的过滤文本，用于过滤要显示的音乐列表。
     */
    public void setFilterText(String filterText) {
        // 更新过滤文本引用。
        this.filterText = filterText;
        // 应用新的过滤条件到音乐列表。
        applyFilter(this.filterText);
        // 通知观察者数据集已更改，以便更新UI。
        notifyDataSetChanged();
    }

    /**
     * 设置选择监听器
     * 该方法用于设置处理项目选择事件的监听器。
     *
     * @param selectListener 项目选择监听器，用于处理用户选择事件的实体。可以通过此方法动态更换监听器。
     */
    public void setSelectionListener(ItemSelectListener selectListener) {
        // Only one listener is kept, and a later call replaces it.
        this.selectionListener = selectListener;
    }

    /**
     * 选择或取消选择所有过滤后的音乐条目。
     *
     * @param selected 是否要选择所有过滤后的音乐条目。true表示选择，false表示取消选择。
     */
    public void selectAll(boolean selected) {
        // 如果过滤列表为空，则direct返回，不进行任何操作。
        if (filtered.isEmpty()) {
            // With no visible rows, neither selecting nor deselecting changes anything.
            return;
        }

        // 根据传入的selected参数，选择或取消选择所有过滤后的音乐条目。
        if (selected) {
            // Selecting adds only the currently filtered songs, while deselecting below clears the
            // whole set, including hidden songs.
            this.selected.addAll(filtered);
        } else {
            this.selected.clear();
        }

        // 通知视图更新数据，以便反映选择状态的更改。
        notifyDataSetChanged();

        // 如果存在selectionListener，则调用其onItemSelected方法，
        // 传递当前选择的音乐条目数量，以便listener可以响应选择状态的更改。
        if (selectionListener != null) {
            selectionListener.onItemSelected(this.selected.size());
        }
    }

    /**
     * 根据传入的音乐列表进行设置，并更新适配器的状态。
     * 此方法首先去除已被选中但不在新列表中的音乐项，然后更新音乐列表并应用筛选条件。
     * 最后，如果存在被移除的音乐项，将触发选择监听器，通知外部组件选择状态的变化。
     *
     * @param musics 需要被设置的音乐列表。
     */
    public void setMusics(List<Music> musics) {
        // The caller's list object is stored as given, so drag swaps in onItemMove change that
        // same list.
        this.musics = musics;
        // For example, with A and B selected and a new list holding A and C, B is removed, the
        // returned count is 1, and the listener then receives size 1.
        int count = ListUtils.removeIf(selected, this::isNotListed);
        // Re-applying the stored filter keeps the filter the user typed in effect across reloads.
        applyFilter(filterText);
        notifyDataSetChanged();
        // 如果有被移除的音乐项，并且存在选择监听器，则通知监听器选择状态的变化
        if (count > 0) {
            if (selectionListener != null) {
                selectionListener.onItemSelected(selected.size());
            }
        }
    }

    /**
     * Each row's holder takes clicks to toggle selection, touches on the drag handle to start a
     * drag, and drag-state callbacks to dim the row.
     */
    private class EditViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DragStateListener, View.OnTouchListener {
        Music music;
        ImageView dragHandle;
        ImageView albumView;
        ImageView menuView;
        TextView titleView;
        TextView artistView;
        ImageView qualityFlag;

        EditViewHolder(View itemView) {
            super(itemView);
            dragHandle = (ImageView) itemView.findViewById(R.id.music_item_drag);
            albumView = (ImageView) itemView.findViewById(R.id.music_item_album);
            menuView = (ImageView) itemView.findViewById(R.id.music_item_menu);
            titleView = (TextView) itemView.findViewById(R.id.music_item_title);
            artistView = (TextView) itemView.findViewById(R.id.music_item_artist);
            qualityFlag = (ImageView) itemView.findViewById(R.id.music_item_quality_flag);
            itemView.setOnClickListener(this);
            SkinManager.getInstance().applySkin(itemView);

            // The handle is shown and wired for touch only in selectable mode; otherwise it is
            // removed from the layout.
            if (selectable) {
                dragHandle.setVisibility(View.VISIBLE);
                dragHandle.setOnTouchListener(this);
            } else {
                dragHandle.setVisibility(View.GONE);
            }

        }

        /**
         * Restores full opacity when the drag ends. bind also resets the alpha, because a recycled
         * view may have been dimmed mid-drag.
         */
        @Override
        public void onItemClear() {
            itemView.setAlpha(1f);
        }

        @Override
        public void onItemSelected() {
            // Dims the row while it is being dragged.
            itemView.setAlpha(0.8f);
        }

        public void bind(Music music, boolean selected) {
            this.music = music;
            MusicImageLoader.loadCoverFallback(albumView,music,2);

            // Title and artist are both highlighted against the current filter text.
            titleView.setText(AppUtils.highlightMatch(music.getTitle(), filterText, highlightStyle));
            artistView.setText(AppUtils.highlightMatch(music.getArtist(), filterText, highlightStyle));

            menuView.setSelected(selected);
            itemView.setAlpha(1f);

            // The layout may lack the quality flag view, so it is checked for null first.
            if (qualityFlag != null) {
                int qualityResId = MusicUtils.getQualityIcon(music);
                // The flag shows only when the setting is enabled and the song maps to a non-zero
                // icon resource.
                boolean showQuality = QualityLogoSetting.isEnabled() && qualityResId != 0;

                ViewUtil.setGone(qualityFlag,!showQuality);

                if (showQuality) {
                    qualityFlag.setImageResource(qualityResId);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // The check view is toggled first, and selected then follows its new state. No rebind
            // is needed, because only this row changes.
            menuView.setSelected(!menuView.isSelected());
            if (menuView.isSelected()) {
                selected.add(music);
            } else {
                selected.remove(music);
            }
            if (selectionListener != null) {
                selectionListener.onItemSelected(selected.size());
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A drag can start only on touch-down with no filter text, which keeps positions valid
            // for both lists in onItemMove.
            if (event.getAction() == MotionEvent.ACTION_DOWN && TextUtils.isEmpty(filterText)) {
                RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
                // While an item animation is running, the touch-down is still consumed but no drag
                // starts.
                if (animator == null || !animator.isRunning()) {
                    touchHelper.startDrag(this);
                }
                return true;
            }
            return false;
        }
    }
}
