// Stand-in for the host: datagen custom model loader sections.
package net.neoforged.neoforge.client.model.generators;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public abstract class CustomLoaderBuilder<T extends ModelBuilder<T>> {
	protected final ResourceLocation loaderId;

	/**
	 * Ignores parent and existingFileHelper; NeoForge's class keeps both.
	 */
	protected CustomLoaderBuilder(ResourceLocation loaderId, T parent, ExistingFileHelper existingFileHelper) {
		this.loaderId = loaderId;
	}

	public JsonObject toJson(JsonObject json) {
		json.addProperty("loader", loaderId.toString());
		return json;
	}
}
