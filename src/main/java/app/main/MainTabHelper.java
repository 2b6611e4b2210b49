/*
 * Handles the main screen's four tabs. It maps tab ids 0 to 3 to fragments and names, converts
 * between positions among shown tabs and tab ids, and loads and saves the tab order and visibility
 * as a preference string. The string has the form "id,show;id,show;…" with show written as 1 or 0.
 * When the saved string is missing or malformed, four default tabs are used, in order 0 to 3 and
 * all shown. The selected tab is stored as an id, so it survives reordering or hiding other tabs.
 */
package app.main;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import app.util.MusicPreferences;
import app.util.MusicSetUtil;

import java.util.ArrayList;
import java.util.List;

import media.plus.music.musicplayer.R;

import common.AppContext;
import common.AppLog;
import common.ListUtils;

import base.BaseFragment;

import app.fragment.MusicListFragment;
import app.fragment.MusicSetFragment;

public class MainTabHelper {

    /**
     * One tab entry: its id and whether the user has chosen to show it. Two entries are equal only
     * when both fields match.
     */
    public static final class TabChild {
        public TabChild(int id, boolean show) {
            this.id = id;
            this.show = show;
        }

        public int id;
        public boolean show;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || TabChild.class != o.getClass()) return false;
            TabChild tab = (TabChild) o;
            return id == tab.id && show == tab.show;
        }

        @Override
        public String toString() {
            return "TabChild{" +
                    "id=" + id +
                    ", show=" + show +
                    '}';
        }
    }

    public static BaseFragment createTabFragment(Context context, int id) {
        // Ids 1 to 3 open set fragments, and id 0 or any unknown id opens the track list.
        switch (id) {
            case 1:
                return MusicSetFragment.newInstance(-4);
            case 2:
                return MusicSetFragment.newInstance(-5);
            case 3:
                return MusicSetFragment.newInstance(-8);
            case 0:
            default:
                return MusicListFragment.newInstance(MusicSetUtil.createTracksSet(context), false);
        }
    }

    /**
     * 显示的第几个tab
     */
    public static int getVisibleTabId(List<TabChild> list, int index) {
        // index counts shown tabs only. For example, with tabs [0 shown, 1 hidden, 2 shown, 3
        // shown], index 1 gives id 2. An index past the shown count gives 0.
        int count = 0;
        for (int i = 0; i < list.size(); i++) {
            TabChild tab = list.get(i);
            if (tab.show) {
                if (index == count) {
                    return tab.id;
                }
                count++;
            }
        }
        return 0;
    }

    private static List<TabChild> createDefaultTabs() {
        // Ids 0 to 3 in order, each shown.
        List<TabChild> list = new ArrayList<TabChild>(4);
        for (int i = 0; i < 4; i++) {
            list.add(new TabChild(i, true));
        }
        return list;
    }

    /**
     * Returns the list position of the saved tab id when that tab is shown. A hidden or unknown
     * saved id gives 0. The position counts shown tabs only, as in getVisibleTabId.
     */
    public static int getCurrentTabIndex(List<TabChild> list) {
        // Example: with saved id 3 and tabs [0 shown, 1 hidden, 2 shown, 3 shown], the loop counts
        // two shown tabs before reaching id 3 and returns 2.
        int tabId = MusicPreferences.getInstance().getTabId();
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            TabChild tab = list.get(i);
            if (tab.id == tabId) {
                return tab.show ? index : 0;
            }
            if (tab.show) {
                index++;
            }
        }
        return 0;
    }

    /**
     * Names the shown tabs in the saved order, joined by ", ".
     */
    public static String getTabNames() {
        Application application = AppContext.getInstance().getApplication();
        StringBuilder tabNames = new StringBuilder();
        for (TabChild tab : loadTabList()) {
            if (tab.show) {
                // A separator is added only when earlier names exist. For example, with only
                // artists and albums shown, the result is their two localized names separated by
                // ", ".
                tabNames.append(tabNames.length() > 0 ? ", " : "").append(getTabName(application, tab.id, false));
            }
        }
        return tabNames.toString();
    }

    public static String getTabName(Context context, int id, boolean isUpperCase) {
        String name;
        switch (id) {
            case 1:
                name = context.getString(R.string.artists);
                break;
            case 2:
                name = context.getString(R.string.albums);
                break;
            case 3:
                name = context.getString(R.string.genres);
                break;
            case 0:
            default:
                name = context.getString(R.string.tracks);
                break;
        }
        // toUpperCase uses the default locale.
        return isUpperCase ? name.toUpperCase() : name;
    }

    public static int countShownTabs(List<TabChild> list) {
        int count = 0;
        for (TabChild child : list) {
            if (child.show) {
                count++;
            }
        }
        return count;
    }

    public static List<TabChild> loadTabList() {
        String tabData = MusicPreferences.getInstance().getLastTab();
        if (tabData == null) {
            return createDefaultTabs();
        }
        // Entries are separated by ";" and each entry holds an id and a flag separated by ",".
        String[] datas = tabData.split(";");
        if (datas.length == 0) {
            return createDefaultTabs();
        }
        List<TabChild> list = new ArrayList<TabChild>();
        for (String s : datas) {
            String[] strings = s.split(",");
            // One entry without exactly two parts rejects the whole string and falls back to the
            // defaults, rather than keeping a partial list.
            if (strings.length != 2) {
                return createDefaultTabs();
            }
            try {
                int id = Integer.parseInt(strings[0]);
                // Any nonzero flag counts as shown.
                boolean show = Integer.parseInt(strings[1]) != 0;
                list.add(new TabChild(id, show));
            } catch (NumberFormatException e) {
                if (AppLog.debug) {
                    e.printStackTrace();
                }
                return createDefaultTabs();
            }
        }
        // Loading accepts any count of well-formed entries and does not check ids, while
        // saveTabList accepts only lists of exactly four.
        return list;
    }

    public static void saveTabList(List<TabChild> list) {
        // A null list or a size other than four is refused and nothing is written.
        if (list == null || list.size() != 4) {
            if (AppLog.debug) {
                Log.e("MainTabHelper", "saveTabList failed!");
            }
            return;
        }
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            TabChild tab = list.get(i);
            value.append(tab.id);
            value.append(",");
            value.append(tab.show ? 1 : 0);
            // No ";" after the last entry, which matches how loadTabList splits the string.
            if (i != list.size() - 1) {
                value.append(";");
            }
        }
        MusicPreferences.getInstance().setLastTab(value.toString());
    }

    public static void setCurrentTab(List<TabChild> list, int position) {
        // tab stays null when the list is null or position is beyond the number of shown tabs.
        TabChild tab = null;
        if (list != null) {
            int i = 0;
            for (TabChild child : list) {
                if (child.show) {
                    if (i == position) {
                        tab = child;
                        break;
                    }
                    i++;
                }
            }
        }
        // The list is also checked with ListUtils against the position before anything is saved.
        if (ListUtils.isInvalidIndex(list, position)) {
            return;
        }
        // The preference is written only when the chosen id differs from the saved one.
        if (tab != null && tab.id != MusicPreferences.getInstance().getTabId()) {
            MusicPreferences.getInstance().setTabId(tab.id);
        }
    }
}
