/*
 * Background half of applying a theme: it prepares the theme with the application context, shows a
 * failure toast if that returns false, and otherwise posts ThemeApplyUiTask to the activity's UI
 * thread.
 */
package app.ui.adapter;

import common.AppContext;
import util.ToastUtil;
import app.theme.PictureTheme;

import media.plus.music.musicplayer.R;

class ThemeApplyTask implements Runnable
{
    final ThemeAdapter adapter;
    final PictureTheme theme;

    ThemeApplyTask(ThemeAdapter adapter, PictureTheme pictureTheme)
    {
        this.adapter = adapter;
        this.theme = pictureTheme;
    }

    @Override
    public void run()
    {
        if (!this.theme.prepare(AppContext.getInstance().getContext()))
        {
            ToastUtil.show(this.adapter.activity, R.string.failed);
        }
        else
        {
            this.adapter.activity.runOnUiThread(new ThemeApplyUiTask(this));
        }
    }
}
