// Stand-in for the host: Minecraft's LootContextParam (the name of a value a loot roll knows).
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;

public record LootContextParam<T>(ResourceLocation name) {
}
