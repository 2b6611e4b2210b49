/*
 * Runs on the UI thread: applies the prepared theme through SkinManager, then passes another
 * copyTheme(2, false) result to setSelectedTheme to move the check.
 */
package app.ui.adapter;

import skin.SkinManager;

class ThemeApplyUiTask implements Runnable
{
    final ThemeApplyTask task;

    ThemeApplyUiTask(ThemeApplyTask themeApplyTask)
    {
        this.task = themeApplyTask;
    }

    @Override
    public void run()
    {
        SkinManager.getInstance().applyTheme(this.task.theme);
        this.task.adapter.setSelectedTheme(this.task.theme.copyTheme(2, false));
    }
}
