package org.solbenex.create_nuclearindustry.missile.silo.client;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.minecraft.resources.ResourceLocation;

/** Held {@link PartialModel} refs for the controller block entity's live parts. */
public final class SiloPartials {

	public static final PartialModel FLYWHEEL =
			of("block/silo_controller/flywheel");
	public static final PartialModel LAMP_GREEN =
			of("block/silo_controller/lamp_green");
	public static final PartialModel LAMP_AMBER =
			of("block/silo_controller/lamp_amber");
	public static final PartialModel LAMP_RED =
			of("block/silo_controller/lamp_red");
	public static final PartialModel CLAMP =
			of("block/launch_base/clamp");

	/** The clamp's hinge point, as fractions of its block (x, y, z). */
	public static final float[] CLAMP_HINGE = {0.5f, 1f, 6f / 16f};
	/**
	 * Degrees of tilt at full opening.
	 */
	public static final float CLAMP_OPEN_ANGLE = 75f;

	private SiloPartials() {
	}

	/**
	 * All paths resolve under the mod's own namespace.
	 */
	private static PartialModel of(String path) {
		return PartialModel.of(ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", path));
	}

	/** Forces the class to load so its static fields are created during mod init. */
	public static void init() {
	}
}
