/*
 * Decides whether two queue items count as the same entry.
 */
package music.controller;

public interface ItemEquality<T> {
	boolean isSameItem(T oldItem, T newItem);
}
