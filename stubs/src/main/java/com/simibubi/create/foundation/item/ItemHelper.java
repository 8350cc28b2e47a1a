// Stand-in for the host: Create's item helpers.
package com.simibubi.create.foundation.item;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.mutable.MutableInt;

import net.createmod.catnip.data.Pair;
import net.minecraft.core.BlockPos;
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
