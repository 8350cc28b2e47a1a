// Stand-in for the host: Minecraft's SimpleCraftingRecipeSerializer (a crafting recipe that only has a category).
package net.minecraft.world.item.crafting;

import java.util.Locale;
import java.util.Map;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

public class SimpleCraftingRecipeSerializer<T extends CraftingRecipe> implements RecipeSerializer<T> {
	/** Makes the recipe from its book category. */
	@FunctionalInterface
	public interface Factory<T extends CraftingRecipe> {
		T create(CraftingBookCategory category);
	}

	private final Factory<T> constructor;
	private final MapCodec<T> codec;

	public SimpleCraftingRecipeSerializer(Factory<T> constructor) {
		this.constructor = constructor;
		this.codec = new MapCodec<>() {
			@Override
			public void writeFields(T value, Map<String, Object> into) {
				into.put("category", value.category().name().toLowerCase(Locale.ROOT));
			}

			@Override
			public DataResult<T> readFields(Map<?, ?> from) {
				Object name = from.get("category");
				CraftingBookCategory category = CraftingBookCategory.MISC;
				if (name instanceof String s) {
					for (CraftingBookCategory c : CraftingBookCategory.values()) {
						if (c.name().equalsIgnoreCase(s)) category = c;
					}
				}
				return DataResult.success(constructor.create(category));
			}
		};
	}
}
