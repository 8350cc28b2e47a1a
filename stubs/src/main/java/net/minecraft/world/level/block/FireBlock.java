// Stand-in for the host: Minecraft's FireBlock (fire).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * No age or spreading, unlike Minecraft's fire.
 */
public class FireBlock extends BaseFireBlock {
	public FireBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}
}
