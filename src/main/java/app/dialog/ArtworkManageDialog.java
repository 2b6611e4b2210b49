/*
 * Lets the user replace, reset or restore the artwork of a single song or of a music set, and
 * writes the choice to the playlist database and the audio controller. The dialog offers a web
 * image search, a gallery pick, a reset, and, for songs, the album's stored artwork. Gallery and
 * search results come back through the static onActivityResult, which the hosting activity must
 * forward. The dialog is dismissed by then, so the request is parked in CacheStore before
 * launching and read back there. A gallery image goes through a square crop before it is applied.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import base.BaseDialogFragment;
import app.database.BackgroundTasks;
import app.database.PlaylistDatabase;
import app.datamodel.ArtworkPair;
import skin.SkinConfig;
import app.util.AppUtils;
import com.prisario.crop.CropHelper;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.model.image.artwork.MusicArtworkRequest;
import com.prisario.music.model.image.artwork.MusicSetArtworkRequest;

import music.controller.AudioController;

import java.io.File;
import java.util.ArrayList;

import media.plus.music.musicplayer.R;

import common.AppLog;
import util.ColorFilterUtil;
import util.ColorUtil;
import utils.CacheStore;
import common.FileUtil;
import util.ScreenUtil;
import util.ToastUtil;
import util.ViewUtil;

import artwork.ArtworkUtils;

import androidx.core.graphics.ColorUtils;

public class ArtworkManageDialog extends BaseDialogFragment implements View.OnClickListener {
	private static final String TAG = "DialogManageArtwork";
	/**
	 * Tag passed to loadData for the background lookup of the song's album artwork.
	 */
	private static final String LOAD_ALBUM_ARTWORK = "LOAD_ALBUM_ARTWORK";
	/**
	 * Used both as the arguments key and as the CacheStore key for handing the request to the
	 * static result handler.
	 */
	private static final String KEY_ARTWORK_REQUEST = "KEY_ARTWORK_REQUEST";
	private static final int REQUEST_PICK_IMG = 10;
	private static final int REQUEST_CROP_PHOTO = 11;
	private static final int REQUEST_PICK_ARTWORK = 12;
	/**
	 * These must equal the values MusicSet.getId() returns for album, artist and genre.
	 */
	private static final int SET_TYPE_ALBUM = -5;
	private static final int SET_TYPE_ARTIST = -4;
	private static final int SET_TYPE_GENRE = -8;

	/**
	 * Read from the arguments in onCreateContentView; onClick and loadInBackground rely on it
	 * being set there.
	 */
	private ArtworkRequest request;
	/**
	 * Album artwork path found by the background lookup; it is offered through albumArtworkView.
	 */
	private String artworkPath;
	private View albumArtworkView;
	private ImageView applyAllCheckbox;

	public static ArtworkManageDialog newInstance(ArtworkRequest request) {
		ArtworkManageDialog dialog = new ArtworkManageDialog();
		Bundle bundle = new Bundle();
		bundle.putParcelable(KEY_ARTWORK_REQUEST, request);
		dialog.setArguments(bundle);
		return dialog;
	}

	/**
	 * Static because the dialog is already dismissed when results arrive. A picked image starts
	 * the crop, and the crop reports back under REQUEST_CROP_PHOTO. A finished crop or an
	 * "imageUrl" extra is applied to the request stored in CacheStore. A result that is cancelled,
	 * has no data or has no output path is ignored.
	 */
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_PICK_IMG) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				activity.runOnUiThread(() -> cropImage(activity, data));
			}
		} else if (requestCode == REQUEST_CROP_PHOTO) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				Uri uri = CropHelper.getOutput(data);
				if (uri == null)
					return;
				ArtworkRequest request = (ArtworkRequest) CacheStore.get(KEY_ARTWORK_REQUEST, true);
				applyArtwork(request, uri.getPath());
			}
		} else if (requestCode == REQUEST_PICK_ARTWORK) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				String imgUrl = data.getStringExtra("imageUrl");
				if (imgUrl == null)
					return;
				ArtworkRequest request = (ArtworkRequest) CacheStore.get(KEY_ARTWORK_REQUEST, true);
				applyArtwork(request, imgUrl);
			}
		}
	}

	/**
	 * A null artworkPath means reset. Requests that should not be saved are only broadcast as an
	 * ArtworkPair event, with no database write and no file deletion. Saving runs on a background
	 * task when called from the main thread, and inline otherwise.
	 */
	private static void applyArtwork(ArtworkRequest request, String artworkPath) {
		if (request == null)
			return;
		if (!request.shouldSave()) {
			AudioController.getInstance().dispatchEvent(new ArtworkPair(request, artworkPath));
			return;
		}
		if (AppUtils.isMainThread())
			BackgroundTasks.execute(() -> applyArtworkInBackground(request, artworkPath));
		else
			updateAlbumArtwork(request, artworkPath);
	}

	/**
	 * Crops to a 1:1 square no larger than the screen width on each side, written to a new artwork
	 * file. For a 1080-pixel-wide screen the result is at most 1080x1080.
	 */
	private static void cropImage(Activity activity, Intent data) {
		int widthHeight = ScreenUtil.getScreenWidth(activity);
		CropHelper.Options options = new CropHelper.Options();
		options.setStatusBarHeight(ScreenUtil.getStatusBarHeight(activity));

		CropHelper.of(data.getData(), Uri.fromFile(ArtworkUtils.createArtworkFile(false)))
				.withAspectRatio(1, 1)
				.withMaxResultSize(widthHeight, widthHeight)
				.withOptions(options)
				.start(activity, REQUEST_CROP_PHOTO);
	}

	private static void applyArtworkInBackground(ArtworkRequest request, String artworkPath) {
		updateAlbumArtwork(request, artworkPath);
	}

	/**
	 * Does database work, so it must run off the main thread; applyArtwork takes care of that.
	 */
	private static void updateAlbumArtwork(ArtworkRequest request, String artworkPath) {
		if (AppLog.DEBUG)
			Log.e(TAG, "updateAlbumData :" + artworkPath);

		// The old path is read before the database changes, so the old file can be removed
		// afterwards.
		String oldPath = request.getArtworkPath();
		if (request.isMusicRequest()) {
			MusicArtworkRequest musicArtworkRequest = (MusicArtworkRequest) request;
			Music music = musicArtworkRequest.getMusic();
			PlaylistDatabase.getInstance().setMusicAlbumPic(music, artworkPath);
			AudioController.getInstance().updateMusicAlbum(music.getId(), artworkPath);

		} else if (request.isMusicSetRequest()) {
			MusicSetArtworkRequest setArtworkRequest = (MusicSetArtworkRequest) request;
			MusicSet musicSet = setArtworkRequest.getMusicSet();
			// With apply-all, every song in the set also gets the new artwork, so those songs are
			// fetched and pushed to the controller. Otherwise only a playlist refresh is sent.
			PlaylistDatabase.getInstance().setSetAlbumPic(musicSet, artworkPath, setArtworkRequest.isApplyAll());
			if (setArtworkRequest.isApplyAll()) {
				ArrayList<Music> musics = PlaylistDatabase.getInstance().getMusics(musicSet);
				AudioController.getInstance().updateMusicSetAlbum(musics, artworkPath);
			} else {
				AudioController.getInstance().notifyPlaylistChanged();
			}
		}

		// delete old artwork
		if (oldPath != null && !PlaylistDatabase.getInstance().hasAlbumPicture(oldPath)) {
			FileUtil.delete(new File(oldPath));
		}
	}

	@Override
	protected Object loadInBackground(Object tag) {
		if (LOAD_ALBUM_ARTWORK.equals(tag)) {
			// This cast relies on LOAD_ALBUM_ARTWORK being loaded only for music requests in
			// onCreateContentView.
			MusicArtworkRequest musicArtworkRequest = (MusicArtworkRequest) request;
			return PlaylistDatabase.getInstance().queryArtwork(SET_TYPE_ALBUM, musicArtworkRequest.getMusic().getAlbum());
		}

		return super.loadInBackground(tag);
	}

	@Override
	protected void onDataLoaded(Object tag, Object result) {
		super.onDataLoaded(tag, result);
		if (LOAD_ALBUM_ARTWORK.equals(tag)) {
			artworkPath = (String) result;
			// The album-artwork option stays hidden and unclickable unless an album artwork path
			// exists.
			if (artworkPath != null) {
				albumArtworkView.setVisibility(View.VISIBLE);
				albumArtworkView.setOnClickListener(this);
			}
		}
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getArguments() != null) {
			request = getArguments().getParcelable(KEY_ARTWORK_REQUEST);
		}
		View view = inflater.inflate(R.layout.dialog_manager_artwork, null);
		view.findViewById(R.id.album_from_net).setOnClickListener(this);
		view.findViewById(R.id.album_from_gallery).setOnClickListener(this);
		view.findViewById(R.id.album_from_reset).setOnClickListener(this);
		albumArtworkView = view.findViewById(R.id.album_from_album_artwork);
		applyAllCheckbox = (ImageView) view.findViewById(R.id.apply_all_checkbox);

		// Song requests look up album artwork in the background. Set requests may offer apply-all,
		// labelled by the set type; any other set id keeps the layout's default label.
		if (request.isMusicRequest()) {
			loadData(LOAD_ALBUM_ARTWORK);
		} else if (request.isMusicSetRequest()) {
			MusicSetArtworkRequest setArtworkRequest = (MusicSetArtworkRequest) request;
			if (setArtworkRequest.canApplyAll()) {
				View applyAll = view.findViewById(R.id.album_apply_all);
				applyAll.setVisibility(View.VISIBLE);
				applyAll.setOnClickListener(this);
				TextView tv = (TextView) view.findViewById(R.id.album_apply_all_type);
				int musicSetType = setArtworkRequest.getMusicSet().getId();
				if (musicSetType == SET_TYPE_ALBUM) {
					tv.setText(R.string.album_apply_all_album);
				} else if (musicSetType == SET_TYPE_ARTIST) {
					tv.setText(R.string.album_apply_all_artist);
				} else if (musicSetType == SET_TYPE_GENRE) {
					tv.setText(R.string.album_apply_all_genre);
				}
			}
		}

		return view;
	}

	@Override
	public boolean apply(SkinConfig config, Object viewTag, View view) {
		if ("dialogSelectBox".equals(viewTag)) {
			// The select box tint uses the text color at alpha 128 out of 255 together with the
			// theme color.
			int color = ColorUtils.setAlphaComponent(config.getTextColor(), 128);
			ImageViewCompat.setImageTintList((ImageView) view, ColorFilterUtil.createSelectedColorList(color, config.getThemeColor()));
			return true;
		} else if ("dialogTitle".equals(viewTag) && view.isClickable()) {
			// A clickable title gets a pressed selector but still falls through to the base
			// styling.
			ViewUtil.setBackground(view, ColorUtil.createSelector(0, config.getBackgroundColor()));
		}
		return super.apply(config, viewTag, view);
	}

	@Override
	public void onClick(View v) {
		// Toggling apply-all only flips the checkbox and the request flag, and keeps the dialog
		// open.
		if (v.getId() == R.id.album_apply_all) {
			boolean selected = !applyAllCheckbox.isSelected();
			applyAllCheckbox.setSelected(selected);

			if (request.isMusicSetRequest()) {
				((MusicSetArtworkRequest) request).setApplyAll(selected);
			}
			return;
		}
		// Every other option closes the dialog before acting.
		dismiss();
		if (v.getId() == R.id.album_from_reset) {
			applyArtwork(request, null);
		} else if (v.getId() == R.id.album_from_album_artwork) {
			applyArtwork(request, artworkPath);
		} else {
			// Stashed for the static onActivityResult, which has no dialog instance to read it
			// from.
			CacheStore.put(KEY_ARTWORK_REQUEST, request);
			if (v.getId() == R.id.album_from_net) {
				try {
					String searchText = request.getSearchText();
					// Opens a large-image web search for the request's search text, with the text
					// URI-encoded.
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(String.format("https://www.google.com/search?site=imghp&tbm=isch&source=hp&q=%s&tbs=isz:l", Uri.encode(searchText))));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				} catch (Exception e) {
					AppLog.error(TAG, e);
					ToastUtil.show(activity, R.string.failed);
				}
			} else if (v.getId() == R.id.album_from_gallery) {
				try {
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					// Started on the activity, so the result reaches the activity and must be
					// forwarded to the static onActivityResult.
					activity.startActivityForResult(intent, REQUEST_PICK_IMG);
				} catch (Exception e) {
					AppLog.error(TAG, e);
					ToastUtil.show(activity, R.string.failed);
				}
			}
		}
	}
}
