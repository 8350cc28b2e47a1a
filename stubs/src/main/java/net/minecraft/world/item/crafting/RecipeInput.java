// Stand-in for the host: Minecraft's RecipeInput.
package net.minecraft.world.item.crafting;

public interface RecipeInput {
	net.minecraft.world.item.ItemStack getItem(int index);

	int size();

	default boolean isEmpty() {
		for (int i = 0; i < size(); i++) {
			if (!getItem(i).isEmpty()) return false;
		}
		return true;
	}
}
