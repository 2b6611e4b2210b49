/*
 * Lists picture themes after a leading cell, present only when there is at least one theme, that
 * opens the system image picker; theme i sits at position i + 1, an offset that addTheme,
 * removeTheme and onBindViewHolder all apply. Each theme cell shows a thumbnail, a check on the
 * selected theme and, for type 2 themes, download progress fed by DownloadUtils and
 * DownloadObserver. Tapping a downloaded, unchecked theme copies it and hands the copy to
 * ThemeApplyTask on the AppUtils executor, which prepares it and has ThemeApplyUiTask apply and
 * select it. setSelectedTheme redraws only the checks, through a payload.
 */
package app.ui.adapter;

import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import common.AppLog;
import common.ListUtils;
import app.common.StringUtil;
import util.ToastUtil;
import util.ViewUtil;
import app.util.AppUtils;
import app.dialog.SkinMenuDialog;
import app.download.DownloadListener;
import app.download.DownloadObserver;
import app.music.image.MusicImageLoader;
import app.theme.PictureTheme;
import app.theme.download.DownloadUtils;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.download.DownloadProgressView;

import java.util.List;

import media.plus.music.musicplayer.R;

public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private PictureTheme selectedTheme;
    private List<PictureTheme> themes;
    BaseActivity activity;

    public ThemeAdapter(BaseActivity baseActivity)
    {
        this.activity = baseActivity;
    }

    private void downloadTheme(PictureTheme theme)
    {
        // The copy is made with copyTheme(2, false) and takes the theme color of the selected
        // theme, so selectedTheme must be set before this runs; preparation then happens off the
        // UI thread.
        PictureTheme copy = theme.copyTheme(2, false);
        copy.setThemeColor(this.selectedTheme.getThemeColor());
        AppUtils.getExecutor().execute(new ThemeApplyTask(this, copy));
    }

    public void addTheme(PictureTheme theme)
    {
        // Does nothing before setThemes; after appending, the new theme is the last position, e.g.
        // adding a fourth theme gives 5 items and notifies position 4.
        if (this.themes != null)
        {
            this.themes.add(theme);
            notifyItemInserted(getItemCount() - 1);
        }
    }

    // One extra leading item for the "add" entry when there are themes
    @Override
    public int getItemCount()
    {
        // E.g. 3 themes give 4 items, while no themes give 0, so the add cell is hidden as well.
        int size = ListUtils.size(this.themes);
        return size > 0 ? size + 1 : size;
    }

    @Override
    public int getItemViewType(int i)
    {
        // Position 0 is the add cell (type 0); every other position is a theme (type 1).
        if (i == 0)
        {
            return 0;
        }
        return 1;
    }

    public List<PictureTheme> getThemes()
    {
        return this.themes;
    }

    public PictureTheme getSelectedTheme()
    {
        return this.selectedTheme;
    }

    public void removeTheme(PictureTheme theme)
    {
        if (this.themes != null)
        {
            // The removed position is shifted by 1 for the add cell, so theme index 0 is position
            // 1.
            int indexOf = this.themes.indexOf(theme);
            if (indexOf >= 0)
            {
                this.themes.remove(indexOf);
                notifyItemRemoved(indexOf + 1);
            }
        }
    }

    public void setThemes(List<PictureTheme> list)
    {
        // The list is kept by reference, so addTheme and removeTheme change the caller's list too.
        this.themes = list;
        notifyDataSetChanged();
    }

    public void setSelectedTheme(PictureTheme theme)
    {
        // Compared by reference, so any different object triggers a refresh; positions 1 to
        // itemCount - 1 get the "updateState" payload, skipping the add cell, e.g. 4 items refresh
        // positions 1 to 3.
        if (this.selectedTheme != theme)
        {
            this.selectedTheme = theme;
            int itemCount = getItemCount();
            if (itemCount > 1)
            {
                notifyItemRangeChanged(1, itemCount - 1, "updateState");
            }
        }
    }

    private class AddThemeHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public AddThemeHolder(View view)
        {
            super(view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            try
            {
                // Picks from external images; the result goes to the activity's onActivityResult
                // under request code 1, and a failure to start, such as no picker app, shows a
                // "failed" toast and is logged.
                Intent intent = new Intent("android.intent.action.PICK", null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                ThemeAdapter.this.activity.startActivityForResult(intent, 1);
            }
            catch (Exception e)
            {
                ToastUtil.show(ThemeAdapter.this.activity, R.string.failed);
                AppLog.error("AddHolder", e);
            }
        }
    }

    private class ThemeHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener, DownloadListener
    {
        private ImageView checkView;
        private ImageView imageView;
        private DownloadProgressView progressView;
        private PictureTheme theme;

        public ThemeHolder(View view)
        {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.theme_image);
            this.checkView =  view.findViewById(R.id.theme_check);
            this.progressView = (DownloadProgressView) view.findViewById(R.id.theme_progress);
            this.imageView.setOnLongClickListener(this);
            this.imageView.setOnClickListener(this);
            this.progressView.setOnClickListener(this);
        }

        // Prefers the thumbnail; remote paths map to their local download, bare names to assets
        private String resolveImagePath(PictureTheme pictureTheme)
        {
            // The thumbnail comes first, and an empty or literal "null" thumbnail falls back to
            // the full picture; "themes/a.jpg" becomes "/android_asset/themes/a.jpg", an http URL
            // maps to DownloadUtils' local path, and an absolute path or null is returned as is.
            String thumbPath = pictureTheme.getThumbPath();
            if (TextUtils.isEmpty(thumbPath) || "null".equals(thumbPath))
            {
                thumbPath = pictureTheme.getPicturePath();
            }
            if (thumbPath != null)
            {
                if (thumbPath.startsWith("http"))
                {
                    return DownloadUtils.toLocalPath(thumbPath);
                }
                if (!thumbPath.startsWith("/"))
                {
                    return "/android_asset/" + thumbPath;
                }
            }
            return thumbPath;
        }

        @Override
        public void onProgress(String path, long curr, long total)
        {
            // A holder can be rebound to another theme while a download it registered for is still
            // running, so events apply only when the path matches the theme shown now; progress is
            // curr / total, e.g. 512 of 2048 gives 0.25.
            if (StringUtil.isEqual(path, this.theme.getPicturePath()))
            {
                this.progressView.setState(2);
                this.progressView.setProgress(((float) curr) / ((float) total));
            }
        }

        @Override
        public void onStart(String path)
        {
            if (StringUtil.isEqual(path, this.theme.getPicturePath()))
            {
                this.progressView.setState(2);
                this.progressView.setProgress(0.0f);
            }
        }

        @Override
        public void onFinish(String path, int result)
        {
            // Result 0 sets state 3, the state onClick needs before applying, and shows a success
            // toast; 1 resets to state 0 with a failure toast; any other value resets to 0 and
            // shows the update dialog.
            if (StringUtil.isEqual(path, this.theme.getPicturePath()))
            {
                int messgae;
                if (result == 0)
                {
                    this.progressView.setState(3);
                    messgae = R.string.download_succeed;
                }
                else if (result == 1)
                {
                    this.progressView.setState(0);
                    ToastUtil.show(ThemeAdapter.this.activity, R.string.download_failed);
                    return;
                }
                else
                {
                    this.progressView.setState(0);
                    AppUtils.showUpdateDialog(ThemeAdapter.this.activity);
                    return;
                }
                ToastUtil.show(ThemeAdapter.this.activity, messgae);
            }
        }

        void bind(PictureTheme pictureTheme)
        {
            boolean hideCheck = true;
            this.theme = pictureTheme;
            // bind hides the check whenever the selected theme is a light theme, and otherwise
            // shows it only where StringUtil.isEqual matches the selected theme; refreshCheck
            // leaves out the light-theme test.
            boolean lightSelected = ThemeAdapter.this.selectedTheme != null && ThemeAdapter.this.selectedTheme.isLightTheme();
            ImageView imageView = this.checkView;
            if (!lightSelected && StringUtil.isEqual(pictureTheme, ThemeAdapter.this.selectedTheme))
            {
                hideCheck = false;
            }
            ViewUtil.setGone(imageView, hideCheck);
            // A non-zero bundled thumbnail resource wins over any path; otherwise the resolved
            // path loads with R.drawable.default_pic_v passed along.
            if (pictureTheme.getThumbRes() != 0)
            {
                MusicImageLoader.setPlaceholder(this.imageView, pictureTheme.getThumbRes());
            }
            else
            {
                MusicImageLoader.loadImage(this.imageView, resolveImagePath(pictureTheme), R.drawable.default_pic_v);
            }
            // Only type 2 themes take their state from DownloadUtils and listen for download
            // events; all others get state 3, so they can be applied at once.
            if (pictureTheme.getType() == 2)
            {
                this.progressView.setState(DownloadUtils.getState(pictureTheme.getPicturePath()));
                DownloadObserver.addObserver(pictureTheme.getPicturePath(), this);
                return;
            }
            this.progressView.setState(3);
        }

        public void refreshCheck()
        {
            ViewUtil.setGone(this.checkView, !StringUtil.isEqual(this.theme, ThemeAdapter.this.selectedTheme));
        }

        @Override
        public void onClick(View view)
        {
            boolean checkShown = true;
            // The image applies the theme only in state 3 and while the check is not visible (0 is
            // View.VISIBLE), so tapping the checked theme does nothing; the progress view starts a
            // download only from state 0, moving to state 1 first so further taps are ignored.
            if (view == this.imageView)
            {
                boolean downloaded;
                if (this.progressView.getState() == 3)
                {
                    downloaded = true;
                }
                else
                {
                    downloaded = false;
                }
                if (this.checkView.getVisibility() != 0)
                {
                    checkShown = false;
                }
                if (downloaded && !checkShown)
                {
                    ThemeAdapter.this.downloadTheme(this.theme);
                }
            }
            else if (view == this.progressView && this.progressView.getState() == 0)
            {
                this.progressView.setState(1);
                DownloadUtils.download(this.theme.getPicturePath(), this);
            }
        }

        @Override
        public boolean onLongClick(View view)
        {
            // Only type 1 themes open SkinMenuDialog on a long press; returning false leaves the
            // event unconsumed.
            if (this.theme.getType() == 1)
            {
                SkinMenuDialog.newInstance(ThemeAdapter.this.activity, this.theme).show(ThemeAdapter.this.activity.getSupportFragmentManager(), null);
            }
            return false;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i)
    {
        // Only theme cells are bound, with - 1 undoing the add cell offset; the add cell has no
        // data.
        if (viewHolder.getItemViewType() == 1)
        {
            ((ThemeHolder) viewHolder).bind(this.themes.get(i - 1));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List<Object> list)
    {
        // Any non-empty payload on a theme cell only refreshes the check; the add cell and full
        // binds go through the base method to the two-argument bind.
        if (viewHolder.getItemViewType() == 1 && !list.isEmpty())
        {
            ((ThemeHolder) viewHolder).refreshCheck();
        }
        else
        {
            super.onBindViewHolder(viewHolder, i, list);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        LayoutInflater layoutInflater = this.activity.getLayoutInflater();
        if (i == 0)
        {
            return new AddThemeHolder(layoutInflater.inflate(R.layout.activity_theme_item_add, viewGroup, false));
        }
        return new ThemeHolder(layoutInflater.inflate(R.layout.activity_theme_item, viewGroup, false));
    }
}
