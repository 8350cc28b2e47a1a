// Stand-in for the host: Flywheel partial models (a model id known before models are baked).
package dev.engine_room.flywheel.lib.model.baked;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;

public final class PartialModel {
	private static final Map<ResourceLocation, PartialModel> ALL = new ConcurrentHashMap<>();

	private final ResourceLocation modelLocation;
	private BakedModel bakedModel;

	private PartialModel(ResourceLocation modelLocation) {
		this.modelLocation = modelLocation;
	}

	public static PartialModel of(ResourceLocation modelLocation) {
		return ALL.computeIfAbsent(modelLocation, PartialModel::new);
	}

	public static Map<ResourceLocation, PartialModel> all() {
		return Collections.unmodifiableMap(ALL);
	}

	public ResourceLocation modelLocation() {
		return modelLocation;
	}

	public BakedModel get() {
		return bakedModel;
	}

	public void set(BakedModel bakedModel) {
		this.bakedModel = bakedModel;
	}
}
