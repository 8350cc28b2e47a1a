// Stand-in for the host: Minecraft's LevelChunkSection (a 16-high slice of a chunk, read through the chunk).
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
	private final ChunkAccess chunk;
	private final int bottomY;

	public LevelChunkSection(ChunkAccess chunk, int bottomY) {
		this.chunk = chunk;
		this.bottomY = bottomY;
	}

	public BlockState getBlockState(int x, int y, int z) {
		return chunk.getBlockState(new BlockPos(chunk.getPos().getMinBlockX() + x, bottomY + y, chunk.getPos().getMinBlockZ() + z));
	}

	public boolean hasOnlyAir() {
		return !chunk.anyInSlice(bottomY, state -> !state.isAir());
	}

	/** Whether some block of the slice passes the test (air counts when the slice has room for it). */
	public boolean maybeHas(Predicate<BlockState> test) {
		return chunk.anyInSlice(bottomY, test) || test.test(Blocks.AIR.defaultBlockState());
	}
}
