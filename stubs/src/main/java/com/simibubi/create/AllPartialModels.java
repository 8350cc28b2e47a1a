// Stand-in for the host: Create's partial models that the mod draws.
package com.simibubi.create;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

public class AllPartialModels {

	public static final PartialModel SHAFT_HALF = block("shaft_half");

	private static PartialModel block(String path) {
		return PartialModel.of(Create.asResource("block/" + path));
	}
}
