// Stand-in for the host: Minecraft's RecipeHolder.
package net.minecraft.world.item.crafting;

/**
 * Record equality compares both id and value here, while Minecraft's RecipeHolder compares ids
 * only.
 */
public record RecipeHolder<T extends Recipe<?>>(net.minecraft.resources.ResourceLocation id, T value) {
}
