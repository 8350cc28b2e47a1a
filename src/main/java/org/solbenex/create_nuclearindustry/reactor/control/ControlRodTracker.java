package org.solbenex.create_nuclearindustry.reactor.control;

import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.reactor.multiblock.ReactorStructureValidator;

/**
 * Measures how far the control rods are inserted into their channel segments.
 * Static rods fill their own inner cell; moving contraption rods fill the
 * channel cells their boxes overlap, checked cell by cell through
 * {@link ControlRodGeometry}. The result holds a whole-bay ratio and counts
 * plus one insertion fraction per channel.
 */
public final class ControlRodTracker {
    private ControlRodTracker() {
    }

    /** Overall fraction (0..1), inserted/total counts, and per-channel fractions. */
    public record ControlRodScan(
        float insertionRatio,
        int staticSegments,
        int movingSegments,
        int insertedSegments,
        int expectedSegments,
        double[] channelInsertions
    ) {
        /** Uses the overall fraction as the only per-channel value. */
        public ControlRodScan(float insertionRatio, int staticSegments, int movingSegments,
                int insertedSegments, int expectedSegments) {
            // The single-entry array lets callers read a channel value even when no per-channel
            // scan was made.
            this(insertionRatio, staticSegments, movingSegments, insertedSegments,
                 expectedSegments, new double[]{insertionRatio});
        }

        public static ControlRodScan empty() {
            return new ControlRodScan(0.0F, 0, 0, 0, 0);
        }
    }

    public static ControlRodScan scan(Level level, ReactorStructureValidator.ReactorStructure structure) {
        // No level or no channels yields an all-zero scan with a one-entry zero array.
        if (level == null || structure.controlChannels.isEmpty())
            return ControlRodScan.empty();

        int[] channelX = new int[structure.controlChannels.size()];
        int[] channelZ = new int[channelX.length];
        int i = 0;
        for (BlockPos channel : structure.controlChannels) {
            channelX[i] = channel.getX();
            channelZ[i++] = channel.getZ();
        }
        // The grid covers only rows strictly between the bottom and top layers; bottomY 10 and
        // topY 15 give rows 11 to 14.
        ControlRodGrid grid = new ControlRodGrid(channelX, channelZ,
            structure.bottomY + 1, structure.topY - structure.bottomY - 1);

        // Static rods fill first, so a moving rod over the same cell counts as static, never both.
        int staticSegments = scanStatic(level, grid, channelX, channelZ);
        int movingSegments = scanContraptions(level, structure, grid);
        // Channels sharing a footprint fill the same cells once, so each footprint adds its height
        // to the expected count once.
        int columns = (int) IntStream.range(0, channelX.length)
            .map(c -> grid.column(channelX[c], channelZ[c])).distinct().count();
        int expected = columns * structure.innerHeight();
        int inserted = grid.filledCells();
        // The cap keeps the ratio at 1 even if inserted ever exceeds expected.
        float ratio = expected <= 0 ? 0.0F : Math.min(1.0F, (float) inserted / expected);
        return new ControlRodScan(ratio, staticSegments, movingSegments, inserted, expected,
            grid.channelInsertions());
    }

    /** Static rods fill the single cell they occupy. */
    private static int scanStatic(Level level, ControlRodGrid grid, int[] channelX, int[] channelZ) {
        int count = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int c = 0; c < channelX.length; c++) {
            // Repeated footprints rescan the same column, but fill rejects cells already set so
            // nothing doubles.
            int column = grid.column(channelX[c], channelZ[c]);
            for (int y = grid.firstY(); y <= grid.lastY(); y++) {
                cursor.set(channelX[c], y, channelZ[c]);
                if (level.getBlockState(cursor).is(AllNuclearBlocks.CONTROL_ROD.get()) && grid.fill(column, y))
                    count++;
            }
        }
        return count;
    }

    /**
     * Fills the channel cells that each moving control rod's box overlaps,
     * within the grid's height.
     */
    private static int scanContraptions(Level level, ReactorStructureValidator.ReactorStructure structure,
            ControlRodGrid grid) {
        int count = 0;
        for (AABB rod : ControlRodGeometry.movingControlRods(level, structure)) {
            // Clamping to the grid first skips rods lying wholly above or below the channel rows.
            int firstY = Math.max(grid.firstY(), ControlRodGrid.firstCell(rod.minY));
            int lastY = Math.min(grid.lastY(), ControlRodGrid.lastCell(rod.maxY));
            if (firstY > lastY)
                continue;
            for (int x = ControlRodGrid.firstCell(rod.minX); x <= ControlRodGrid.lastCell(rod.maxX); x++) {
                for (int z = ControlRodGrid.firstCell(rod.minZ); z <= ControlRodGrid.lastCell(rod.maxZ); z++) {
                    int column = grid.column(x, z);
                    // Cells outside any channel footprint are skipped.
                    if (column < 0)
                        continue;
                    for (int y = firstY; y <= lastY; y++) {
                        // The box's cell range is coarse; the geometry check decides whether the
                        // rod truly reaches this cell.
                        if (ControlRodGeometry.overlapsControlCell(rod, x, y, z) && grid.fill(column, y))
                            count++;
                    }
                }
            }
        }
        return count;
    }
}
