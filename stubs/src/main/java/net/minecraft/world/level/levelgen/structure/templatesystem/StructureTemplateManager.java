// Stand-in for the host: Minecraft's StructureTemplateManager (templates by id, kept in memory).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

/** Templates put in by the host (or read through the loader it sets) are handed back by id. */
public class StructureTemplateManager {
	private final Map<ResourceLocation, StructureTemplate> templates = new HashMap<>();
	private final Function<ResourceLocation, Optional<StructureTemplate>> loader;

	/** Templates are read from structure/&lt;path&gt;.nbt of the resources the supplier hands out. */
	public StructureTemplateManager(java.util.function.Supplier<net.minecraft.server.packs.resources.ResourceManager> resources,
			net.minecraft.core.HolderLookup.Provider registries) {
		this.loader = id -> resources.get().getResource(id.withPath("structure/" + id.getPath() + ".nbt")).flatMap(resource -> {
			try (java.io.InputStream in = resource.open()) {
				StructureTemplate template = new StructureTemplate();
				template.load(registries, net.minecraft.nbt.NbtIo.readCompressed(in, net.minecraft.nbt.NbtAccounter.unlimitedHeap()));
				return Optional.of(template);
			} catch (java.io.IOException e) {
				return Optional.empty();
			}
		});
	}

	/** The template kept under id, else the loader's (kept when found). */
	public synchronized Optional<StructureTemplate> get(ResourceLocation id) {
		// A missing id is looked up again on each call, whereas Minecraft also caches the empty
		// result.
		return Optional.ofNullable(templates.computeIfAbsent(id, key -> loader.apply(key).orElse(null)));
	}
}
