// Stand-in for the host: model events.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;

public abstract class ModelEvent extends Event {
	protected ModelEvent() {
	}

	/** Posted after baking; handlers may replace entries of the baked model map. */
	public static class ModifyBakingResult extends ModelEvent implements IModBusEvent {
		private final Map<ModelResourceLocation, BakedModel> models;

		public ModifyBakingResult(Map<ModelResourceLocation, BakedModel> models) {
			this.models = models;
		}

		public Map<ModelResourceLocation, BakedModel> getModels() {
			return models;
		}
	}

	/** Keeps every geometry loader registered, by id. */
	public static class RegisterGeometryLoaders extends ModelEvent implements IModBusEvent {
		private final Map<ResourceLocation, IGeometryLoader<?>> loaders = new LinkedHashMap<>();

		public RegisterGeometryLoaders() {
		}

		/**
		 * Loaders stay in this event and nothing reads them; NeoForge passes them on for model
		 * loading.
		 */
		public void register(ResourceLocation key, IGeometryLoader<?> loader) {
			if (loaders.containsKey(key))
				throw new IllegalStateException("Geometry loader already registered: " + key);
			loaders.put(key, loader);
		}
	}
}
