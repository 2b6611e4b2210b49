package base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prisario.base.activity.BaseDialog;
import com.prisario.music.activity.base.BaseActivity;

/**
 * Centred dialog whose subclasses build their view in onCreateView. Views whose shape follows the
 * orientation are resized through updateSquareSize.
 */
public abstract class BaseDialogFragment2 extends BaseDialog<BaseActivity> {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateSquareSize(isLandscape);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSquareSize(isLandscape);
    }

    /**
     * Resizes the views whose proportions depend on the orientation. Called once the view exists
     * and after each configuration change, with isLandscape.
     */
    protected void updateSquareSize(boolean limitLandscape) {
    }
}
