// Stand-in for the host: the game renderer.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
	private static ShaderInstance positionShader;
	private static ShaderInstance positionColorShader;
	private static ShaderInstance positionTexShader;
	private static ShaderInstance positionTexColorShader;
	private static ShaderInstance positionColorTexLightmapShader;
	private static ShaderInstance particleShader;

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

	public void setRenderDistance(float renderDistance) {
		this.renderDistance = renderDistance;
	}

	public static ShaderInstance getPositionShader() {
		return positionShader;
	}

	public static ShaderInstance getPositionColorShader() {
		return positionColorShader;
	}

	public static ShaderInstance getPositionTexShader() {
		return positionTexShader;
	}

	public static ShaderInstance getPositionTexColorShader() {
		return positionTexColorShader;
	}

	public static ShaderInstance getPositionColorTexLightmapShader() {
		return positionColorTexLightmapShader;
	}

	public static ShaderInstance getParticleShader() {
		return particleShader;
	}
}
