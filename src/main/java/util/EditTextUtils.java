package util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.widget.EditText;

import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads an EditText's text, caps its length and gives it skin colours.
 */
public final class EditTextUtils {

    /** Alpha of the hint colour (128 of 255), as the search box uses. */
    private static final int HINT_ALPHA = 128;
    /** Alpha of the selection highlight (77 of 255), as the search box uses. */
    private static final int HIGHLIGHT_ALPHA = 77;

    private EditTextUtils() {
    }

    /**
     * The text as a String trimmed of surrounding white space, never null, so text of blanks
     * alone reads as empty. Every caller checks the result for empty (or parses it); callers pass
     * false for names and queries and true for field values, and both get the same text.
     */
    public static String getText(EditText editText, boolean fieldValue) {
        Editable editable = editText == null ? null : editText.getText();
        return editable == null ? "" : editable.toString().trim();
    }

    /**
     * Caps the text at maxLength characters. Other input filters stay; an earlier cap is
     * replaced.
     */
    public static void setMaxLength(EditText editText, int maxLength) {
        List<InputFilter> filters = new ArrayList<>();
        InputFilter[] current = editText.getFilters();
        if (current != null) {
            for (InputFilter filter : current) {
                if (!(filter instanceof InputFilter.LengthFilter)) {
                    filters.add(filter);
                }
            }
        }
        filters.add(new InputFilter.LengthFilter(maxLength));
        editText.setFilters(filters.toArray(new InputFilter[0]));
    }

    /**
     * Text in textColor and hint in textColor at half alpha; the underline, the cursor (Android
     * 10 and later) and a faint selection highlight in accentColor.
     */
    public static void setColors(EditText editText, int textColor, int accentColor) {
        editText.setTextColor(textColor);
        editText.setHintTextColor(ColorUtils.setAlphaComponent(textColor, HINT_ALPHA));
        editText.setHighlightColor(ColorUtils.setAlphaComponent(accentColor, HIGHLIGHT_ALPHA));
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(accentColor));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Drawable cursor = editText.getTextCursorDrawable();
            if (cursor != null) {
                cursor = cursor.mutate();
                cursor.setTint(accentColor);
                editText.setTextCursorDrawable(cursor);
            }
        }
    }
}
