// Stand-in for the host: Minecraft's PoolAliasLookup (renames of pools during a jigsaw layout).
package net.minecraft.world.level.levelgen.structure.pools.alias;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;

@FunctionalInterface
public interface PoolAliasLookup {
	PoolAliasLookup EMPTY = key -> key;

	ResourceKey<StructureTemplatePool> lookup(ResourceKey<StructureTemplatePool> key);

	static ResourceKey<StructureTemplatePool> key(ResourceLocation id) {
		return ResourceKey.create(Registries.TEMPLATE_POOL, id);
	}
}
