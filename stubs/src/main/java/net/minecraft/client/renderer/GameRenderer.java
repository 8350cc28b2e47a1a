// Stand-in for the host: the game renderer.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
	private static ShaderInstance positionColorShader;
	private static ShaderInstance positionTexColorShader;

	private final Camera mainCamera = new Camera();
	private float renderDistance = 12 * 16;

	public Camera getMainCamera() {
		return mainCamera;
	}

	public float getRenderDistance() {
		return renderDistance;
	}

	public float getDepthFar() {
		return renderDistance * 4.0F;
	}

	public static ShaderInstance getPositionColorShader() {
		// Always null here, since nothing sets it; the game returns the loaded shader.
		return positionColorShader;
	}

	public static ShaderInstance getPositionTexColorShader() {
		return positionTexColorShader;
	}
}
