/*
 * Estimates how much radiation passes along a straight line between two points by stepping through
 * each block the line enters. The walk multiplies a per-block factor as it goes, by default a
 * Passable block's open state or else the data map value from RadiationTransmission. It steps to
 * the nearest block boundary on each axis and moves on several axes at once at an edge or corner.
 * It skips the start block, the end block and an optional box, and it returns early once the
 * product reaches zero. Callers can pass their own factor through walk.
 */
package org.solbenex.create_nuclearindustry.radiation;

import java.util.function.ToDoubleFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Line-of-sight transmission between two points: the product of the transmission of every block a
 * straight ray crosses.
 *
 * <p>The blocks holding the two end points never shield, so a source inside a casing still reaches
 * out and a body standing in water is not shielded by its own block. Each block crossed counts
 * once: where the ray passes exactly through an edge or corner, the blocks it only touches are
 * skipped.
 */
public final class RadiationRay {

    /** A block that may let radiation through in some of its states, whatever its data map says. */
    public interface Passable {
        /**
         * True means the block counts as 1 in this state, ahead of any data map value.
         */
        boolean letsRadiationThrough(BlockState state);
    }

    /** Below this, steps on two axes are taken as simultaneous. */
    private static final double TIE = 1.0E-9D;

    /**
     * This class only holds static methods and is never instantiated.
     */
    private RadiationRay() {}

    /** Transmission from one point to another, every block on the way counted. */
    public static double transmission(Level level, Vec3 from, Vec3 to) {
        // Without an ignore box, every block between the two end blocks is counted.
        return transmission(level, from, to, null);
    }

    /**
     * Transmission from one point to another; blocks inside {@code ignore} (a machine's own
     * interior, for example) do not shield.
     */
    public static double transmission(Level level, Vec3 from, Vec3 to, @Nullable BoundingBox ignore) {
        return walk(level, from, to, ignore, RadiationRay::blockTransmission);
    }

    /** One block's transmission: a passable block in its open state lets everything through. */
    private static double blockTransmission(BlockState state) {
        // Only the block's own letsRadiationThrough decides. A Passable block that is closed still
        // falls through to its data map value.
        if (state.getBlock() instanceof Passable passable && passable.letsRadiationThrough(state)) {
            return 1.0D;
        }
        return RadiationTransmission.of(state);
    }

    /**
     * Walks the blocks between the two points and multiplies {@code perBlock} over each one crossed,
     * leaving out the end points' own blocks and any block inside {@code ignore}. The walk stops
     * early once nothing gets through.
     */
    public static double walk(Level level, Vec3 from, Vec3 to, @Nullable BoundingBox ignore,
                              ToDoubleFunction<BlockState> perBlock) {
        // These are the start and end cells. The start cell is never counted, because the loop
        // moves before it multiplies.
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        int endX = Mth.floor(to.x), endY = Mth.floor(to.y), endZ = Mth.floor(to.z);
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;

        // Each step is -1, 0 or +1 for the direction of travel. An axis with a step of 0 never
        // moves, because its next boundary stays infinite.
        int stepX = Integer.signum(Double.compare(dx, 0.0D));
        int stepY = Integer.signum(Double.compare(dy, 0.0D));
        int stepZ = Integer.signum(Double.compare(dz, 0.0D));
        // Ray parameter (0 at from, 1 at to) of the next boundary on each axis, and the parameter
        // span of one whole block.
        double deltaX = stepX == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0D / dx);
        double deltaY = stepY == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0D / dy);
        double deltaZ = stepZ == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0D / dz);
        // For example, from.x 2.25 and dx 4 give deltaX 0.25 and nextX (3 - 2.25) * 0.25 = 0.1875.
        // Going negative, the distance is measured down to x itself.
        double nextX = stepX == 0 ? Double.POSITIVE_INFINITY
                : (stepX > 0 ? (x + 1 - from.x) : (from.x - x)) * deltaX;
        double nextY = stepY == 0 ? Double.POSITIVE_INFINITY
                : (stepY > 0 ? (y + 1 - from.y) : (from.y - y)) * deltaY;
        double nextZ = stepZ == 0 ? Double.POSITIVE_INFINITY
                : (stepZ > 0 ? (z + 1 - from.z) : (from.z - z)) * deltaZ;

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        double product = 1.0D;
        // From (0.5, 0.5, 0.5) to (3.5, 0.5, 0.5), x steps at t = 1/6 and t = 1/2, counting cells
        // 1 and 2. At t = 5/6 it reaches cell 3, the end, and stops.
        while (x != endX || y != endY || z != endZ) {
            // The smallest parameter is the boundary the ray meets first.
            double t = Math.min(nextX, Math.min(nextY, nextZ));
            if (t > 1.0D) {
                break; // rounding left the end block unreached; the ray is over
            }
            // Every axis whose boundary falls at the same point steps together, so a ray through an
            // edge or a corner does not visit the blocks it only touches.
            if (nextX - t <= TIE) { x += stepX; nextX += deltaX; }
            // From (0.5, 0.5, 0.5) to (2.5, 2.5, 0.5), nextX and nextY are both 0.25, so x and y
            // step together. Cell (1, 1) is counted, and (1, 0) and (0, 1) never are.
            if (nextY - t <= TIE) { y += stepY; nextY += deltaY; }
            if (nextZ - t <= TIE) { z += stepZ; nextZ += deltaZ; }
            if (x == endX && y == endY && z == endZ) {
                break; // the target's own block does not shield
            }
            // Ignored cells are still walked through, and the cursor keeps advancing. They just
            // add no factor.
            if (ignore != null && ignore.isInside(x, y, z)) {
                continue;
            }
            // One mutable position is reused for every lookup, so the walk allocates no new
            // positions.
            product *= perBlock.applyAsDouble(level.getBlockState(pos.set(x, y, z)));
            // A factor of zero makes the product stay zero, so the rest of the walk is skipped.
            if (product <= 0.0D) {
                return 0.0D;
            }
        }
        return product;
    }
}
