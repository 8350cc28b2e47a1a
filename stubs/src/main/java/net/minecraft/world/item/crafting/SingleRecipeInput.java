// Stand-in for the host: Minecraft's SingleRecipeInput.
package net.minecraft.world.item.crafting;

public record SingleRecipeInput(net.minecraft.world.item.ItemStack item) implements RecipeInput {
	@Override
	public net.minecraft.world.item.ItemStack getItem(int index) {
		if (index != 0) throw new IllegalArgumentException("No item for index " + index);
		return item;
	}

	@Override
	public int size() {
		return 1;
	}
}
