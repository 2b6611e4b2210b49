package com.prisario.music.view.index;

/**
 * Maps between positions in the data list and adapter positions, for adapters that insert rows
 * (headers, ads) between the data.
 */
public interface PositionConverter {

    /**
     * Adapter position of the data item at index.
     */
    int getItemPosition(int index);

    /**
     * Data index of the item at the adapter position.
     */
    int getDataPosition(int position);
}
