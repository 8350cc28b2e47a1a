// Stand-in for the host: level render stage events.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.LevelRenderer;
import net.neoforged.bus.api.Event;

import org.joml.Matrix4f;

public class RenderLevelStageEvent extends Event {
	private final Stage stage;
	private final DeltaTracker partialTick;
	private final Camera camera;

	/**
	 * Only the stage, partial tick and camera are kept; NeoForge also gives the renderer, pose
	 * stack, matrices and render tick.
	 */
	public RenderLevelStageEvent(Stage stage, LevelRenderer levelRenderer, PoseStack poseStack,
			Matrix4f modelViewMatrix, Matrix4f projectionMatrix, int renderTick, DeltaTracker partialTick,
			Camera camera) {
		this.stage = stage;
		this.partialTick = partialTick;
		this.camera = camera;
	}

	public Stage getStage() {
		return stage;
	}

	public DeltaTracker getPartialTick() {
		return partialTick;
	}

	public Camera getCamera() {
		return camera;
	}

	public static class Stage {
		public static final Stage AFTER_WEATHER = new Stage("after_weather");

		private final String name;

		private Stage(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
