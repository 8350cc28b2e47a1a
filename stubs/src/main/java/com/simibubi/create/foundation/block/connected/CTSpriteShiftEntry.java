// Stand-in for the host: Create's pair of textures of a connected texture.
package com.simibubi.create.foundation.block.connected;

import net.minecraft.resources.ResourceLocation;

public class CTSpriteShiftEntry {

	/**
	 * Keeps nothing. Create's version stores the type and both textures.
	 */
	public CTSpriteShiftEntry(CTType type, ResourceLocation original, ResourceLocation target) {
	}
}
