/*
 * Holds per-placement gift settings: start index, show count and limit, each chosen by matching
 * the placement name against fixed strings, with create filling all three and setters allowing
 * overrides afterwards.
 */
package gift;

public class GiftConfig {
    private int startIndex;
    private int showCount;
    private int limit;

    // 私有构造函数
    private GiftConfig() {
    }

    // 创建方法
    public static GiftConfig create(String placement) {
        GiftConfig config = new GiftConfig();
        config.startIndex = startIndexFor(placement);
        config.showCount = showCountFor(placement);
        config.limit = limitFor(placement);
        return config;
    }

    public static int showCountFor(String placement) {
        // Literal first, so a null placement takes the default branch instead of throwing.
        if ("carousel".equals(placement)) {
            return 10000;
        } else if ("sidebar".equals(placement)) {
            return 3;
        } else if ("interstitial".equals(placement)) {
            return 3;
        } else {
            return 5;
        }
    }

    public static int limitFor(String placement) {
        // Matched independently of the other two lookups, so one name can hit a special case in
        // one table and the default in another.
        if ("rate".equals(placement)) {
            return 5;
        } else if ("dialog".equals(placement)) {
            return 2;
        } else if ("wall".equals(placement)) {
            return 1000;
        } else {
            return 10;
        }
    }

    public static int startIndexFor(String placement) {
        // For example, create("banner") gives start index 2, show count 5 and limit 10, since
        // banner only matches here.
        if ("banner".equals(placement)) {
            return 2;
        } else {
            return 0;
        }
    }

    public int getLimit() {
        return this.limit;
    }

    public int getShowCount() {
        return this.showCount;
    }

    public int getStartIndex() {
        return this.startIndex;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    @Override
    public String toString() {
        return "GiftConfig{" + "mStartIndex=" + this.startIndex + ", mShowCount=" + this.showCount + ", mLimit=" + this.limit + '}';
    }
}
