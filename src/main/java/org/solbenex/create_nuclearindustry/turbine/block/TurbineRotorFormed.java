package org.solbenex.create_nuclearindustry.turbine.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.reactor.block.TurbineRotorBlock;
import org.solbenex.create_nuclearindustry.turbine.TurbineStructure;

/**
 * Propagates a turbine's formed/bare state to its {@link TurbineRotorBlock} cells. Server-side
 * only. Only flips a blade whose state actually differs, to avoid needless block updates.
 */
public final class TurbineRotorFormed {

    private TurbineRotorFormed() {}

    /**
     * Sets every {@link TurbineRotorBlock} on the structure's recorded rotor footprint to
     * {@code formed}.
     */
    public static void apply(Level level, TurbineStructure structure, boolean formed) {
        // Block changes are made only on the server; a null level means the block entity is not
        // yet placed.
        if (level == null || level.isClientSide) {
            return;
        }
        for (BlockPos pos : structure.rotors) {
            BlockState state = level.getBlockState(pos);
            // Cells that no longer hold a rotor block are skipped, so a broken footprint never
            // throws on the FORMED lookup.
            if (state.getBlock() instanceof TurbineRotorBlock
                    && state.getValue(TurbineRotorBlock.FORMED) != formed) {
                // Flag 2 sends the change to clients without a neighbour update, so flipping
                // blades never triggers a cascade of shape updates.
                level.setBlock(pos, state.setValue(TurbineRotorBlock.FORMED, formed), 2);
            }
        }
    }
}
