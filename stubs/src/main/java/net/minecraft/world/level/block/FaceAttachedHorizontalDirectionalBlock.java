// Stand-in for the host: Minecraft's FaceAttachedHorizontalDirectionalBlock (a block stuck to a floor, wall or ceiling).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * Lacks Minecraft's placement and survival rules, so nothing here picks FACE or breaks the block
 * when its support goes.
 */
public abstract class FaceAttachedHorizontalDirectionalBlock extends HorizontalDirectionalBlock {
	public static final EnumProperty<AttachFace> FACE = BlockStateProperties.ATTACH_FACE;

	protected FaceAttachedHorizontalDirectionalBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	/** The side the block hangs from: up for the floor, down for the ceiling, else its facing. */
	protected static net.minecraft.core.Direction getConnectedDirection(net.minecraft.world.level.block.state.BlockState state) {
		return switch (state.getValue(FACE)) {
			case CEILING -> net.minecraft.core.Direction.DOWN;
			case FLOOR -> net.minecraft.core.Direction.UP;
			default -> state.getValue(FACING);
		};
	}
}
