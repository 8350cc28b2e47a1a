/*
 * Resolves which tokamak shell role a block state plays, returning null when the block cannot be
 * part of the shell. A block implementing TokamakShellBlock decides for itself and may vary by
 * state; the other listed blocks map to fixed roles by identity.
 */
package org.solbenex.create_nuclearindustry.fusion.multiblock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;

/** Role lookup with the generic reactor blocks in the mix: they count
    on the shell as plain vessel blocks. */
public final class TokamakShellRoles {
    private TokamakShellRoles() {
    }

    @Nullable
    public static TokamakShellRole roleOf(BlockState state) {
        Block block = state.getBlock();
        if (block instanceof TokamakShellBlock part) {
            return part.tokamakRole(state);
        }
        if (block == AllNuclearBlocks.FUSION_ELECTROMAGNET.get()) {
            return TokamakShellRole.COIL;
        }
        if (block == AllNuclearBlocks.FUSION_BREEDING_BLANKET.get()) {
            return TokamakShellRole.BLANKET;
        }
        if (block == AllNuclearBlocks.FUSION_ACCELERATOR_SEGMENT.get()
                || block == AllNuclearBlocks.FUSION_ACCELERATOR_CORNER.get()
                || block == AllNuclearBlocks.FUSION_CRYOSTAT_CASING.get()) {
            return TokamakShellRole.VESSEL;
        }
        // Null here makes the validator reject the shell cell, and it keeps locate from accepting
        // a direction.
        return null;
    }
}
