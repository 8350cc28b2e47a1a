// Stand-in for the host: Minecraft's ResourceManager (the files of the loaded packs, by id).
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager extends ResourceProvider {
	/** Every resource under the folder path (within each namespace) whose id passes the filter. */
	Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);

	default java.io.InputStream open(ResourceLocation id) throws java.io.IOException {
		return getResourceOrThrow(id).open();
	}
}
