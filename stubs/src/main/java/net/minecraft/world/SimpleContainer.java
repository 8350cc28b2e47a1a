// Stand-in for the host: Minecraft's SimpleContainer (a plain list of slots).
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
	private final int size;
	private final NonNullList<ItemStack> items;

	public SimpleContainer(int size) {
		this.size = size;
		this.items = NonNullList.withSize(size, ItemStack.EMPTY);
	}

	@Override
	public int getContainerSize() {
		return size;
	}

	@Override
	public ItemStack getItem(int slot) {
		return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
	}

	@Override
	public ItemStack removeItem(int slot, int amount) {
		ItemStack here = getItem(slot);
		if (here.isEmpty() || amount <= 0) return ItemStack.EMPTY;
		ItemStack taken = here.split(amount);
		if (here.isEmpty()) items.set(slot, ItemStack.EMPTY);
		setChanged();
		return taken;
	}

	@Override
	public void setItem(int slot, ItemStack stack) {
		// Stored as given; Minecraft's setItem also cuts the stack down to the slot's maximum
		// size.
		items.set(slot, stack);
		setChanged();
	}

	/**
	 * Does nothing; Minecraft's SimpleContainer notifies its listeners here.
	 */
	@Override
	public void setChanged() {
	}

	@Override
	public void clearContent() {
		items.clear();
		setChanged();
	}
}
