// Stand-in for the host: Create's connected texture rule of fluid tanks.
package com.simibubi.create.content.fluids.tank;

import javax.annotation.Nullable;

import com.simibubi.create.foundation.block.connected.CTSpriteShiftEntry;
import com.simibubi.create.foundation.block.connected.ConnectedTextureBehaviour;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public class FluidTankCTBehaviour extends ConnectedTextureBehaviour.Base {

	private final CTSpriteShiftEntry topShift;
	private final CTSpriteShiftEntry layerShift;

	/**
	 * innerShift is ignored here; Create's tank uses it for the inner top texture.
	 */
	public FluidTankCTBehaviour(CTSpriteShiftEntry layerShift, CTSpriteShiftEntry topShift, CTSpriteShiftEntry innerShift) {
		this.layerShift = layerShift;
		this.topShift = topShift;
	}

	@Override
	public CTSpriteShiftEntry getShift(BlockState state, Direction direction, @Nullable TextureAtlasSprite sprite) {
		return direction.getAxis() == Direction.Axis.Y ? topShift : layerShift;
	}
}
