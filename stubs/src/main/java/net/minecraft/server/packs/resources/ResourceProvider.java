// Stand-in for the host: Minecraft's ResourceProvider (finds a resource by id).
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceProvider {
	Optional<Resource> getResource(ResourceLocation id);

	default Resource getResourceOrThrow(ResourceLocation id) throws FileNotFoundException {
		return getResource(id).orElseThrow(() -> new FileNotFoundException(id.toString()));
	}
}
