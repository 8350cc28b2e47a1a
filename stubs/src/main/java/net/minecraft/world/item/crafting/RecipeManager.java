// Stand-in for the host: Minecraft's RecipeManager (the loaded recipes by id and type).
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** Holds what the host puts in ({@link #add}: the recipes of the data pack it loads) and answers lookups from it. */
public class RecipeManager {
	private final Map<ResourceLocation, RecipeHolder<?>> byId = new LinkedHashMap<>();

	public synchronized void add(RecipeHolder<?> recipe) {
		byId.put(recipe.id(), recipe);
	}

	public synchronized Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
		return Optional.ofNullable(byId.get(id));
	}

	public synchronized Collection<RecipeHolder<?>> getRecipes() {
		return List.copyOf(byId.values());
	}

	@SuppressWarnings("unchecked")
	public synchronized <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
		List<RecipeHolder<T>> list = new ArrayList<>();
		for (RecipeHolder<?> r : byId.values()) {
			if (r.value().getType() == type) list.add((RecipeHolder<T>) r);
		}
		return list;
	}

	public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
		if (input.isEmpty()) return Optional.empty();
		for (RecipeHolder<T> r : getAllRecipesFor(type)) if (r.value().matches(input, level)) return Optional.of(r);
		return Optional.empty();
	}
}
