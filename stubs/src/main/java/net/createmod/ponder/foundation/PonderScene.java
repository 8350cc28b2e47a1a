// Stand-in for the host: Ponder scenes. A scene keeps its id, base plate, view scale and instructions; it draws nothing.
package net.createmod.ponder.foundation;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class PonderScene {
	private final ResourceLocation id;
	private final BoundingBox bounds;
	private final SceneTransform transform = new SceneTransform();
	int basePlateOffsetX;
	int basePlateOffsetZ;
	int basePlateSize;
	float scaleFactor = 1.0F;
	float yOffset;

	public PonderScene(ResourceLocation id, BoundingBox bounds) {
		this.id = id;
		this.bounds = bounds;
	}

	public ResourceLocation getId() {
		return id;
	}

	public BoundingBox getBounds() {
		return bounds;
	}

	public SceneTransform getTransform() {
		return transform;
	}

	/** The scene's view transform: its yaw, pitch and scale. */
	public class SceneTransform {
		private float xRotation = -35;
		private float yRotation = 55 + 90;

		public SceneTransform() {
		}

		/**
		 * Ignores pt and uses fixed angles, while Ponder's transform blends its animated rotations
		 * by the partial tick.
		 */
		public PoseStack apply(PoseStack ms, float pt) {
			ms.translate(0, 0, 0);
			ms.mulPose(new org.joml.Quaternionf().rotationX((float) Math.toRadians(xRotation)));
			ms.mulPose(new org.joml.Quaternionf().rotationY((float) Math.toRadians(yRotation)));
			ms.scale(30 * scaleFactor, -30 * scaleFactor, 30 * scaleFactor);
			ms.translate(basePlateSize / -2f - basePlateOffsetX, -1f + yOffset, basePlateSize / -2f - basePlateOffsetZ);
			return ms;
		}
	}
}
