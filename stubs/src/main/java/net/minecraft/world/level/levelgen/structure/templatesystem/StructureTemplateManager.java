// Stand-in for the host: Minecraft's StructureTemplateManager (templates by id, kept in memory).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

/** Templates put in by the host (or read through the loader it sets) are handed back by id. */
public class StructureTemplateManager {
	private final Map<ResourceLocation, Optional<StructureTemplate>> templates = new HashMap<>();
	private Function<ResourceLocation, Optional<StructureTemplate>> loader = id -> Optional.empty();

	public void setLoader(Function<ResourceLocation, Optional<StructureTemplate>> loader) {
		this.loader = loader;
	}

	public synchronized Optional<StructureTemplate> get(ResourceLocation id) {
		return templates.computeIfAbsent(id, loader);
	}

	public synchronized StructureTemplate getOrCreate(ResourceLocation id) {
		Optional<StructureTemplate> found = get(id);
		if (found.isPresent()) return found.get();
		StructureTemplate template = new StructureTemplate();
		templates.put(id, Optional.of(template));
		return template;
	}

	public synchronized void put(ResourceLocation id, StructureTemplate template) {
		templates.put(id, Optional.of(template));
	}
}
