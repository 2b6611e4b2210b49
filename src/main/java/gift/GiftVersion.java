/*
 * Mutable settings holder for gift versions: a version string, two long intervals, a dialog style,
 * max and display counts, a selected index and an ordered list of ClassifyInterval entries. Values
 * start at their defaults and change only through the setters or addClassifyInterval.
 */
package gift;

import java.util.ArrayList;
import java.util.List;

import classify.ClassifyInterval;

public class GiftVersion {

    private String version;
    private long interval;
    private long subInterval;
    /**
     * Defaults are style 0, max count 40000, display count 3 and selected index -1, while both
     * intervals start at 0 and version at null.
     */
    private int giftDialogShowStyle = 0;
    private int mMaxCount = 40000;
    private int mDisplayCount =3;
    private int selectedIndex = -1;
    private final List<ClassifyInterval> classifyIntervals = new ArrayList<>();

    public void addClassifyInterval(ClassifyInterval classifyInterval) {
        // Appends without checking for duplicates.
        classifyIntervals.add(classifyInterval);
    }

    public List<ClassifyInterval> getClassifyIntervals() {
        // Returns the live list, so changes made through it show up here.
        return classifyIntervals;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getGiftDialogShowStyle() {
        return giftDialogShowStyle;
    }

    public long getInterval() {
        return interval;
    }

    public int getDisplayCount() {
        return mDisplayCount;
    }

    public int getMaxCount() {
        return mMaxCount;
    }

    public long getSubInterval() {
        return subInterval;
    }

    public String getVersion() {
        return version;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setGiftDialogShowStyle(int giftDialogShowStyle) {
        this.giftDialogShowStyle = giftDialogShowStyle;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setDisplayCount(int displayCount) {
        this.mDisplayCount = displayCount;
    }

    public void setMaxCount(int maxCount) {
        this.mMaxCount = maxCount;
    }

    public void setSubInterval(long subInterval) {
        this.subInterval = subInterval;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Leaves out the counts and the selected index, so two objects can print alike and still
        // differ.
        return "GiftVersion{" +
                "version='" + version + '\'' +
                ", interval=" + interval +
                ", subInterval=" + subInterval +
                ", giftDialogShowStyle=" + giftDialogShowStyle +
                ", mClassifyIntervalList=" + classifyIntervals +
                '}';
    }
}
