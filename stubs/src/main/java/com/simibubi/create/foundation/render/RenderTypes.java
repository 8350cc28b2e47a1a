// Stand-in for the host: Create's render types; they come from Minecraft's own.
package com.simibubi.create.foundation.render;

import net.minecraft.client.renderer.RenderType;

public final class RenderTypes {

	private RenderTypes() {
	}

	/**
	 * Translucent, not Create's additive blend.
	 */
	public static RenderType additive() {
		return RenderType.translucent();
	}
}
