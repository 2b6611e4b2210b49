/*
 * Shows picture themes as a grid of thumbnails, marks the selected one, and handles downloading
 * and applying themes. Themes of type 2 show a progress view and register the row as a
 * DownloadListener for the theme's picture path. Tapping the progress view starts a download.
 * Tapping the image of a downloaded, unselected theme copies the current theme with that picture,
 * runs its download on a background executor, and on success applies the copy on the UI thread and
 * makes it the selection. A selection change refreshes rows through a payload, so only the check
 * mark is toggled.
 */
package app.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.download.DownloadListener;
import app.download.DownloadManager;
import app.downloader.DownloadHelper;
import app.music.image.MusicImageLoader;
import skin.SkinManager;
import app.theme.PictureTheme;
import common.AppContext;
import utils.AvailabilityChecker;
import common.ListUtils;
import app.common.StringUtil;
import util.ToastUtil;
import util.ViewUtil;

import com.prisario.base.activity.BActivity;
import com.prisario.music.model.download.DownloadProgressView;

import java.util.List;

import media.plus.music.musicplayer.R;

public class ThemeSkinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private PictureTheme selectedTheme;
    private List<PictureTheme> themes;
    private BActivity activity;

    public ThemeSkinAdapter(BActivity activity) {
        this.activity = activity;
    }

    private void downloadTheme(PictureTheme theme) {
        // selectedTheme must be set before this runs. The copy comes from copyTheme(2, false), and
        // only its picture path is replaced with the clicked theme's.
        PictureTheme copy = selectedTheme.copyTheme(2, false);
        copy.setPicturePath(theme.getPicturePath());
        app.task.AppUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread. Only the success path goes back to the UI thread to
                // change the skin and the list.
                if (copy.download(AppContext.getInstance().getThemeDir())) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SkinManager.getInstance().applyTheme(copy);
                            // A new copy is stored as the selection, so the reference check in
                            // setSelectedTheme always sees a change and refreshes the rows. Rows
                            // match the selection with StringUtil.isEqual rather than by identity.
                            PictureTheme appTheme = copy.copyTheme(2, false);
                            setSelectedTheme(appTheme);
                        }
                    });
                } else {
                    ToastUtil.show(activity, R.string.failed);
                }
            }
        });
    }

    public PictureTheme getSelectedTheme() {
        return selectedTheme;
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(themes);
    }

    public void setThemes(List<PictureTheme> themes) {
        this.themes = themes;
        notifyDataSetChanged();
    }

    public void setSelectedTheme(PictureTheme selectedTheme) {
        // Compared by reference, so passing the same object again does nothing. An empty list
        // skips the notification.
        if (this.selectedTheme != selectedTheme) {
            this.selectedTheme = selectedTheme;
            int count = getItemCount();
            if (count > 0) {
                notifyItemRangeChanged(0, count, "updateState");
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ThemeViewHolder) holder).bindTheme(themes.get(position));
    }

    /**
     * 局部刷新调用
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Any non-empty payload is treated as a selection refresh. Only binds without a payload
        // load the image and the download state.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            ((ThemeViewHolder) holder).refreshSelection();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ThemeViewHolder(activity.getLayoutInflater().inflate(R.layout.dialog_skin_item, parent, false));
    }

    private class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private PictureTheme theme;
        private ImageView imageView, checkSelect;
        private DownloadProgressView progressView;

        public ThemeViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.theme_image);
            checkSelect = itemView.findViewById(R.id.theme_check);
            progressView = itemView.findViewById(R.id.theme_progress);
            imageView.setOnClickListener(this);
            progressView.setOnClickListener(this);
        }

        private String getPictureLoadPath(PictureTheme theme) {
            String path = theme.getThumbPath();
            // The thumbnail is preferred. An empty value or the literal text "null" falls back to
            // the full picture path.
            if (TextUtils.isEmpty(path) || "null".equals(path)) {
                path = theme.getPicturePath();
            }
            if (null != path) {
                // Remote paths are redirected to DownloadHelper's cache path, and relative paths
                // are resolved under the app's assets, so "themes/a.jpg" becomes
                // "/android_asset/themes/a.jpg". Absolute paths are used unchanged.
                if (path.startsWith("http")) {
                    path = DownloadHelper.getCachePath(path);
                } else if (!path.startsWith("/")) {
                    path = "/android_asset/" + path;
                }
            }
            return path;
        }

        @Override
        public void onProgress(String path, long downloaded, long total) {
            // Each callback carries a path, so the holder ignores events for any picture other
            // than its bound theme's. This matters because holders are recycled between themes.
            if (StringUtil.isEqual(path, theme.getPicturePath())) {
                progressView.setState(2);
                // The cast to float makes the division give a fraction; for example, 512 of 2048
                // bytes gives 0.25.
                progressView.setProgress((float) downloaded / total);
            }
        }

        @Override
        public void onStart(String path) {
            if (StringUtil.isEqual(path, theme.getPicturePath())) {
                progressView.setState(2);
                progressView.setProgress(0);
            }
        }

        @Override
        public void onFinish(String path, int status) {
            if (StringUtil.isEqual(path, theme.getPicturePath())) {
                // Status 0 ends in state 3 with a success toast. Status 1 resets to state 0 with a
                // failure toast. Any other status resets to 0 and opens the update dialog.
                switch (status) {
                    case 0:
                        progressView.setState(3);
                        ToastUtil.show(activity, R.string.download_succeed);
                        break;
                    case 1:
                        progressView.setState(0);
                        ToastUtil.show(activity, R.string.download_failed);
                        break;
                    default:
                        progressView.setState(0);
                        AppUtils.showUpdateDialog(activity);
                        break;
                }
            }
        }

        void bindTheme(PictureTheme theme) {
            this.theme = theme;
            checkSelect.setBackgroundColor(theme.isLightTheme() ? 0x1a000000 : 0x00000000);
            // The check mark is visible only for the theme equal to selectedTheme.
            ViewUtil.setGone(checkSelect, !StringUtil.isEqual(theme, selectedTheme));
            // A bundled thumbnail resource takes priority. Otherwise the image is loaded from the
            // path built by getPictureLoadPath.
            if (theme.getThumbRes() != 0) {
                MusicImageLoader.setPlaceholder(imageView, theme.getThumbRes());
            } else {
                MusicImageLoader.loadImage(imageView, getPictureLoadPath(theme), R.drawable.default_pic_v);
            }
            // Only type 2 themes track a download. Every other theme is shown in state 3, which
            // onClick reads as downloaded.
            if (theme.getType() == 2) {
                progressView.setState(DownloadHelper.getDownloadState(theme.getPicturePath()));
                DownloadManager.addListener(theme.getPicturePath(), this);
            } else {
                progressView.setState(3);
            }
        }

        public void refreshSelection() {
            ViewUtil.setGone(checkSelect, !StringUtil.isEqual(theme, selectedTheme));
        }

        @Override
        public void onClick(View v) {
            if (v == imageView) {
                // Applying needs AvailabilityChecker to pass, the picture to be in state 3 and the
                // theme not to be selected already. Selection here is judged by whether the check
                // mark is visible.
                boolean downloaded = (progressView.getState() == 3);
                boolean selected = (checkSelect.getVisibility() == View.VISIBLE);
                if (AvailabilityChecker.isAvailable() && downloaded && !selected) {
                    downloadTheme(theme);
                }
            } else if (v == progressView && progressView.getState() == 0) {
                progressView.setState(1);
                DownloadHelper.download(theme.getPicturePath(), this);
            }
        }
    }
}
