/*
 * Shows a menu for a picture theme whose only action deletes it. The theme does not travel in
 * fragment arguments. newInstance stores it in a ViewModel from the activity's ViewModelStore, and
 * onCreateContentView reads it back from the same store. A delete tap dismisses the dialog and
 * passes the theme to the activity, which must be an ActivityTheme for the cast to succeed.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.base.BaseActivity;

import media.plus.music.musicplayer.R;

import base.BaseDialogFragment;

import app.theme.PictureTheme;

public class SkinMenuDialog extends BaseDialogFragment implements View.OnClickListener {

    private PictureTheme skinItem;

    public static SkinMenuDialog newInstance(BaseActivity activity, PictureTheme skin) {
        SkinMenuDialog dialog = new SkinMenuDialog();
        // The same factory and the activity's store are used here and in onCreateContentView, so
        // both get the same SkinMenuViewModel instance.
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        ViewModelProvider viewModelProvider = new ViewModelProvider(activity.getViewModelStore(), factory);
        viewModelProvider.get(SkinMenuViewModel.class).setSkin(skin);
        return dialog;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        ViewModelProvider viewModelProvider = new ViewModelProvider(activity.getViewModelStore(), factory);
        skinItem = viewModelProvider.get(SkinMenuViewModel.class).getSkin();
        View view = inflater.inflate(R.layout.dialog_skin_menu, null);
        view.findViewById(R.id.skin_delete).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Any click dismisses the dialog. Removal happens only for the delete button and only when
        // a theme was found in the ViewModel.
        dismiss();
        if (view.getId() == R.id.skin_delete) {
            if (skinItem != null) {
                ((ActivityTheme) activity).onThemeRemoved(skinItem);
            }
        }
    }

    /**
     * Holds the chosen theme between newInstance and onCreateContentView. Because it is scoped to
     * the activity's store, it outlives the dialog's own views.
     */
    public static class SkinMenuViewModel extends ViewModel {

        private PictureTheme skin;

        public PictureTheme getSkin() {
            return skin;
        }

        public void setSkin(PictureTheme skin) {
            this.skin = skin;
        }
    }
}
