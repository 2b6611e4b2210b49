/*
 * Shows a tip about simultaneous play with one OK button that dismisses it. The message has two
 * numbered lines when ConfigUtils.supportsSimultaneousPlay is true, and only the second message
 * otherwise. The square title image changes its size ratio with orientation, and two skin tags
 * color the OK button and the image background.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.view.square.SquareImageView;
import com.prisario.music.view.square.SquareUtils;

import skin.SkinConfig;

import media.plus.music.musicplayer.R;

import util.ColorUtil;
import common.ConfigUtils;
import util.DensityUtil;
import util.ViewUtil;

import base.BaseDialogFragment2;

public class SimultaneousTipDialog extends BaseDialogFragment2 implements View.OnClickListener {

    private SquareImageView titleImage;

    public static SimultaneousTipDialog newInstance() {
        return new SimultaneousTipDialog();
    }

    @Override
    protected void updateSquareSize(boolean limitLandscape) {
        if (titleImage != null) {
            // The image square uses 0.24 in landscape and 0.3 in portrait. The null check covers
            // calls made before onCreateView has found the view.
            titleImage.setSquare(SquareUtils.create(0, isLandscape ? 0.24f : 0.3f));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_simultaneous_tip, null);
        titleImage = view.findViewById(R.id.dialog_title);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        String msg;
        if (ConfigUtils.supportsSimultaneousPlay()) {
            // Each line gets a "1、" or "2、" prefix, and a newline separates them.
            msg = "1、" + activity.getString(R.string.simultaneous_play_dialog_msg_1) + "\n"
                    + "2、" + activity.getString(R.string.simultaneous_play_dialog_msg_2);
        } else {
            msg = activity.getString(R.string.simultaneous_play_dialog_msg_2);
        }
        ((TextView) view.findViewById(R.id.dialog_message)).setText(msg);
        updateSquareSize(isLandscape);
        return view;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public boolean apply(SkinConfig config, Object tag, View view) {
        // The OK button gets a rounded selector in the theme color, using 0x1AFFFFFF for its
        // second state, with 4 dp corners.
        if ("dialogButtonOK".equals(tag)) {
            int radius = DensityUtil.dp2px(view.getContext(), 4.0f);
            ViewUtil.setBackground(view, ColorUtil.createRoundSelector(config.getThemeColor(),
                    0x1AFFFFFF, radius));
            return true;
        } else if ("dialogImage".equals(tag)) {
            // The title image background is filled with the theme color.
            view.setBackgroundColor(config.getThemeColor());
            return true;
        }
        return super.apply(config, tag, view);
    }
}
