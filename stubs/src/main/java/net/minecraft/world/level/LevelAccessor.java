// Stand-in for the host: Minecraft's LevelAccessor (read and write access to a world).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader {
	boolean setBlock(BlockPos pos, BlockState state, int flags);

	void scheduleTick(BlockPos pos, net.minecraft.world.level.material.Fluid fluid, int delay);

	void levelEvent(net.minecraft.world.entity.player.Player player, int type, BlockPos pos, int data);

	default void levelEvent(int type, BlockPos pos, int data) {
		levelEvent(null, type, pos, data);
	}
}
