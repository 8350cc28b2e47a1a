package org.solbenex.create_nuclearindustry.multiblock;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The blocks at a structure's positions when it was captured, so a {@link BlockChange} can be
 * checked against them.
 *
 * <p>Compared by {@link Block}, never by {@code BlockState}: a change that only alters the
 * state of the captured block does not count.
 */
public final class StructureSnapshot {

    private final Long2ObjectOpenHashMap<Block> blocks;

    private StructureSnapshot(Long2ObjectOpenHashMap<Block> blocks) {
        this.blocks = blocks;
    }

    public static StructureSnapshot capture(Level level, Iterable<BlockPos> positions) {
        Long2ObjectOpenHashMap<Block> blocks = new Long2ObjectOpenHashMap<>();
        for (BlockPos pos : positions) {
            // Keyed by packed position; a position given twice keeps the block read last.
            blocks.put(pos.asLong(), level.getBlockState(pos).getBlock());
        }
        return new StructureSnapshot(blocks);
    }

    public boolean contains(BlockPos pos) {
        return blocks.containsKey(pos.asLong());
    }

    /**
     * Whether the change removes or replaces a captured block. Changes outside the captured
     * positions, or ones that keep the captured block, do not count.
     */
    public boolean isAffectedBy(BlockChange change) {
        Block expected = blocks.get(change.pos().asLong());
        if (expected == null) {
            return false;
        }
        // A removal of a captured position counts whatever block was captured.
        if (change.removed()) {
            return true;
        }
        BlockState state = change.state();
        return state.getBlock() != expected;
    }
}
