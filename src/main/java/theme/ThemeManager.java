package theme;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.theme.PictureTheme;
import app.theme.ThemeHolder;

import prefs.SharedPrefs;

import skin.SkinConfig;
import skin.SkinManager;

/**
 * Keeps the themes on disk: the list the theme screen shows (bundled pictures first, then the
 * user's own) and the theme in use, both as JSON in the "skin_preference" file.
 */
public class ThemeManager {

    /**
     * The bundled theme pictures, in assets. The first is the default theme; bg_white is the light
     * theme.
     */
    private static final String[] DEFAULT_PICTURES = {
            "skin/res/bg_001.jpg", "skin/res/bg_002.jpg", "skin/res/bg_003.jpg", "skin/res/bg_white.png"
    };

    private static final String KEY_THEMES = "themes";
    private static final String KEY_CURRENT_THEME = "current_theme";

    private final SharedPrefs prefs = new SharedPrefs("skin_preference");

    /**
     * Cold start: makes the saved theme (the default theme the first time) the current skin,
     * loading its pictures first.
     */
    public void load(Context context) {
        SkinManager.getInstance().applyTheme(loadCurrentTheme(context));
    }

    /**
     * The saved theme in use, or the default theme, with its pictures loaded when a context is
     * given.
     */
    public PictureTheme loadCurrentTheme(Context context) {
        PictureTheme theme = null;
        String json = prefs.getString(KEY_CURRENT_THEME, null);
        if (json != null) {
            try {
                theme = fromJson(new JSONObject(json));
            } catch (JSONException e) {
                theme = null;
            }
        }
        if (theme == null) {
            theme = createDefaultTheme(DEFAULT_PICTURES[0]);
        }
        if (context != null && !theme.prepare(context) && theme.getType() != 0) {
            // The user's picture is gone: fall back to the default theme, keeping the colour.
            PictureTheme fallback = createDefaultTheme(DEFAULT_PICTURES[0]);
            fallback.setThemeColor(theme.getThemeColor());
            fallback.prepare(context);
            theme = fallback;
        }
        return theme;
    }

    /**
     * Remembers the theme in use. Only picture themes (and the night theme) are kept.
     */
    public void saveCurrentTheme(SkinConfig skin) {
        if (skin instanceof PictureTheme) {
            try {
                prefs.putString(KEY_CURRENT_THEME, toJson((PictureTheme) skin).toString());
            } catch (JSONException e) {
                // a theme with no values to write; nothing is saved
            }
        }
    }

    /**
     * The theme list of the theme screen: the saved list, or the bundled themes the first time.
     */
    public List<PictureTheme> loadThemes(Context context) {
        List<PictureTheme> themes = new ArrayList<>();
        String json = prefs.getString(KEY_THEMES, null);
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    themes.add(fromJson(array.getJSONObject(i)));
                }
                return themes;
            } catch (JSONException e) {
                themes.clear();
            }
        }
        for (String picture : DEFAULT_PICTURES) {
            themes.add(createDefaultTheme(picture));
        }
        return themes;
    }

    public void saveThemes(List<PictureTheme> themes) {
        JSONArray array = new JSONArray();
        try {
            for (PictureTheme theme : themes) {
                array.put(toJson(theme));
            }
        } catch (JSONException e) {
            return;
        }
        prefs.putString(KEY_THEMES, array.toString());
    }

    /**
     * Puts the edited copy of a theme in the list in place of the theme it was made from (or at the
     * end when that is no longer listed) and saves the list. The returned holder tells the theme
     * screen to reload its list.
     */
    public ThemeHolder mergeTheme(PictureTheme source, PictureTheme edited) {
        List<PictureTheme> themes = loadThemes(null);
        PictureTheme copy = edited.copyTheme(2, false);
        int index = themes.indexOf(source);
        if (index >= 0) {
            themes.set(index, copy);
        } else {
            themes.add(copy);
        }
        saveThemes(themes);
        return new ThemeHolder(ThemeHolder.TYPE_NIGHT, copy);
    }

    private static PictureTheme createDefaultTheme(String picture) {
        PictureTheme theme = new PictureTheme();
        theme.setPicturePath(picture);
        theme.setThumbPath(picture);
        theme.setThemeColor(theme.getDefaultAccentColor());
        return theme;
    }

    private static JSONObject toJson(PictureTheme theme) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("code", theme.getThemeCode());
        object.put("picture", theme.getPicturePath());
        object.put("thumb", theme.getThumbPath());
        object.put("color", theme.getThemeColor());
        object.put("blur", theme.getThumbSize());
        object.put("border", theme.getBorderColor());
        return object;
    }

    private static PictureTheme fromJson(JSONObject object) {
        PictureTheme theme = new PictureTheme();
        theme.setPicturePath(object.optString("picture", null));
        theme.setThumbPath(object.optString("thumb", null));
        theme.setThemeColor(object.optInt("color", theme.getDefaultAccentColor()));
        theme.setThumbSize(object.optInt("blur", 0));
        theme.setBorderColor(object.optInt("border", theme.getBorderColor()));
        // Code 99 is the night theme, which copyTheme builds from the same values.
        return object.optInt("code", 2) == 99 ? theme.copyTheme(99, false) : theme;
    }
}
