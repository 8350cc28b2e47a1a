package org.solbenex.create_nuclearindustry.reactor.control;

import java.util.HashMap;
import java.util.Map;

/**
 * The control channels' individual cells, tracked per column. Channels
 * sharing an X/Z footprint share one column; each column spans height cells
 * starting at firstY. A channel's insertion is its column's filled cells
 * divided by the height, and each cell counts once however many rods cover it.
 */
public final class ControlRodGrid {
    private final Map<Long, Integer> columnByXz;
    private final int[] channelColumn;
    private final int firstY;
    private final int height;
    private final boolean[] filled;
    private final int[] filledPerColumn;
    private int filledCells;

    public ControlRodGrid(int[] channelX, int[] channelZ, int firstY, int height) {
        this.firstY = firstY;
        this.height = Math.max(0, height);
        channelColumn = new int[channelX.length];
        // Capacity twice the channel count keeps the map from resizing while every footprint is
        // added.
        columnByXz = new HashMap<>(channelX.length * 2);
        for (int i = 0; i < channelX.length; i++) {
            Integer column = columnByXz.get(key(channelX[i], channelZ[i]));
            if (column == null) {
                // Columns are numbered in first-seen order, so indices run 0 to column count minus
                // one without gaps.
                column = columnByXz.size();
                columnByXz.put(key(channelX[i], channelZ[i]), column);
            }
            channelColumn[i] = column;
        }
        // Cells are laid out column by column: cell (column, row) sits at column * height + row.
        filled = new boolean[columnByXz.size() * this.height];
        filledPerColumn = new int[columnByXz.size()];
    }

    private static long key(int x, int z) {
        // The z mask keeps a negative z from sign-extending over the x half; x=1, z=-1 gives
        // 0x1_FFFFFFFF.
        return ((long) x << 32) | (z & 0xFFFF_FFFFL);
    }

    /** Column index of a channel footprint, or -1 if it is not one. */
    public int column(int x, int z) {
        Integer column = columnByXz.get(key(x, z));
        return column == null ? -1 : column;
    }

    public int firstY() {
        return firstY;
    }

    public int lastY() {
        return firstY + height - 1;
    }

    /** @return true if the cell was not already filled by another rod. */
    public boolean fill(int column, int y) {
        int row = y - firstY;
        // Out-of-range columns and heights are ignored rather than thrown, so callers may pass any
        // cell.
        if (column < 0 || column >= filledPerColumn.length || row < 0 || row >= height)
            return false;
        int index = column * height + row;
        // A cell already covered does not count again, which keeps overlapping rods from inflating
        // insertion.
        if (filled[index])
            return false;
        filled[index] = true;
        filledPerColumn[column]++;
        filledCells++;
        return true;
    }

    public int filledCells() {
        return filledCells;
    }

    /** Fraction of the channel's depth inserted, one value per channel. */
    public double[] channelInsertions() {
        double[] insertions = new double[channelColumn.length];
        for (int i = 0; i < insertions.length; i++)
            insertions[i] = height <= 0 ? 0 : Math.min(1.0D, (double) filledPerColumn[channelColumn[i]] / height);
        return insertions;
    }

    /** First cell a rod spanning world coordinates [min,max] sweeps. */
    public static int firstCell(double min) {
        // A rod starting at 3.2 first sweeps cell 3.
        return (int) Math.floor(min);
    }

    /** Last cell (inclusive) a rod spanning world coordinates [min,max] sweeps. */
    public static int lastCell(double max) {
        // The max edge is exclusive: a rod ending exactly at 5.0 reaches cell 4, one ending at 5.3
        // reaches cell 5.
        return (int) Math.ceil(max) - 1;
    }
}
