/*
 * Holds the gift entities and a map from placement name to GiftConfig, seeded in the constructor
 * with default configs for eight placements. Both collections are handed out live, so changing
 * what getEntities or getConfigs return changes this object; copyFrom and clear replace or empty
 * both together.
 */
package gift;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import checker.GiftChecker;
import app.common.StringUtil;
import loader.GiftImageLoader;

/**
 * 礼品配置和实体的封装类
 */
public class GiftResult {

	private final List<GiftEntity> entities;
	private final Map<String, GiftConfig> configs;

	public GiftResult() {
		entities = new ArrayList<>();
		configs = new HashMap<>();
		configs.put("wall", GiftConfig.create("wall"));
		configs.put("rate", GiftConfig.create("rate"));
		configs.put("list", GiftConfig.create("list"));
		configs.put("interstitial", GiftConfig.create("interstitial"));
		configs.put("dialog", GiftConfig.create("dialog"));
		configs.put("carousel", GiftConfig.create("carousel"));
		configs.put("sidebar", GiftConfig.create("sidebar"));
		configs.put("banner", GiftConfig.create("banner"));
	}

	/**
	 * 清除数据
	 */
	public void clear() {
		// Clears the configs too, so getConfig returns null for every placement until new ones are
		// copied in.
		configs.clear();
		entities.clear();
	}

	/**
	 * 获取给定展示位置id对应的配置
	 */
	public GiftConfig getConfig(String placementId) {
		return configs.get(placementId);
	}

	public Map<String, GiftConfig> getConfigs() {
		return configs;
	}

	/**
	 * 获取全部的礼品实体
	 */
	public List<GiftEntity> getEntities() {
		return entities;
	}

	/**
	 *  获取可见的礼品总数
	 */
	public int countVisible() {
		List<GiftEntity> list = getEntities();
		if (list.isEmpty()) {
			// An empty list reports 6 rather than 0.
			return 6;
		}
		int count = 0;
		for (GiftEntity entity : list) {
			if (GiftChecker.isVisible(entity)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 获取集合是否为空
	 */
	public boolean isEmpty() {
		return entities.isEmpty();
	}

	/**
	 * 下载礼品
	 */
	public void prefetchGifts() {
		// Icons are preloaded for every entity lacking one, but at most one poster per call: the
		// first entity with a poster URL that is not installed and whose poster isn't loaded.
		int flag = 0;
		for (GiftEntity g : entities) {
			if (!g.isIconLoaded()) {
				GiftImageLoader.preload(g.getIconUrl());
			}
			if ((flag < 1) && (g.getPosterUrl() != null) && !g.isInstalled() && !g.isPosterLoaded()) {
				GiftImageLoader.preload(g.getPosterUrl());
				flag++;
			}
		}
	}

	/**
	 * 从给定的源拷贝数据
	 */
	public void copyFrom(GiftResult src) {
		configs.clear();
		entities.clear();
		// Entries are shared, not duplicated: both results then point to the same GiftConfig and
		// GiftEntity objects.
		configs.putAll(src.getConfigs());
		entities.addAll(src.getEntities());
	}

	/**
	 * 设置实体是否启动
	 */
	public boolean setEntityEnabled(String entityId, boolean enabled) {
		for (GiftEntity g : this.entities) {
			// Only the first matching id is changed; the return says whether any matched.
			if (StringUtil.isEqual(entityId, g.getId())) {
				g.setEnabled(enabled);
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return "GiftResult{mGiftConfigs=" + configs + ", mGiftEntities=" + entities + '}';
	}
}
