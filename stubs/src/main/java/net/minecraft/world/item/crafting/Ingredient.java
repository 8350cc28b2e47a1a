// Stand-in for the host: Minecraft's Ingredient (which stacks a recipe slot accepts: items, tags or a custom test).
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.crafting.ICustomIngredient;

/** A list of accepted items and item tags, or a NeoForge custom ingredient that tests by itself. */
public class Ingredient implements Predicate<ItemStack> {
	public static final Ingredient EMPTY = new Ingredient(List.of(), List.of());

	/** Items as "namespace:path" and tags as "#namespace:path". */
	public static final Codec<Ingredient> CODEC = Codec.STRING.listOf().flatXmap(Ingredient::fromNames, i -> DataResult.success(i.names()));
	public static final Codec<Ingredient> CODEC_NONEMPTY = CODEC.validate(i -> i.isEmpty() ? DataResult.error(() -> "Item array cannot be empty, at least one item must be defined") : DataResult.success(i));

	private final List<Item> items;
	private final List<TagKey<Item>> tags;
	private final ICustomIngredient customIngredient;

	private Ingredient(List<Item> items, List<TagKey<Item>> tags) {
		this.items = items;
		this.tags = tags;
		this.customIngredient = null;
	}

	/** NeoForge: an ingredient whose test is the custom ingredient's. */
	public Ingredient(ICustomIngredient customIngredient) {
		this.items = List.of();
		this.tags = List.of();
		this.customIngredient = customIngredient;
	}

	public static Ingredient of(ItemLike... items) {
		List<Item> list = new ArrayList<>();
		for (ItemLike i : items) if (i.asItem() != Items.AIR) list.add(i.asItem());
		return list.isEmpty() ? EMPTY : new Ingredient(List.copyOf(list), List.of());
	}

	public static Ingredient of(TagKey<Item> tag) {
		return new Ingredient(List.of(), List.of(tag));
	}

	public ICustomIngredient getCustomIngredient() {
		return customIngredient;
	}

	@Override
	public boolean test(ItemStack stack) {
		if (stack == null) return false;
		if (customIngredient != null) return customIngredient.test(stack);
		if (isEmpty()) return stack.isEmpty();
		for (Item item : items) if (stack.is(item)) return true;
		for (TagKey<Item> tag : tags) if (stack.is(tag)) return true;
		return false;
	}

	/** Every stack this ingredient accepts, as far as the registry and tags know. */
	public ItemStack[] getItems() {
		if (customIngredient != null) return customIngredient.getItems().toArray(ItemStack[]::new);
		// Plain items come before tag members whatever order they were given in, while Minecraft
		// keeps the given order.
		Set<Item> all = new LinkedHashSet<>(items);
		for (TagKey<Item> tag : tags) {
			for (var holder : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) all.add(holder.value());
		}
		return all.stream().map(ItemStack::new).toArray(ItemStack[]::new);
	}

	public boolean isEmpty() {
		return customIngredient == null && items.isEmpty() && tags.isEmpty();
	}

	private List<String> names() {
		List<String> names = new ArrayList<>();
		for (Item item : items) names.add(String.valueOf(BuiltInRegistries.ITEM.getKey(item)));
		for (TagKey<Item> tag : tags) names.add("#" + tag.location());
		return names;
	}

	private static DataResult<Ingredient> fromNames(List<String> names) {
		List<Item> items = new ArrayList<>();
		List<TagKey<Item>> tags = new ArrayList<>();
		for (String name : names) {
			if (name.startsWith("#")) {
				ResourceLocation id = ResourceLocation.tryParse(name.substring(1));
				if (id == null) return DataResult.error(() -> "Bad tag " + name);
				tags.add(TagKey.create(Registries.ITEM, id));
			} else {
				ResourceLocation id = ResourceLocation.tryParse(name);
				Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
				if (item == null) return DataResult.error(() -> "Unknown item " + name);
				items.add(item);
			}
		}
		return DataResult.success(items.isEmpty() && tags.isEmpty() ? EMPTY : new Ingredient(List.copyOf(items), List.copyOf(tags)));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Ingredient i && i.items.equals(items) && i.tags.equals(tags) && java.util.Objects.equals(i.customIngredient, customIngredient);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(items, tags, customIngredient);
	}

	@Override
	public String toString() {
		return customIngredient != null ? "Ingredient{" + customIngredient + "}" : "Ingredient" + names();
	}
}
