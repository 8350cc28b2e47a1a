package org.solbenex.create_nuclearindustry.integration.sable;

import it.unimi.dsi.fastutil.longs.Long2LongLinkedOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Remembers where blocks went while a ship was assembled or disassembled, so
 * something aimed at a position can still find the block after it has moved.
 * Only link targets are recorded.
 */
public final class BlockMoves extends SavedData {

    private static final String NAME = "create_nuclearindustry_block_moves";

    /** Most moves remembered. Beyond this the oldest fall out. */
    static final int MAX_MOVES = 4096;
    /** Hops a chain is followed; stops a cycle looping forever. */
    private static final int MAX_HOPS = 16;

    /** Last-move-last packed positions: source → where it went. */
    private final Long2LongLinkedOpenHashMap moves = new Long2LongLinkedOpenHashMap();

    public static BlockMoves get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(BlockMoves::new, BlockMoves::load, null), NAME);
    }

    /**
     * A move onto the same spot is skipped, since it would make a one-step cycle.
     */
    static void record(ServerLevel level, BlockPos from, BlockPos to) {
        if (from.equals(to)) return;
        BlockMoves data = get(level);
        // An older move out of the destination no longer applies.
        data.moves.remove(to.asLong());
        // Moving the key to last keeps the map in order of recording, so trimming from the front
        // drops the oldest first.
        data.moves.putAndMoveToLast(from.asLong(), to.asLong());
        while (data.moves.size() > MAX_MOVES) data.moves.removeFirstLong();
        data.setDirty();
    }

    /**
     * Where a position's block has moved to, following up to {@link #MAX_HOPS}
     * recorded moves. Only on a server level, at a loaded position that has no
     * block entity left.
     */
    public static BlockPos follow(Level level, BlockPos pos) {
        // A block entity still at the position means the block never left, so the position stands
        // as given.
        if (!(level instanceof ServerLevel sl) || !level.isLoaded(pos)
                || level.getBlockEntity(pos) != null) return pos;
        BlockMoves data = get(sl);
        long key = pos.asLong();
        // A cycle such as A to B and back to A stops after 16 hops and yields wherever the chain
        // stood then.
        for (int hop = 0; hop < MAX_HOPS && data.moves.containsKey(key); hop++) {
            key = data.moves.get(key);
        }
        return BlockPos.of(key);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Flat key, value pairs in map order, so load can rebuild both the entries and their age
        // order.
        long[] pairs = new long[moves.size() * 2];
        int i = 0;
        for (var entry : moves.long2LongEntrySet()) {
            pairs[i++] = entry.getLongKey();
            pairs[i++] = entry.getLongValue();
        }
        tag.putLongArray("Moves", pairs);
        return tag;
    }

    private static BlockMoves load(CompoundTag tag, HolderLookup.Provider registries) {
        BlockMoves data = new BlockMoves();
        long[] pairs = tag.getLongArray("Moves");
        // In saved order, so the oldest still fall out first.
        for (int i = 0; i + 1 < pairs.length; i += 2) data.moves.put(pairs[i], pairs[i + 1]);
        return data;
    }
}
