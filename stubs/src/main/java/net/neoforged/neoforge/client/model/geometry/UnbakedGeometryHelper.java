// Stand-in for the host: geometry baking helpers.
package net.neoforged.neoforge.client.model.geometry;

import com.mojang.math.Transformation;

import net.minecraft.client.resources.model.ModelState;

public final class UnbakedGeometryHelper {
	private UnbakedGeometryHelper() {
	}

	public static ModelState composeRootTransformIntoModelState(ModelState modelState, Transformation rootTransform) {
		// Unlike NeoForge, does not recentre the root transform on the block centre first.
		Transformation composed = modelState.getRotation().compose(rootTransform);
		boolean uvLocked = modelState.isUvLocked();
		return new ModelState() {
			@Override
			public Transformation getRotation() {
				return composed;
			}

			@Override
			public boolean isUvLocked() {
				return uvLocked;
			}
		};
	}
}
