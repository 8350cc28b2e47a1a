// Stand-in for the host: textures.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {

	/**
	 * Frees nothing, unlike Minecraft.
	 */
	@Override
	public void close() {
	}
}
