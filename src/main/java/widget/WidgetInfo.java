package widget;

import com.prisario.music.widget.Widget4x2;
import com.prisario.music.widget.Widget4x2Large;

import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

/**
 * One home screen widget the app offers: its name, a preview picture and its provider class.
 */
public class WidgetInfo {

    private final int title;
    private final int imageRes;
    private final Class<?> widgetClass;

    public WidgetInfo(int title, int imageRes, Class<?> widgetClass) {
        this.title = title;
        this.imageRes = imageRes;
        this.widgetClass = widgetClass;
    }

    /**
     * The widgets the app offers, in the order the widget screen lists them.
     */
    public static List<WidgetInfo> getWidgetList() {
        List<WidgetInfo> list = new ArrayList<>(2);
        list.add(new WidgetInfo(R.string.widget_4x2_label, R.drawable.widget_preview_4x2, Widget4x2.class));
        list.add(new WidgetInfo(R.string.widget_4x2_large_label, R.drawable.widget_preview_4x2_large, Widget4x2Large.class));
        return list;
    }

    public int getTitle() {
        return title;
    }

    public int getImageRes() {
        return imageRes;
    }

    public Class<?> getWidgetClass() {
        return widgetClass;
    }
}
