// Stand-in for the host: Minecraft's ServerAdvancementManager (the loaded advancements by id).
package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
	private final Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();

	public synchronized AdvancementHolder get(ResourceLocation id) {
		return advancements.get(id);
	}

	public synchronized Collection<AdvancementHolder> getAllAdvancements() {
		return java.util.List.copyOf(advancements.values());
	}

	/** The host puts in what it loaded (for instance what datagen made). */
	public synchronized void add(AdvancementHolder holder) {
		advancements.put(holder.id(), holder);
	}
}
