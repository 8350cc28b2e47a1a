// Stand-in for the host: the render sheets.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.texture.TextureAtlas;

public class Sheets {

	public static RenderType translucentCullBlockSheet() {
		return RenderType.entityTranslucentCull(TextureAtlas.LOCATION_BLOCKS);
	}
}
