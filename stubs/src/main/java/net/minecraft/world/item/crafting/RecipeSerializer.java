// Stand-in for the host: Minecraft's RecipeSerializer (how a recipe is read and sent).
package net.minecraft.world.item.crafting;

/**
 * Declares no methods, while Minecraft's RecipeSerializer declares codec and streamCodec.
 */
public interface RecipeSerializer<T extends Recipe<?>> {
}
