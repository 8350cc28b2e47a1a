// Stand-in for the host: the level renderer.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

public class LevelRenderer {
	/** Lighting is not computed by the stand-in; every position is drawn at full brightness. */
	public static int getLightColor(BlockGetter level, BlockPos pos) {
		return LightTexture.FULL_BRIGHT;
	}
}
