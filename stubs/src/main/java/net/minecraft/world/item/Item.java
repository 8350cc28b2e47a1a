// Stand-in for the host: Minecraft's Item (an item kind with its default components and overridable use).
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
	/** Which item places which block; filled by BlockItem. */
	public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
	public static final int DEFAULT_MAX_STACK_SIZE = 64;

	private final DataComponentMap components;
	private final int maxDamage;
	private String descriptionId;

	public Item(Item.Properties properties) {
		this.components = properties.buildComponents();
		this.maxDamage = properties.maxDamage == null ? 0 : properties.maxDamage;
	}

	public static Item byBlock(Block block) {
		return BY_BLOCK.get(block);
	}

	@Override
	public Item asItem() {
		return this;
	}

	public DataComponentMap components() {
		return components;
	}

	public Holder.Reference<Item> builtInRegistryHolder() {
		var registry = BuiltInRegistries.ITEM;
		// The holder is looked up in the registry here, so an unregistered item throws.
		// Minecraft's item makes its holder when it is constructed.
		return registry.getResourceKey(this).flatMap(registry::getHolder)
				.orElseThrow(() -> new IllegalStateException("Item is not registered: " + getClass().getName()));
	}

	/** How much damage a stack of this item takes before it breaks; 0 when it cannot be damaged. */
	public int getMaxDamage() {
		return maxDamage;
	}

	public ItemStack getDefaultInstance() {
		return new ItemStack(this);
	}

	// --- overridable behaviour ---

	public InteractionResult useOn(UseOnContext context) {
		return InteractionResult.PASS;
	}

	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		return InteractionResultHolder.pass(player.getItemInHand(hand));
	}

	public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
		return InteractionResult.PASS;
	}

	public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
	}

	/** Done using the item: a player eats food. */
	public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
		FoodProperties food = stack.getFoodProperties(entity);
		// Only players eat in this stub. Minecraft lets any living entity eat food.
		return food != null && entity instanceof Player player ? player.eat(level, stack, food) : stack;
	}

	public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
	}

	public java.util.Optional<net.minecraft.world.inventory.tooltip.TooltipComponent> getTooltipImage(ItemStack stack) {
		return java.util.Optional.empty();
	}

	public boolean isFoil(ItemStack stack) {
		return false;
	}

	public boolean isBarVisible(ItemStack stack) {
		return stack.isDamaged();
	}

	public int getBarWidth(ItemStack stack) {
		// The width is not clamped to 0..13 here. Minecraft clamps the rounded width to that
		// range.
		return Math.round(13.0F - stack.getDamageValue() * 13.0F / stack.getMaxDamage());
	}

	public int getBarColor(ItemStack stack) {
		// The colour is a fixed green in this stub. Minecraft shades it from green to red as
		// damage grows.
		return 0x00FF00;
	}

	public ItemAttributeModifiers getDefaultAttributeModifiers() {
		return ItemAttributeModifiers.EMPTY;
	}

	/** NeoForge: runs each tick for the item entity carrying this stack; true stops the normal update. */
	public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
		return false;
	}

	/** NeoForge: whether the hand re-equips when the held stack changes. */
	public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
		return !oldStack.equals(newStack);
	}

	// --- names ---

	public String getDescriptionId() {
		if (descriptionId == null) {
			ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
			descriptionId = id == null ? "item.unregistered" : Util.makeDescriptionId("item", id);
		}
		return descriptionId;
	}

	public String getDescriptionId(ItemStack stack) {
		return getDescriptionId();
	}

	public Component getName(ItemStack stack) {
		return Component.translatable(getDescriptionId(stack));
	}

	@Override
	public String toString() {
		ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
		return id == null ? getClass().getSimpleName() : id.toString();
	}

	/** What tooltips and similar may look up (registries, tick rate). */
	public interface TooltipContext {
		TooltipContext EMPTY = new TooltipContext() {
		};

		/** NeoForge: the level the tooltip is shown in, when known. */
		default Level level() {
			return null;
		}
	}

	/** How an item is made: its default components and a few flags, kept as given. */
	public static class Properties {
		private final DataComponentMap.Builder components = DataComponentMap.builder();
		private int maxStackSize = DEFAULT_MAX_STACK_SIZE;
		Integer maxDamage;

		public Properties stacksTo(int maxStackSize) {
			this.maxStackSize = maxStackSize;
			return this;
		}

		public Properties durability(int maxDamage) {
			// Max damage is kept in a field here, not set as the max damage and damage components
			// as Minecraft does.
			this.maxDamage = maxDamage;
			this.maxStackSize = 1;
			return this;
		}

		public Properties rarity(Rarity rarity) {
			// Rarity is ignored in this stub. Minecraft sets it as a component.
			return this;
		}

		public Properties food(FoodProperties food) {
			return component(DataComponents.FOOD, food);
		}

		public Properties craftRemainder(Item item) {
			// The remainder is ignored here. Minecraft keeps it as the item left after crafting.
			return this;
		}

		public <T> Properties component(DataComponentType<T> type, T value) {
			components.set(type, value);
			return this;
		}

		DataComponentMap buildComponents() {
			DataComponentMap.Builder b = DataComponentMap.builder();
			b.set(DataComponents.MAX_STACK_SIZE, maxStackSize);
			b.addAll(components.build());
			return b.build();
		}
	}
}
