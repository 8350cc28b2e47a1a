package org.solbenex.create_nuclearindustry.missile.silo;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Checks a launch site: the floor must be launch-base blocks, the clearance
 * volume around the column must be empty, and the way above must be open to
 * the sky. Scanning is bounded by the declared height.
 */
public final class SiloValidator {

    /**
     * An empty error string means valid; otherwise position is the first failing cell.
     */
    public record Result(String error, BlockPos position) {
        public boolean valid() {
            return error.isEmpty();
        }
    }

    /**
     * Checks the volume around a column whose lowest section will sit above
     * {@code floor}, {@code height} flyable levels. The 3x3 floor itself must be
     * made of launch bases.
     */
    public static Result validate(Level level, BlockPos floor, BlockPos controller, int height) {
        return validate(level, floor, controller, height, Set.of());
    }

    /** {@code captured} lists cells that may be occupied inside the clearance
     *  volume without failing the check. */
    public static Result validate(Level level, BlockPos floor, BlockPos controller, int height,
            Set<BlockPos> captured) {
        // All 9 floor cells must be loaded launch bases; an unloaded cell fails before the tag
        // check.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                if (!level.isLoaded(floor.offset(x, 0, z))) {
                    return new Result("unloaded", floor.offset(x, 0, z));
                }
                if (!level.getBlockState(floor.offset(x, 0, z)).is(SiloRegistry.LAUNCH_BASES)) {
                    return new Result("base", floor.offset(x, 0, z));
                }
            }
        }
        for (int y = 1; y <= height; y++) {
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    // Only cells inside the clearance volume are checked.
                    if (!LaunchSiteGeometry.clearanceOffset(x, y, z, height)) {
                        continue;
                    }
                    BlockPos cell = floor.offset(x, y, z);
                    if (!level.isLoaded(cell)) {
                        return new Result("unloaded", cell);
                    }
                    // Captured cells may be occupied, so blocks already meant to be there do not
                    // fail the check.
                    if (!level.getBlockState(cell).isAir() && !captured.contains(cell)) {
                        return new Result("interior", cell);
                    }
                }
            }
        }
        // The exit check runs only when the floor and the clearance volume have passed.
        return exit(level, floor, height);
    }

    /**
     * How many levels above the floor are fully enclosed by silo walls. Only the
     * 5x5 ring is checked, and the controller's cell is skipped.
     */
    public static int shaft(Level level, BlockPos floor, BlockPos controller, int height) {
        for (int y = 1; y <= height; y++) {
            for (int x = -2; x <= 2; x++) {
                for (int z = -2; z <= 2; z++) {
                    // Only cells at a ring distance of exactly 2 are checked, so 16 cells per
                    // level.
                    if (Math.max(Math.abs(x), Math.abs(z)) != 2) {
                        continue;
                    }
                    BlockPos cell = floor.offset(x, y, z);
                    if (cell.equals(controller)) {
                        continue;
                    }
                    if (!level.isLoaded(cell) || !level.getBlockState(cell).is(SiloRegistry.SILO_WALLS)) {
                        // The result is the number of complete levels below the first gap; a gap
                        // at y = 1 returns 0.
                        return y - 1;
                    }
                }
            }
        }
        return height;
    }

    /**
     * Checks that the 3x3 column above the flyable levels is air all the way up
     * to the build limit.
     */
    public static Result exit(Level level, BlockPos floor, int flyable) {
        // The scan starts one level above the last flyable one; for example, floor y 64 with 10
        // flyable levels starts at 75.
        int top = floor.getY() + flyable + 1;
        for (int y = top; y < level.getMaxBuildHeight(); y++) {
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    BlockPos cell = new BlockPos(floor.getX() + x, y, floor.getZ() + z);
                    if (!level.isLoaded(cell)) {
                        return new Result("unloaded", cell);
                    }
                    if (!level.getBlockState(cell).isAir()) {
                        return new Result("exit", cell);
                    }
                }
            }
        }
        // The floor position is returned only as a placeholder for a valid result.
        return new Result("", floor);
    }
}
