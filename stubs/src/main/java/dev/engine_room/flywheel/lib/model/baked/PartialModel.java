// Stand-in for the host: Flywheel partial models (a model id known before models are baked).
package dev.engine_room.flywheel.lib.model.baked;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public final class PartialModel {
	private static final Map<ResourceLocation, PartialModel> ALL = new ConcurrentHashMap<>();

	private PartialModel() {
	}

	public static PartialModel of(ResourceLocation modelLocation) {
		// Keeps no location or baked model here.
		return ALL.computeIfAbsent(modelLocation, location -> new PartialModel());
	}
}
