// Stand-in for the host: Minecraft's ChunkAccess (a chunk column's blocks and block entities).
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.attachment.AttachmentHolder;

/** Blocks that are not air are kept by position; block entities likewise. */
public abstract class ChunkAccess extends AttachmentHolder implements BlockGetter {
	protected final ChunkPos chunkPos;
	protected final Map<Long, BlockState> blocks = new HashMap<>();
	protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
	/** When each block entity was added, counted across all chunks, so they tick in the order they were added. */
	private final Map<BlockEntity, Long> addedAt = new HashMap<>();
	private static final java.util.concurrent.atomic.AtomicLong ADDED = new java.util.concurrent.atomic.AtomicLong();
	/** Highest stored (non-air) y per column, Integer.MIN_VALUE when the column is empty. */
	private final int[] topY = new int[256];

	{
		java.util.Arrays.fill(topY, Integer.MIN_VALUE);
	}

	protected ChunkAccess(ChunkPos chunkPos) {
		this.chunkPos = chunkPos;
	}

	public ChunkPos getPos() {
		return chunkPos;
	}

	@Override
	public BlockState getBlockState(BlockPos pos) {
		synchronized (blocks) {
			// Keyed by the whole position, so a position in another chunk reads as air and any y
			// is kept; Minecraft's chunk uses only the low four bits of x and z and gives air
			// outside the build height.
			BlockState state = blocks.get(pos.asLong());
			return state == null ? Blocks.AIR.defaultBlockState() : state;
		}
	}

	/** Stores the state; hands back the previous one, or null when nothing changed. */
	public BlockState setBlockState(BlockPos pos, BlockState state) {
		BlockState old;
		synchronized (blocks) {
			// Only the stored state and the column top change; Minecraft's
			// LevelChunk.setBlockState also calls onRemove and onPlace and removes or makes the
			// block entity.
			old = state.isAir() ? blocks.remove(pos.asLong()) : blocks.put(pos.asLong(), state);
		}
		if (old == null) old = Blocks.AIR.defaultBlockState();
		if (old == state) return null;
		unsaved = true;
		int column = (pos.getX() & 15) | (pos.getZ() & 15) << 4;
		synchronized (blocks) {
			if (!state.isAir()) {
				topY[column] = Math.max(topY[column], pos.getY());
			} else if (pos.getY() == topY[column]) {
				int best = Integer.MIN_VALUE;
				for (long key : blocks.keySet()) {
					if (BlockPos.getX(key) == pos.getX() && BlockPos.getZ(key) == pos.getZ()) best = Math.max(best, BlockPos.getY(key));
				}
				topY[column] = best;
			}
		}
		return old;
	}

	@Override
	public BlockEntity getBlockEntity(BlockPos pos) {
		synchronized (blockEntities) {
			return blockEntities.get(pos);
		}
	}

	public void addBlockEntity(BlockEntity blockEntity) {
		BlockEntity old;
		synchronized (blockEntities) {
			old = blockEntities.put(blockEntity.getBlockPos(), blockEntity);
			if (old != null) addedAt.remove(old);
			addedAt.put(blockEntity, ADDED.incrementAndGet());
		}
		if (old != null && old != blockEntity) old.setRemoved();
		blockEntity.clearRemoved();
	}

	public void removeBlockEntity(BlockPos pos) {
		BlockEntity old;
		synchronized (blockEntities) {
			old = blockEntities.remove(pos);
			if (old != null) addedAt.remove(old);
		}
		if (old != null) old.setRemoved();
	}

	/** When the block entity was added (a count across all chunks), or Long.MAX_VALUE if it is not here. */
	public long addedAt(BlockEntity blockEntity) {
		synchronized (blockEntities) {
			return addedAt.getOrDefault(blockEntity, Long.MAX_VALUE);
		}
	}

	public Map<BlockPos, BlockEntity> getBlockEntities() {
		synchronized (blockEntities) {
			return new HashMap<>(blockEntities);
		}
	}

	/** The y of the highest non-air block in the column (x and z taken within the chunk), or min build height - 1. */
	public int getHeight(Heightmap.Types type, int x, int z) {
		// The heightmap type is ignored and every non-air block counts, where Minecraft's types
		// such as MOTION_BLOCKING skip some blocks.
		int top;
		synchronized (blocks) {
			top = topY[(x & 15) | (z & 15) << 4];
		}
		return top == Integer.MIN_VALUE ? getMinBuildHeight() - 1 : top;
	}

	public int getSectionsCount() {
		return getHeight() >> 4;
	}

	public int getMinSection() {
		return getMinBuildHeight() >> 4;
	}

	public int getSectionIndex(int y) {
		return (y >> 4) - getMinSection();
	}

	public int getSectionIndexFromSectionY(int sectionY) {
		return sectionY - getMinSection();
	}

	/** The 16-high slice with this index, counted from the bottom of the world. */
	public LevelChunkSection getSection(int index) {
		return new LevelChunkSection(this, (getMinSection() + index) << 4);
	}

	/** Whether any stored block lies in the 16-high slice starting at bottomY and passes the test. */
	boolean anyInSlice(int bottomY, java.util.function.Predicate<BlockState> test) {
		synchronized (blocks) {
			for (Map.Entry<Long, BlockState> e : blocks.entrySet()) {
				int y = BlockPos.getY(e.getKey());
				if (y >= bottomY && y < bottomY + 16 && test.test(e.getValue())) return true;
			}
		}
		return false;
	}

	/** Whether the chunk has changed since it was last written (a block set, or a block entity marked changed). */
	private volatile boolean unsaved;

	public void setUnsaved(boolean unsaved) {
		this.unsaved = unsaved;
	}

	public boolean isUnsaved() {
		return unsaved;
	}
}
