// Stand-in for the host: the overlay texture (packed overlay values only).
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
	public static final int WHITE_OVERLAY_V = 10;
	public static final int NO_OVERLAY = pack(0, WHITE_OVERLAY_V);

	public static int pack(int u, int v) {
		return u | v << 16;
	}
}
