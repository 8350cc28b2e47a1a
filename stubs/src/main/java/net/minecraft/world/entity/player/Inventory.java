// Stand-in for the host: Minecraft's player Inventory (36 main slots, 4 armour, 1 offhand).
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
	public static final int INVENTORY_SIZE = 36;

	public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
	public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
	public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
	private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
	public int selected;
	public final Player player;

	public Inventory(Player player) {
		this.player = player;
	}

	/** Each carried stack's item ticks, told whether its slot is the selected one. */
	public void tick() {
		for (NonNullList<ItemStack> compartment : compartments)
			for (int slot = 0; slot < compartment.size(); slot++)
				if (!compartment.get(slot).isEmpty())
					compartment.get(slot).getItem().inventoryTick(compartment.get(slot), player.level(), player, slot, selected == slot);
	}

	public static boolean isHotbarSlot(int slot) {
		return slot >= 0 && slot < 9;
	}

	public ItemStack getSelected() {
		return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY;
	}

	/** Puts the stack into matching stacks first, then into empty slots; what does not fit stays in stack. */
	public boolean add(ItemStack stack) {
		return add(-1, stack);
	}

	public boolean add(int slot, ItemStack stack) {
		if (stack.isEmpty()) return false;
		if (slot >= 0) {
			if (items.get(slot).isEmpty()) {
				items.set(slot, stack.copyAndClear());
				return true;
			}
			return false;
		}
		// Matching stacks are filled in list order here; Minecraft's add tries the selected slot
		// and the offhand first, and this loop never fills the offhand.
		for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
			ItemStack here = items.get(i);
			if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack) && here.getCount() < here.getMaxStackSize()) {
				int move = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
				here.grow(move);
				stack.shrink(move);
			}
		}
		for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
			if (items.get(i).isEmpty()) {
				int move = Math.min(stack.getCount(), stack.getMaxStackSize());
				items.set(i, stack.split(move));
			}
		}
		return stack.isEmpty();
	}

	/** Adds the stack, dropping what does not fit at the player's feet. */
	public void placeItemBackInInventory(ItemStack stack) {
		placeItemBackInInventory(stack, true);
	}

	public void placeItemBackInInventory(ItemStack stack, boolean sendPacket) {
		// sendPacket is ignored; Minecraft's server player also sends the changed slots to the
		// client when it is true.
		add(stack);
		if (!stack.isEmpty()) player.drop(stack, false);
	}

	public int countItem(Item item) {
		int count = 0;
		for (int i = 0; i < getContainerSize(); i++) {
			ItemStack s = getItem(i);
			if (s.is(item)) count += s.getCount();
		}
		return count;
	}

	// --- Container: slots 0-35 main, 36-39 armour, 40 offhand ---

	@Override
	public int getContainerSize() {
		return items.size() + armor.size() + offhand.size();
	}

	@Override
	public ItemStack getItem(int slot) {
		for (NonNullList<ItemStack> list : compartments) {
			if (slot < list.size()) return list.get(slot);
			slot -= list.size();
		}
		return ItemStack.EMPTY;
	}

	@Override
	public void setItem(int slot, ItemStack stack) {
		for (NonNullList<ItemStack> list : compartments) {
			if (slot < list.size()) {
				list.set(slot, stack);
				return;
			}
			slot -= list.size();
		}
	}

	@Override
	public ItemStack removeItem(int slot, int amount) {
		ItemStack here = getItem(slot);
		if (here.isEmpty() || amount <= 0) return ItemStack.EMPTY;
		ItemStack taken = here.split(amount);
		if (here.isEmpty()) setItem(slot, ItemStack.EMPTY);
		return taken;
	}

	/**
	 * Does nothing here; Minecraft's inventory counts each change.
	 */
	@Override
	public void setChanged() {
	}

	@Override
	public void clearContent() {
		for (NonNullList<ItemStack> list : compartments) list.clear();
	}
}
