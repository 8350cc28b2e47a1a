// Stand-in for the host: Minecraft's CustomRecipe (a crafting recipe whose matching is code).
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

public abstract class CustomRecipe implements CraftingRecipe {
	/**
	 * The category is dropped here, while Minecraft keeps it for category().
	 */
	public CustomRecipe(CraftingBookCategory category) {
	}

	@Override
	public ItemStack getResultItem(HolderLookup.Provider registries) {
		return ItemStack.EMPTY;
	}
}
