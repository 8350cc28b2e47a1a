package org.solbenex.create_nuclearindustry.fusion.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;

/**
 * Recognizes the old ring fusion reactor (Fusion Accelerator corner
 * blocks at the four corners of a square, controller in the middle) so the
 * controller can report it with its own error instead of just "not found".
 */
public final class LegacyFusionRingDetector {
    private LegacyFusionRingDetector() {
    }

    /**
     * Tries half-widths 2 through 5 and accepts the first square whose four diagonal corners are
     * all accelerator corners; nothing between the corners is checked.
     */
    public static boolean isLegacyRing(Level level, BlockPos controllerPos) {
        for (int r = 2; r <= 5; r++) {
            if (corner(level, controllerPos.offset(r, 0, r))
                    && corner(level, controllerPos.offset(-r, 0, r))
                    && corner(level, controllerPos.offset(r, 0, -r))
                    && corner(level, controllerPos.offset(-r, 0, -r))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the exact corner block matches, so a segment block placed at a corner does not count.
     */
    private static boolean corner(Level level, BlockPos pos) {
        return level.getBlockState(pos).is(AllNuclearBlocks.FUSION_ACCELERATOR_CORNER.get());
    }
}
