// Stand-in for the host: Create's pair of textures of a connected texture.
package com.simibubi.create.foundation.block.connected;

import net.minecraft.resources.ResourceLocation;

public class CTSpriteShiftEntry {

	protected final CTType type;
	protected final ResourceLocation original;
	protected final ResourceLocation target;

	public CTSpriteShiftEntry(CTType type, ResourceLocation original, ResourceLocation target) {
		this.type = type;
		this.original = original;
		this.target = target;
	}

	public CTType getType() {
		return type;
	}

	public ResourceLocation getOriginalResourceLocation() {
		return original;
	}

	public ResourceLocation getTargetResourceLocation() {
		return target;
	}
}
