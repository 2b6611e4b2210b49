/*
 * Lists playlists to add to, behind a header row at position 0 that opens the new-playlist dialog.
 * Row positions are offset by one: position p binds musics.get(p - 1), so 3 playlists give 4
 * items. Selections live in a HashSet owned by the adapter, and getSelected hands out that set
 * itself. Every selection change reports the new count to the listener.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.NewPlaylistDialog;
import app.music.image.IconResources;
import app.music.image.MusicImageLoader;
import app.util.MusicSetUtil;
import skin.SkinManager;
import common.ListUtils;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import media.plus.music.musicplayer.R;

public class PlaylistAddAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  public interface SelectionListener {

    void onSelectionCountChanged(int selectedCount);
  }

  /**
   * A HashSet, so adding a set that is already in it leaves the count unchanged.
   */
  private final Set<MusicSet> selected;
  private List<MusicSet> musics;
  private LayoutInflater inflater;
  private SelectionListener listener;

  public PlaylistAddAdapter(LayoutInflater inflater) {
    this.inflater = inflater;
    this.selected = new HashSet<>();
  }

  public void addToSelection(MusicSet set) {
    selected.add(set);
    // The full rebind refreshes the selected mark on every visible row.
    notifyDataSetChanged();

    if (listener != null) {
      listener.onSelectionCountChanged(selected.size());
    }
  }

  public Set<MusicSet> getSelected() {
    // Returns the adapter's own set, so callers see, and can change, the live selection.
    return selected;
  }

  @Override
  public int getItemCount() {
    return ListUtils.size(musics) + 1;
  }

  @Override
  public int getItemViewType(int position) {
    // Type 1 is the header at position 0; every other position is a playlist row.
    return position == 0 ? 1 : 2;
  }

  public void setMusics(List<MusicSet> musics) {
    this.musics = musics;
    this.notifyDataSetChanged();
  }

  public void setListener(SelectionListener listener) {
    this.listener = listener;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    // The header has nothing to bind.
    if (viewHolder.getItemViewType() == 1) return;
    PlaylistAddSongHolder holder = (PlaylistAddSongHolder) viewHolder;
    holder.bind(musics.get(position - 1));
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    if (viewType == 1) {
      return new AddHeaderHolder(inflater.inflate(R.layout.fragment_playlist_add_header, viewGroup, false));
    }
    View view = this.inflater.inflate(R.layout.fragment_playlist_add_item, viewGroup, false);

    return new PlaylistAddSongHolder(view);
  }

  private class AddHeaderHolder extends RecyclerView.ViewHolder
          implements View.OnClickListener {
    public AddHeaderHolder(View itemView) {
      super(itemView);
      itemView.setOnClickListener(this);
      ImageView header = (ImageView) itemView.findViewById(R.id.music_item_album);
      // The theme color is read once, when the header is created.
      header.setBackgroundColor(SkinManager.getInstance().getCurrentSkin().getThemeColor());
      SkinManager.getInstance().applySkin(itemView);
    }

    @Override
    public void onClick(View v) {
      // The view's context must be a BaseActivity, or this cast throws.
      BaseActivity baseActivity = (BaseActivity) v.getContext();
      NewPlaylistDialog.newInstance(0)
              .show(baseActivity.getSupportFragmentManager(), (String) null);
    }
  }

  private class PlaylistAddSongHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    TextView titleView;
    TextView artistView;
    MusicSet musicSet;

    ImageView albumView;
    ImageView menuView;

    public PlaylistAddSongHolder(View itemView) {
      super(itemView);
      albumView = (ImageView) itemView.findViewById(R.id.music_item_album);
      menuView = (ImageView) itemView.findViewById(R.id.music_item_menu);
      titleView = (TextView) itemView.findViewById(R.id.music_item_title);
      artistView = (TextView) itemView.findViewById(R.id.music_item_artist);
      itemView.setOnClickListener(this);
      SkinManager.getInstance().applySkin(itemView);
    }

    public void bind(MusicSet set) {
      this.musicSet = set;
      // The set with id 1 gets only a fixed category icon; every other set loads its cover with a
      // category icon as fallback.
      if (set.getId() == 1) {
        MusicImageLoader.setPlaceholder(
                albumView, IconResources.categoryIcon(1, false));
      } else {
        MusicImageLoader.loadSetCover(albumView, set, IconResources.categoryIcon(2, false));
      }

      titleView.setText(set.getName());
      artistView.setText(MusicSetUtil.describeTrackCount(set.getMusicCount()));
      // The mark comes from the shared set, so recycled rows show the right state.
      menuView.setSelected(selected.contains(set));
    }

    @Override
    public void onClick(View v) {
      // remove returns true when the set was selected, so one call both tests and deselects; only
      // this row's mark changes, with no rebind.
      if (selected.remove(musicSet)) {
        menuView.setSelected(false);
      } else {
        selected.add(musicSet);
        menuView.setSelected(true);
      }

      if (listener != null) {
        listener.onSelectionCountChanged(selected.size());
      }
    }
  }
}
