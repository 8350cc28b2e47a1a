// Stand-in for the host: Create's rule of which faces connect their textures.
package com.simibubi.create.foundation.block.connected;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ConnectedTextureBehaviour {

	@Nullable
	public abstract CTSpriteShiftEntry getShift(BlockState state, Direction direction, @Nullable TextureAtlasSprite sprite);

	/**
	 * Compares only the blocks; Create also refuses a connection across a blocked face.
	 */
	public boolean connectsTo(BlockState state, BlockState other, BlockAndTintGetter reader, BlockPos pos, BlockPos otherPos,
			Direction face) {
		return state.getBlock() == other.getBlock();
	}

	public abstract static class Base extends ConnectedTextureBehaviour {
	}
}
