/*
 * Keeps the play queue as a list plus a cursor and a cached current item, and hands play-mode
 * decisions and change notices to a PlayQueue listener from PlayModeHelper. Public mutators check
 * that they run on the main thread. Each returns a QueueResult whose dataChanged flag means the
 * current item switched or was refreshed, and whose queueChanged flag means the list contents
 * changed. Every cursor move goes through setCursor, which keeps currentItem equal to
 * items.get(cursor), or null for an empty list.
 */
package music.controller;

import android.util.Log;

import playmode.PlayModeHelper;
import playmode.PlayQueue;

import common.AppLog;
import common.ListUtils;
import app.common.StringUtil;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class PlayerQueue<T> {
	private PlayQueue<T> listener;
	// 实际数据
	private final List<T> items;
	// 游标
	private int cursor;
	private T currentItem;
	private final ItemEquality<T> comparator;

	public PlayerQueue(ItemEquality<T> comparator) {
		this.comparator = comparator;
		this.items = new ArrayList<>();
		listener = PlayModeHelper.currentMode();
		listener.setListener(comparator);
	}


	/**
	 * Any out-of-range index, including -1, falls back to 0, so an empty list ends with cursor 0
	 * and currentItem null.
	 */
	private void setCursor(int index) {
		if (ListUtils.isInvalidIndex(items, index)) {
			cursor = 0;
			currentItem = items.isEmpty() ? null : items.get(cursor);
		} else {
			cursor = index;
			currentItem = items.get(cursor);
		}
	}


	/**
	 * Throws IllegalThreadStateException when called off the main thread.
	 */
	private static void checkThread() {
		if (!AppUtils.isMainThread()) {
			throw new IllegalThreadStateException("Cannot run in work thread!");
		}
	}

	/**
	 * The listener gets the emptied list, cursor 0 and a null current item.
	 */
	private void resetQueue() {
		items.clear();
		setCursor(0);
		listener.onQueueCleared(items, cursor, currentItem);
	}

	/**
	 * Lookup uses equals, not the ItemEquality comparator. An item already queued is not added
	 * again but becomes current: with [A, B] and cursor 0, addUnique(B) gives dataChanged true,
	 * queueChanged false and no listener call.
	 */
	public QueueResult addUnique(T item) {
		checkThread();
		boolean queueEmpty = items.isEmpty();
		int index = items.indexOf(item);
		boolean queueChanged = false;
		if (index == -1) {
			items.add(item);
			index = items.size() - 1;
			queueChanged = true;
		}
		boolean dataChanged = queueEmpty || this.cursor != index;
		if (dataChanged) {
			setCursor(index);
		}
		if (queueChanged) {
			listener.onQueueAdded(items, ListUtils.singletonList(item), cursor, currentItem);
		}
		return QueueResult.create(dataChanged, queueChanged);
	}

	/**
	 * The new listener is given the comparator and, if the queue is not empty, receives the
	 * current state through onQueueInitialized.
	 */
	public void setListener(PlayQueue<T> listener) {
		this.listener = listener;
		this.listener.setListener(comparator);
		if (!items.isEmpty()) {
			this.listener.onQueueInitialized(items, cursor, currentItem);
		}
	}

	/**
	 * dataChanged is reported even when index equals the current cursor or is invalid and falls
	 * back to 0.
	 */
	public QueueResult playAt(int index) {
		checkThread();
		setCursor(index);
		T target = currentItem;
		listener.onCurrentChanged(items, cursor, target);
		return QueueResult.create(true, false);
	}

	/**
	 * The list is replaced only when ListUtils.isEqual says it differs; in that case the listener
	 * gets onQueueInitialized, otherwise just onCurrentChanged.
	 */
	public QueueResult replaceItems(List<T> newItems, int index) {
		checkThread();
		boolean queueChanged = !ListUtils.isEqual(this.items, newItems);
		if (queueChanged) {
			items.clear();
			this.items.addAll(newItems);
		}
		setCursor(index);
		T target = currentItem;
		if (queueChanged) {
			listener.onQueueInitialized(items, cursor, target);
		} else {
			listener.onCurrentChanged(items, cursor, target);
		}
		return QueueResult.create(true, queueChanged);
	}

	/**
	 * indexOf returns -1 for an item not in data, and Math.max turns that into 0.
	 */
	public QueueResult replaceItemsAt(List<T> data, T player) {
		return replaceItems(data, Math.max(0, data.indexOf(player)));
	}

	/**
	 * Also installs listener as the queue's listener. A non-empty list starts at a random
	 * position; an empty one gets no listener call but still reports both flags true.
	 */
	public QueueResult shuffle(List<T> data, PlayQueue<T> listener) {
		this.listener = listener;
		this.listener.setListener(comparator);
		boolean queueEmpty = ListUtils.size(data) == 0;
		this.items.clear();
		if (!queueEmpty) {
			this.items.addAll(data);
			setCursor(new Random().nextInt(this.items.size()));
			this.listener.onQueueInitialized(items, cursor, currentItem);
		} else {
			setCursor(0);
		}
		if (AppLog.DEBUG) {
			Log.e("lebing", "shuffle mCursor:" + cursor + "mCursorData:" + currentItem);
		}
		return QueueResult.create(true, true);
	}


	public int getSize() {
		return items.size();
	}


	/**
	 * The cursor follows the swapped item, so the current item stays the same and dataChanged is
	 * false; equal or invalid indices return EMPTY.
	 */
	public QueueResult swapItems(int from, int to) {
		checkThread();
		if (from == to || ListUtils.isInvalidIndex(items, from) || ListUtils.isInvalidIndex(items, to)) {
			return QueueResult.EMPTY;
		}
		Collections.swap(items, from, to);
		listener.onItemMoved(items, from, to);
		if (this.cursor == from) {
			setCursor(to);
		} else if (this.cursor == to) {
			setCursor(from);
		}
		return QueueResult.create(false, false);
	}

	/**
	 * Matches by equals and runs operation(queued, player) on each match. setCursor(cursor) then
	 * re-reads the entry at the unchanged cursor, and queueChanged only means at least one match.
	 */
	public QueueResult processEqual(T player, ItemAction<T> operation) {
		checkThread();
		if (player == null || items.isEmpty()) return QueueResult.EMPTY;
		List<Integer> positions = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) {
			if (player.equals(items.get(i))) {
				positions.add(i);
			}
		}
		boolean dataChanged = positions.contains(cursor);
		boolean queueChanged = !positions.isEmpty();
		for (int index : positions) {
			operation.apply(items.get(index), player);
		}
		if (dataChanged) {
			setCursor(cursor);
		}
		return QueueResult.create(dataChanged, queueChanged);
	}


	/**
	 * Compares every queued item with every target through StringUtil.isEqual, n × m checks.
	 * dataChanged depends on targets containing the current item, and queueChanged is always
	 * false.
	 */
	public QueueResult processMatchingPairs(List<T> targets, ItemAction<T> operation) {
		checkThread();
		if (targets == null || targets.isEmpty() || items.isEmpty()) return QueueResult.EMPTY;
		T current = getCurrentItem();
		boolean dataChanged = current != null && targets.contains(current);
		for (int i = 0; i < items.size(); i++) {
			for (int j = 0; j < targets.size(); j++) {
				if (StringUtil.isEqual(targets.get(j), items.get(i))) {
					operation.apply(items.get(i), targets.get(j));
				}
			}
		}
		if (dataChanged) {
			setCursor(cursor);
		}
		return QueueResult.create(dataChanged, false);
	}

	/**
	 * accept is called for every item because it is evaluated first in the condition; dataChanged
	 * becomes true when it returns true at the cursor index.
	 */
	public QueueResult processIndexed(IndexedFilter<T> operation) {
		checkThread();
		boolean dataChanged = false;
		for (int i = 0; i < items.size(); i++) {
			if (operation.accept(items.get(i), i) && !dataChanged && cursor == i) {
				dataChanged = true;
			}
		}
		if (dataChanged) {
			setCursor(cursor);
		}
		return QueueResult.create(dataChanged, false);
	}

	/**
	 * Only appending to an empty queue moves the cursor (to 0) and reports dataChanged.
	 */
	public QueueResult append(T item) {
		checkThread();
		boolean queueChanged = items.isEmpty();
		items.add(item);
		if (queueChanged) {
			setCursor(0);
		}
		listener.onQueueAdded(items, ListUtils.singletonList(item), cursor, currentItem);
		return QueueResult.create(queueChanged, true);
	}

	public QueueResult appendAll(List<T> newItems) {
		checkThread();
		if (newItems == null || newItems.isEmpty()) {
			return QueueResult.create(false, false);
		}
		boolean queueChanged = items.isEmpty();
		items.addAll(newItems);
		if (queueChanged) {
			setCursor(0);
		}
		listener.onQueueAdded(items, newItems, cursor, currentItem);
		return QueueResult.create(queueChanged, true);
	}

	/**
	 * The cursor is unchanged because the item goes right after it: [A, B, C] with cursor 1
	 * becomes [A, B, X, C].
	 */
	public QueueResult insertAfterCursor(T item) {
		checkThread();
		if (items.isEmpty()) {
			items.add(item);
			setCursor(0);
			listener.onQueueAddedForNext(items, ListUtils.singletonList(item), cursor, currentItem);
			return QueueResult.create(true, true);
		}
		if (cursor == getSize() - 1) {
			items.add(item);
		} else {
			items.add(cursor + 1, item);
		}
		listener.onQueueAddedForNext(items, ListUtils.singletonList(item), cursor, currentItem);
		return QueueResult.create(false, true);
	}

	/**
	 * Same placement as insertAfterCursor, for a whole list; newItems must be non-null.
	 */
	public QueueResult insertAllAfterCursor(List<T> newItems) {
		checkThread();
		if (items.isEmpty()) {
			items.addAll(newItems);
			setCursor(0);
			listener.onQueueAddedForNext(items, newItems, cursor, currentItem);
			return QueueResult.create(true, true);
		}

		if (cursor == getSize() - 1) {
			items.addAll(newItems);
		} else {
			items.addAll(cursor + 1, newItems);
		}
		listener.onQueueAddedForNext(items, newItems, cursor, currentItem);
		return QueueResult.create(false, true);
	}

	public QueueResult removeAll(List<T> data) {
		checkThread();
		if (items.isEmpty() || ListUtils.size(data) == 0) {
			return QueueResult.EMPTY;
		}
		T currentItem = getCurrentItem();
		Set<T> toRemove = new HashSet<>(data);
		List<T> removedItems = new ArrayList<>();
		// 仅保留 data 中的条目，其余移入 removedItems
		ListUtils.collectMatching(items, removedItems, item -> !toRemove.contains(item));
		boolean queueChanged = !removedItems.isEmpty();
		boolean dataChanged = false;
		if (queueChanged) {
			// The old current item is looked up after the list changed. If it is gone, indexOf
			// gives -1, setCursor falls back to 0 and dataChanged is set; if it only shifted, the
			// cursor follows without dataChanged.
			int index = items.indexOf(currentItem);
			if (this.cursor != index) {
				dataChanged = index == -1;
				setCursor(index);
			}
			listener.onQueueChanged(items, removedItems, cursor, this.currentItem);
		}
		return QueueResult.create(dataChanged, queueChanged);
	}

	public QueueResult clear() {
		checkThread();
		if (items.isEmpty()) {
			return QueueResult.EMPTY;
		}
		resetQueue();
		return QueueResult.create(true, true);
	}

	public PlayQueue<T> getListener() {
		return listener;
	}

	public T getCurrentItem() {
		return currentItem;
	}

	public int getCursor() {
		return cursor;
	}

	/**
	 * Returns the backing list itself, so changes made through it skip the listener and the cursor
	 * bookkeeping.
	 */
	public List<T> getItems() {
		return items;
	}

	public int getItemCount() {
		return items.size();
	}

	/**
	 * The listener's play mode picks the next index. At the end of the queue succeed is false, and
	 * dataChanged tells whether the cursor still moved.
	 */
	public QueueResult moveToNext(boolean isAuto) {
		checkThread();
		if (AppLog.DEBUG) {
			Log.e("AudioPlayerQueue", "moveToNext oldCursor->" + this.cursor);
			Log.e("AudioPlayerQueue", "moveToNext useMode->" + isAuto);
		}
		if (items.isEmpty()) return QueueResult.EMPTY;
		int oldCursor = cursor;
		PlayQueue.NextStep next = listener.moveToNext(items, cursor, isAuto);
		setCursor(next.getIndex());
		if (next.isAtEnd()) {
			QueueResult result = new QueueResult();
			result.succeed = false;
			result.dataChanged = oldCursor != cursor;
			result.queueChanged = false;
			return result;
		}
		return QueueResult.create(true, false);
	}

	public QueueResult moveToPrevious() {
		checkThread();
		if (items.isEmpty()) {
			return QueueResult.EMPTY;
		}
		setCursor(listener.moveToPrevious(items, cursor).getIndex());
		return QueueResult.create(true, false);
	}

	/**
	 * Runs processMatching with a matcher that is true only at position index.
	 */
	public QueueResult moveTo(int index) {
		return processMatching((player, currentIndex) -> index == currentIndex);
	}

	public interface IndexedMatcher<T> {
		boolean matches(T item, int index);
	}

	/**
	 * Relies on collectMatching calling the predicate once per item in list order, since
	 * currentIndex counts those calls. Each match before the cursor shifts adjustedCursor back by
	 * one as matched entries leave the list: [A, B, C, D] with cursor 2, matching B and C, gives
	 * cursor 1, which is D. [A, B, C] with cursor 2, matching C, gives 2, which is out of range
	 * for [A, B], so setCursor falls back to 0.
	 */
	public QueueResult processMatching(IndexedMatcher<T> matcher) {
		checkThread();
		if (matcher == null || items.isEmpty()) return QueueResult.EMPTY;
		T before = getCurrentItem();
		List<T> matchedItems = new ArrayList<>();
		AtomicInteger currentIndex = new AtomicInteger(0);
		AtomicInteger adjustedCursor = new AtomicInteger(cursor);
		AtomicBoolean queueChanged = new AtomicBoolean(false);
		ListUtils.collectMatching(items, matchedItems, item -> {
			int index = currentIndex.get();
			boolean matches = matcher.matches(item, index);
			if (matches) {
				int cursor = this.cursor;
				if (index < cursor) {
					adjustedCursor.decrementAndGet();
					queueChanged.set(true);
				} else if (index == cursor && !queueChanged.get()) {
					queueChanged.set(true);
				}
			}
			currentIndex.incrementAndGet();
			return matches;
		});
		boolean dataChanged = queueChanged.get();
		boolean sizeChanged = !matchedItems.isEmpty();
		if (dataChanged) {
			setCursor(adjustedCursor.get());
		}
		listener.onQueueChanged(items, matchedItems, cursor, currentItem);
		// The returned dataChanged compares the current item before and after with
		// StringUtil.isEqual, not the internal flag.
		return QueueResult.create(!StringUtil.isEqual(before, getCurrentItem()), sizeChanged);
	}


	public QueueResult processListed(List<T> data) {
		return processMatching((player, index) -> data.contains(player));
	}

	public interface ItemAction<T> {
		void apply(T current, T target);
	}

	public interface IndexedFilter<T> {
		boolean accept(T item, int index);
	}


	/**
	 * EMPTY leaves succeed false and both flags false; create always sets succeed true.
	 */
	public static class QueueResult {
		private boolean succeed;      // 操作是否成功
		private boolean dataChanged;      // 数据是否发生切换
		private boolean queueChanged;    // 播放队列是否改变
		public static final QueueResult EMPTY = new QueueResult();

		public static QueueResult create(boolean dataChanged, boolean queueChanged) {
			QueueResult result = new QueueResult();
			result.succeed = true;
			result.dataChanged = dataChanged;
			result.queueChanged = queueChanged;
			return result;
		}

		public boolean isDataChanged() {
			return dataChanged;
		}

		public boolean isQueueChanged() {
			return queueChanged;
		}

		public boolean isSucceed() {
			return succeed;
		}

		@Override
		public String toString() {
			return "QueueResult{" +
					"succeed=" + succeed +
					", dataChanged=" + dataChanged +
					", queueChanged=" + queueChanged +
					'}';
		}
	}


}
