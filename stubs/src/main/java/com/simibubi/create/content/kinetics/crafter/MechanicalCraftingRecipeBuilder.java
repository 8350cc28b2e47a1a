// Stand-in for the host: Create's builder of mechanical crafting recipes; it keeps what it is given.
package com.simibubi.create.content.kinetics.crafter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

public class MechanicalCraftingRecipeBuilder {

	private final ItemLike result;
	private final int count;
	private final List<String> pattern = new ArrayList<>();
	private final Map<Character, Ingredient> key = new LinkedHashMap<>();

	public MechanicalCraftingRecipeBuilder(ItemLike result, int count) {
		this.result = result;
		this.count = count;
	}

	public MechanicalCraftingRecipeBuilder key(Character symbol, ItemLike item) {
		return key(symbol, Ingredient.of(item));
	}

	public MechanicalCraftingRecipeBuilder key(Character symbol, Ingredient ingredient) {
		if (key.containsKey(symbol))
			throw new IllegalArgumentException("Symbol '" + symbol + "' is already defined!");
		if (symbol == ' ')
			throw new IllegalArgumentException("Symbol ' ' (whitespace) is reserved and cannot be defined");
		key.put(symbol, ingredient);
		return this;
	}

	public MechanicalCraftingRecipeBuilder patternLine(String line) {
		if (!pattern.isEmpty() && line.length() != pattern.get(0).length())
			throw new IllegalArgumentException("Pattern must be the same width on every line!");
		pattern.add(line);
		return this;
	}

	public MechanicalCraftingRecipe build() {
		// This stub builds without checking that the pattern and key agree; Create's builder
		// rejects a symbol that is missing from the key, or a key entry the pattern never uses.
		return new MechanicalCraftingRecipe(pattern, key, new ItemStack(result, count));
	}
}
