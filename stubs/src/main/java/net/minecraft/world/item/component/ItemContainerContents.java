// Stand-in for the host: Minecraft's ItemContainerContents (a copied list of stacks kept on an item).
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
	public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());

	private final List<ItemStack> items;

	private ItemContainerContents(List<ItemStack> items) {
		this.items = items;
	}

	public static ItemContainerContents fromItems(List<ItemStack> stacks) {
		List<ItemStack> copy = new ArrayList<>();
		for (ItemStack s : stacks) copy.add(s.copy());
		int last = copy.size();
		while (last > 0 && copy.get(last - 1).isEmpty()) last--;
		return last == 0 ? EMPTY : new ItemContainerContents(List.copyOf(copy.subList(0, last)));
	}

	public int getSlots() {
		return items.size();
	}

	public ItemStack getStackInSlot(int slot) {
		return slot < items.size() ? items.get(slot).copy() : ItemStack.EMPTY;
	}

	public Iterable<ItemStack> nonEmptyItems() {
		return items.stream().filter(s -> !s.isEmpty()).toList();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ItemContainerContents c) || c.items.size() != items.size()) return false;
		for (int i = 0; i < items.size(); i++) if (!ItemStack.matches(items.get(i), c.items.get(i))) return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Hashes only the slot count, while Minecraft hashes the stacks as well; equal contents
		// still hash alike.
		return items.size();
	}
}
