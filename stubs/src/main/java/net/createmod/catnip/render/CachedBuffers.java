// Stand-in for the host: catnip's cache of model buffers; it hands out fresh buffers that draw nothing.
package net.createmod.catnip.render;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public final class CachedBuffers {

	private CachedBuffers() {
	}

	public static SuperByteBuffer block(BlockState toRender) {
		return new SuperByteBuffer();
	}

	public static SuperByteBuffer partial(PartialModel partial, BlockState referenceState) {
		return new SuperByteBuffer();
	}

	public static SuperByteBuffer partialFacing(PartialModel partial, BlockState referenceState) {
		return new SuperByteBuffer();
	}

	/**
	 * The facing argument is ignored here; catnip rotates the cached partial model to face that
	 * direction.
	 */
	public static SuperByteBuffer partialFacing(PartialModel partial, BlockState referenceState, Direction facing) {
		return new SuperByteBuffer();
	}

	public static SuperByteBuffer partialFacingVertical(PartialModel partial, BlockState referenceState, Direction facing) {
		return new SuperByteBuffer();
	}
}
