// Stand-in for the host: Minecraft's CraftingInput.
package net.minecraft.world.item.crafting;

public class CraftingInput implements RecipeInput {
	private final int width;
	private final int height;
	private final java.util.List<net.minecraft.world.item.ItemStack> items;

	private CraftingInput(int width, int height, java.util.List<net.minecraft.world.item.ItemStack> items) {
		this.width = width;
		this.height = height;
		this.items = items;
	}

	/**
	 * Keeps the whole grid as given, while Minecraft's of first trims the grid to the area its
	 * stacks occupy.
	 */
	public static CraftingInput of(int width, int height, java.util.List<net.minecraft.world.item.ItemStack> items) {
		return new CraftingInput(width, height, java.util.List.copyOf(items));
	}

	public int width() {
		return width;
	}

	public int height() {
		return height;
	}

	@Override
	public net.minecraft.world.item.ItemStack getItem(int index) {
		return items.get(index);
	}

	public net.minecraft.world.item.ItemStack getItem(int x, int y) {
		return items.get(x + y * width);
	}

	@Override
	public int size() {
		return items.size();
	}
}
