// Stand-in for the host: textures.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
	public int getId() {
		return 0;
	}

	public void releaseId() {
	}

	@Override
	public void close() {
	}
}
