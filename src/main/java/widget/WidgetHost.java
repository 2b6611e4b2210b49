package widget;

import android.content.Context;

import com.prisario.music.entity.Music;

import model.PlayerSettings;

/**
 * Contract for a widget: init it with a context, then redraw it from the current track and
 * settings.
 */
public interface WidgetHost {

    void updateWidget(Music bean, PlayerSettings settings);

    void init(Context context);
    int getSize();
    int getSizeLevel();

}
