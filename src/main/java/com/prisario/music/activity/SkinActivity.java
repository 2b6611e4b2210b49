/*
 * Shows the skin picker as a grid whose first cell opens the gallery and whose other cells are the
 * skins returned by SkinManager. initView sizes the cells from the screen width and fills the grid
 * through refreshSkins, which also marks the selected skin. Each cell's ViewHolder handles taps:
 * type 2 skins are downloaded through DownloadManager with live progress, a skin is applied only
 * when its progress state is 3, and type 1 skins open an options dialog on long press. A picked
 * gallery image is resolved on a background executor, stored and selected as a new type 1 skin,
 * then every Refreshable is refreshed on the UI thread.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.Refreshable;
import com.prisario.music.dialog.SkinOptionsDialog;
import app.util.AppUtils;
import com.prisario.music.model.download.DownloadListener;
import com.prisario.music.model.download.DownloadManager;
import com.prisario.music.model.download.DownloadProgressView;
import com.prisario.music.model.image.ImageLoader;
import com.prisario.music.model.player.module.PlayerModuleManager;
import skin.SkinManager;
import com.prisario.music.model.skin.SkinUrl;
import com.prisario.music.view.CustomToolbarLayout;
import util.ScreenUtil;
import util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

public class SkinActivity extends BaseActivity {

	private SkinAdapter adapter;
	private GridView gridView;

	private int columnWidth;
	private int itemHeight;

	@Override
	protected void initView(View contentView, Bundle savedInstanceState) {
		CustomToolbarLayout customToolbarLayout = (CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout);
		customToolbarLayout.setTitle(this, R.string.slidingmenu_skin);

		gridView = (GridView) findViewById(R.id.grid_skin_view);
		// Landscape shows four columns and portrait three, so cells stay about the same size in
		// both orientations.
		int column = ScreenUtil.isLandscape(this) ? 4 : 3;
		gridView.setNumColumns(column);
		adapter = new SkinAdapter(getLayoutInflater());
		gridView.setAdapter(adapter);
		// Each cell is one column wide and 1.78 times as tall, e.g. a 1080 px portrait screen
		// gives 360 px columns and (int) 640.8 = 640 px cells.
		columnWidth = ScreenUtil.getScreenWidth(this) / column;
		itemHeight = (int) (columnWidth * 1.78F);

		// Fills the grid right away, since nothing else loads the list when the screen opens.
		refreshSkins();
	}

	@Override
	public void refreshSkins() {
		super.refreshSkins();
		List<SkinUrl> skinUrls = SkinManager.getSkinUrls(getApplicationContext());
		// The adapter holds one extra item for picking a custom image
		if (skinUrls.size() + 1 != adapter.getCount()) {
			adapter.setSkinList(skinUrls);
		}
		// The selection is reapplied on every refresh, even when the list was not reloaded, so a
		// newly selected skin gets its check mark.
		adapter.setSelectedSkin(SkinManager.getSelectedSkin(getApplicationContext()));
	}

	public void handleBackClicked(View v) {
		onBackPressed();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_skin;
	}

	private class SkinAdapter extends BaseAdapter {

		private final List<SkinUrl> skinUrls = new ArrayList<>();
		private LayoutInflater inflater;
		/**
		 * Positions count the extra first cell, so skin i of skinUrls sits at position i + 1; -1
		 * means nothing is marked yet.
		 */
		private int selectedPosition = -1;

		public SkinAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		/**
		 * Moves the check mark by changing the visible child views directly, with no rebind.
		 * Adapter positions become child indexes by subtracting the first visible position, e.g.
		 * position 7 with first visible 3 is child 4. Cells that are off screen are skipped here
		 * and get the right mark from bind, which reads selectedPosition.
		 */
		public void setSelectedPosition(int position) {
			int childCount = gridView.getChildCount();
			int oldIndex = selectedPosition - gridView.getFirstVisiblePosition();
			if ((oldIndex >= 0) && (oldIndex < childCount)) {
				View oldView = gridView.getChildAt(oldIndex);
				oldView.findViewById(R.id.theme_check).setVisibility(View.GONE);
			}
			int newIndex = position - gridView.getFirstVisiblePosition();
			if ((newIndex >= 0) && (newIndex < childCount)) {
				View newView = gridView.getChildAt(newIndex);
				newView.findViewById(R.id.theme_check).setVisibility(View.VISIBLE);
			}
			selectedPosition = position;
		}

		public void setSelectedSkin(SkinUrl skin) {
			// indexOf gives -1 for a skin not in the list, which becomes position 0, the
			// custom-image cell.
			setSelectedPosition(skinUrls.indexOf(skin) + 1);
		}

		public void setSkinList(List<SkinUrl> skinUrls) {
			this.skinUrls.clear();
			// Copies the entries, so later changes to the caller's list do not reach the adapter.
			this.skinUrls.addAll(skinUrls);
			notifyDataSetChanged();
		}

		public SkinUrl getSkinUrl(int position) {
			return skinUrls.get(position);
		}

		@Override
		public int getCount() {
			return skinUrls.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// Position 0 has no SkinUrl, and every later position maps to skin position - 1.
			return position == 0 ? null : getSkinUrl(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// The view is inflated with no parent, so it gets no layout params from the grid;
				// the next line gives it the computed cell size.
				convertView = inflater.inflate(R.layout.fragment_theme_drawable_list_item, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, itemHeight));
				holder = new ViewHolder(convertView);
			} else {
				// The holder was stored as the tag in the ViewHolder constructor.
				holder = (ViewHolder) convertView.getTag();
			}
			holder.position = position;
			holder.bind(position == 0 ? null : skinUrls.get(position - 1), position);
			return convertView;
		}

		/**
		 * Stays with its cell view as the grid reuses it, so every field describes whichever item
		 * the cell was last bound to.
		 */
		class ViewHolder implements View.OnClickListener, View.OnLongClickListener, DownloadListener {
			View addView;
			ImageView imageView;
			ImageView checkView;
			DownloadProgressView progressView;
			SkinUrl skinUrl;
			int position;

			ViewHolder(View itemView) {
				this.imageView = (ImageView) itemView.findViewById(R.id.theme_image);
				this.addView = itemView.findViewById(R.id.theme_add);
				this.checkView = (ImageView) itemView.findViewById(R.id.theme_check);
				this.progressView = (DownloadProgressView) itemView.findViewById(R.id.theme_progress);
				itemView.setOnLongClickListener(this);
				itemView.setOnClickListener(this);
				this.progressView.setOnClickListener(this);
				itemView.setTag(this);
			}

			/**
			 * Progress state 3 is the state in which onClick lets a skin be applied. Position 0
			 * and every skin that is not type 2 are always set to 3. Type 2 skins take their state
			 * from DownloadManager and register this holder for updates on their path.
			 */
			void bind(SkinUrl skinUrl, int position) {
				this.position = position;
				this.skinUrl = skinUrl;
				// Position 0 is the item that picks a custom image from the gallery
				if (position == 0) {
					ImageLoader.loadResource(this.imageView, R.drawable.th_music_large);
					this.addView.setVisibility(View.VISIBLE);
					this.checkView.setVisibility(View.GONE);
				} else {
					this.addView.setVisibility(View.GONE);
					this.checkView.setVisibility(SkinAdapter.this.selectedPosition == position ? View.VISIBLE : View.GONE);
					ImageLoader.display(this.imageView, skinUrl);
					if (skinUrl.type == 2) {
						this.progressView.setState(DownloadManager.getState(skinUrl.path));
						DownloadManager.addListener(this.skinUrl.path, this);
						return;
					}
				}
				this.progressView.setState(3);
			}

			@Override
			public void onDownloadStart(String urlPath) {
				// A reused holder may now show a different skin, so only events for its current
				// path update the view.
				if ((this.skinUrl != null) && (urlPath.equals(this.skinUrl.path))) {
					this.progressView.setState(2);
					this.progressView.setProgress(0.0F);
				}
			}

			@Override
			public void onDownloadProgress(String urlPath, long current, long total) {
				if ((this.skinUrl != null) && (urlPath.equals(this.skinUrl.path))) {
					this.progressView.setState(2);
					// The progress is a fraction of the total, e.g. 512 of 2048 bytes gives 0.25.
					this.progressView.setProgress((float) current / total);
				}
			}

			@Override
			public void onDownloadFinished(String urlPath, boolean success) {
				if ((this.skinUrl != null) && (urlPath.equals(this.skinUrl.path))) {
					if (success) {
						this.progressView.setState(3);
						ToastUtil.show(SkinActivity.this, R.string.download_succeed);
					} else {
						// Going back to state 0 lets a later tap on the progress view start the
						// download again.
						this.progressView.setState(0);
						ToastUtil.show(SkinActivity.this, R.string.download_failed);
					}
				}
			}

			@Override
			public void onClick(View v) {
				// A tap on the progress view only starts a download from state 0. Setting state 1
				// first means repeated taps do nothing until the download listener reports
				// progress.
				if (v == progressView) {
					int state = progressView.getState();
					if (state == 0) {
						progressView.setState(1);
						DownloadManager.startDownload(skinUrl.path, this);
					}
					return;
				}
				if ((this.position > 0) && (this.skinUrl != null)) {
					// Only a skin that is fully available can be applied
					if (progressView.getState() != 3) {
						return;
					}
					// The skin is applied right away, and then stored as the chosen skin.
					SkinManager.applySkin(SkinActivity.this.getApplicationContext(), skinUrl);
					SkinManager.saveSkin(SkinActivity.this.getApplicationContext(), skinUrl);
					return;
				}
				// Only position 0 reaches this point and opens the gallery, with request code 0.
				Intent intent = new Intent("android.intent.action.PICK", null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				SkinActivity.this.startActivityForResult(intent, 0);
			}

			@Override
			public boolean onLongClick(View v) {
				// Only type 1 skins, the ones made from gallery images in onActivityResult, get
				// the options dialog. Returning false leaves the gesture unconsumed, so other
				// positions still get their normal click.
				if ((this.position != 0) && (this.skinUrl != null) && (this.skinUrl.type == 1)) {
					SkinOptionsDialog skinOptionsDialog = SkinOptionsDialog.newInstance(skinUrl);
					skinOptionsDialog.show(SkinActivity.this.getSupportFragmentManager(), null);
					return true;
				}
				return false;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		if (data != null) {
			AppUtils.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					String imagePath = ImageLoader.getPathFromUri(getApplicationContext(), data.getData());
					if (imagePath == null) {
						ToastUtil.show(getApplicationContext(), R.string.skin_result_null);
						return;
					}
					SkinUrl skinUrl = new SkinUrl();
					// Type 1 marks a user-picked image, which lets it open the options dialog on
					// long press.
					skinUrl.type = 1;
					skinUrl.path = imagePath;
					SkinManager.addSkin(getApplicationContext(), skinUrl);
					SkinManager.selectSkin(getApplicationContext(), skinUrl);
					// Refreshables update views, so the loop is posted back to the UI thread after
					// the background work.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							for (Refreshable refreshable : PlayerModuleManager.getInstance().getRefreshables()) {
								refreshable.refreshSkins();
							}
						}
					});
				}
			});
		}
	}
}
