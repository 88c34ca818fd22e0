/*
 * Contract for grid adapters that move an item between positions and report their column count.
 */
package com.dorsalia.audioeditor.dynamicgrid;

public interface Ig_DynamicGridAdapterInterface {
    public void reorderItems(int originalPosition, int newPosition);
    public int getColumnCount();
}
