// Stand-in for the host: Create's item helpers.
package com.simibubi.create.foundation.item;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.apache.commons.lang3.mutable.MutableInt;

import net.createmod.catnip.data.Pair;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.IItemHandler;

public final class ItemHelper {

	private ItemHelper() {
	}

	/** Drops every stack of the handler at the position. */
	public static void dropContents(Level world, BlockPos pos, IItemHandler inv) {
		for (int slot = 0; slot < inv.getSlots(); slot++)
			Containers.dropItemStack(world, pos.getX(), pos.getY(), pos.getZ(), inv.getStackInSlot(slot));
	}

	/**
	 * Comparator output for an inventory, as for a vault: the mean fill of its slots (each stack
	 * against the lower of the slot limit and its own stack size) as 1 to 15, or 0 when empty.
	 * Slots that take nothing are left out; a null or slotless inventory gives 0.
	 */
	public static int calcRedstoneFromInventory(@Nullable IItemHandler inv) {
		if (inv == null)
			return 0;
		int filledSlots = 0;
		float filled = 0;
		int totalSlots = inv.getSlots();
		for (int slot = 0; slot < inv.getSlots(); slot++) {
			int slotLimit = inv.getSlotLimit(slot);
			if (slotLimit == 0) {
				totalSlots--;
				continue;
			}
			ItemStack stack = inv.getStackInSlot(slot);
			if (!stack.isEmpty()) {
				filled += stack.getCount() / (float) Math.min(slotLimit, stack.getMaxStackSize());
				filledSlots++;
			}
		}
		if (totalSlots == 0)
			return 0;
		filled /= totalSlots;
		return Mth.floor(filled * 14) + (filledSlots > 0 ? 1 : 0);
	}

	/** Groups equal ingredients, counting how often each appears. */
	public static List<Pair<Ingredient, MutableInt>> condenseIngredients(List<Ingredient> recipeIngredients) {
		List<Pair<Ingredient, MutableInt>> actualIngredients = new ArrayList<>();
		Ingredients: for (Ingredient igd : recipeIngredients) {
			for (Pair<Ingredient, MutableInt> pair : actualIngredients) {
				ItemStack[] stacks1 = pair.getFirst().getItems();
				ItemStack[] stacks2 = igd.getItems();
				if (stacks1.length != stacks2.length)
					continue;
				boolean same = true;
				for (int i = 0; i < stacks1.length; i++)
					if (!ItemStack.isSameItemSameComponents(stacks1[i], stacks2[i]) || stacks1[i].getCount() != stacks2[i].getCount()) {
						same = false;
						break;
					}
				if (same) {
					pair.getSecond().increment();
					continue Ingredients;
				}
			}
			actualIngredients.add(Pair.of(igd, new MutableInt(1)));
		}
		return actualIngredients;
	}
}
