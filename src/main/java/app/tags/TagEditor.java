/*
 * Shared base class for the tag editors. It holds the hosting activity and serves as the
 * TextWatcher for their inputs, setting changed on any text change. The flag is never cleared in
 * this class.
 */
package app.tags;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.LinearLayout;

import com.prisario.music.activity.ActivityEditTags;

public abstract class TagEditor implements TextWatcher {
    protected ActivityEditTags activity;
    protected boolean changed;

    public TagEditor(ActivityEditTags activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit, even one that restores the earlier text, sets the flag.
        changed = true;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public abstract boolean isModified();

    public abstract void createView(LinearLayout container);

    public abstract void onArtworkSelected(Object selected);

    public abstract void save();
}
