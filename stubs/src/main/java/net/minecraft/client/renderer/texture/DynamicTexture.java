// Stand-in for the host: dynamic textures.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {

	/**
	 * Pixels are ignored here.
	 */
	public DynamicTexture(NativeImage pixels) {
	}
}
