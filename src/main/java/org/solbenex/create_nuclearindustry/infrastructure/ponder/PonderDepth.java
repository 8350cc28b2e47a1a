package org.solbenex.create_nuclearindustry.infrastructure.ponder;

import com.mojang.blaze3d.vertex.PoseStack;

import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Keeps this mod's ponder scenes behind a fixed front limit: when the
 * per-frame {@code SceneTransform} brings a corner of the scene bounds
 * past that limit, the scene is pushed back by the overshoot.
 */
public final class PonderDepth {

	// Eye-space depth that no corner of the scene may come past.
	private static final float FRONT_LIMIT = 300;

	private PonderDepth() {
	}

	/**
	 * The extra depth to push the scene back by: how far the transform
	 * brings the most forward corner past the front limit.
	 */
	public static float pushBack(PonderScene scene, PonderScene.SceneTransform transform, float partialTicks) {
		// Scenes from other namespaces are never pushed back, so this limit only shapes this mod's
		// scenes.
		if (!"create_nuclearindustry".equals(scene.getId().getNamespace())) return 0;
		Matrix4f view = transform.apply(new PoseStack(), partialTicks).last()
				.pose();
		BoundingBox bounds = scene.getBounds();

		float front = Float.NEGATIVE_INFINITY;
		Vector4f corner = new Vector4f();
		// The three low bits of i pick min or max on x, y and z, so the eight values cover every
		// corner of the box once.
		for (int i = 0; i < 8; i++) {
			// Max edges get +1 because block bounds are inclusive, and the far face of the last
			// block lies one unit past maxX, maxY or maxZ.
			corner.set(
					(i & 1) == 0 ? bounds.minX() : bounds.maxX() + 1, (i & 2) == 0 ? bounds.minY() : bounds.maxY() + 1,
					(i & 4) == 0 ? bounds.minZ() : bounds.maxZ() + 1, 1);
			view.transform(corner);
			front = Math.max(front, corner.z());
		}
		// With the most forward corner at z = 340 the result is 40; anything at or behind 300
		// gives 0.
		return Math.max(0, front - FRONT_LIMIT);
	}
}
