// Stand-in for the host: Minecraft's ItemStack (an item, a count and the stack's own components).
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;

/**
 * The stack's components are the item's defaults overlaid with what was set on the stack (a removed
 * default is remembered as removed). {@link #save} writes id, count and every component whose type has
 * a codec; {@link #parseOptional} reads that back.
 */
public final class ItemStack {
	public static final ItemStack EMPTY = new ItemStack((Void) null);
	private static final Object REMOVED = new Object();

	private final Item item;
	private int count;
	/**
	 * Damage and enchantments live in plain fields here, not in the stack's components as in
	 * Minecraft, so component lookups and getComponents never show them.
	 */
	private int damage;
	private final Map<Holder<net.minecraft.world.item.enchantment.Enchantment>, Integer> enchantments = new java.util.LinkedHashMap<>();
	private final Map<DataComponentType<?>, Object> patch = new IdentityHashMap<>();

	public ItemStack(ItemLike item) {
		this(item, 1);
	}

	public ItemStack(ItemLike item, int count) {
		this.item = item == null ? null : item.asItem();
		this.count = count;
	}

	private ItemStack(Void nothing) {
		this.item = null;
		this.count = 0;
	}

	public boolean isEmpty() {
		return this == EMPTY || item == null || item == Items.AIR || count <= 0;
	}

	public Item getItem() {
		return isEmpty() ? Items.AIR : item;
	}

	public Holder<Item> getItemHolder() {
		return getItem().builtInRegistryHolder();
	}

	public int getCount() {
		return isEmpty() ? 0 : count;
	}

	public void setCount(int count) {
		if (this != EMPTY) this.count = count;
	}

	public void grow(int amount) {
		setCount(count + amount);
	}

	public void shrink(int amount) {
		grow(-amount);
	}

	public ItemStack split(int amount) {
		int n = Math.min(amount, getCount());
		ItemStack taken = copyWithCount(n);
		shrink(n);
		return taken;
	}

	public ItemStack copyAndClear() {
		if (isEmpty()) return EMPTY;
		ItemStack copy = copy();
		setCount(0);
		return copy;
	}

	public ItemStack copy() {
		if (isEmpty()) return EMPTY;
		ItemStack copy = new ItemStack(item, count);
		copy.patch.putAll(patch);
		copy.damage = damage;
		copy.enchantments.putAll(enchantments);
		return copy;
	}

	public ItemStack copyWithCount(int count) {
		if (isEmpty()) return EMPTY;
		ItemStack copy = copy();
		copy.setCount(count);
		return copy;
	}

	// --- item tests ---

	public boolean is(Item item) {
		return getItem() == item;
	}

	public boolean is(TagKey<Item> tag) {
		if (isEmpty()) return false;
		ResourceLocation id = BuiltInRegistries.ITEM.getKey(getItem());
		return id != null && BuiltInRegistries.ITEM.isInTag(id, tag);
	}

	public static boolean isSameItem(ItemStack a, ItemStack b) {
		return a.is(b.getItem());
	}

	public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
		if (!a.is(b.getItem())) return false;
		if (a.isEmpty() && b.isEmpty()) return true;
		if (a.damage != b.damage || !a.enchantments.equals(b.enchantments)) return false;
		DataComponentMap ca = a.getComponents();
		DataComponentMap cb = b.getComponents();
		if (!ca.keySet().equals(cb.keySet())) return false;
		for (DataComponentType<?> type : ca.keySet()) {
			if (!Objects.equals(ca.get(type), cb.get(type))) return false;
		}
		return true;
	}

	public static boolean matches(ItemStack a, ItemStack b) {
		if (a == b) return true;
		return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
	}

	// --- components ---

	@SuppressWarnings("unchecked")
	public <T> T get(DataComponentType<? extends T> type) {
		if (isEmpty()) return null;
		Object v = patch.get(type);
		if (v == REMOVED) return null;
		if (v != null) return (T) v;
		return item.components().get(type);
	}

	public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
		T v = get(type);
		return v != null ? v : fallback;
	}

	public boolean has(DataComponentType<?> type) {
		return get(type) != null;
	}

	@SuppressWarnings("unchecked")
	public <T> T set(DataComponentType<? super T> type, T value) {
		if (this == EMPTY) return null;
		T old = get((DataComponentType<T>) type);
		if (value == null) {
			patch.put(type, REMOVED);
		} else {
			patch.put(type, value);
		}
		return old;
	}

	public <T> T remove(DataComponentType<? extends T> type) {
		T old = get(type);
		patch.put(type, REMOVED);
		return old;
	}

	/** The components this stack has now (defaults with the stack's changes). */
	public DataComponentMap getComponents() {
		if (isEmpty()) return DataComponentMap.EMPTY;
		DataComponentMap.Builder b = DataComponentMap.builder();
		b.addAll(item.components());
		for (Map.Entry<DataComponentType<?>, Object> e : patch.entrySet()) {
			putRaw(b, e.getKey(), e.getValue() == REMOVED ? null : e.getValue());
		}
		return b.build();
	}

	@SuppressWarnings("unchecked")
	private static <T> void putRaw(DataComponentMap.Builder b, DataComponentType<T> type, Object value) {
		b.set(type, (T) value);
	}

	// --- stacking, damage, names ---

	public int getMaxStackSize() {
		return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
	}

	public boolean isStackable() {
		return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged());
	}

	public boolean isDamageableItem() {
		return getMaxDamage() > 0;
	}

	public boolean isDamaged() {
		return isDamageableItem() && getDamageValue() > 0;
	}

	public int getDamageValue() {
		return damage;
	}

	public void setDamageValue(int damage) {
		this.damage = Math.max(0, Math.min(damage, getMaxDamage()));
	}

	public int getMaxDamage() {
		return getItem().getMaxDamage();
	}

	public Component getHoverName() {
		Component custom = get(DataComponents.CUSTOM_NAME);
		return custom != null ? custom : getItem().getName(this);
	}

	/** Its tooltip: the name, the item's own lines, then ItemTooltipEvent for the mods' lines (EventHooks.onItemTooltip). */
	public java.util.List<Component> getTooltipLines(Item.TooltipContext context, net.minecraft.world.entity.player.Player player, TooltipFlag flag) {
		java.util.List<Component> lines = new java.util.ArrayList<>(java.util.List.of(getHoverName()));
		// Only these lines are built here. Minecraft's tooltip also lists enchantments, attribute
		// modifiers and advanced details.
		getItem().appendHoverText(this, context, lines, flag);
		net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.ItemTooltipEvent(this, player, lines, flag, context));
		return lines;
	}

	// --- enchantments (kept on the stack) ---

	public void enchant(Holder<net.minecraft.world.item.enchantment.Enchantment> enchantment, int level) {
		if (level > 0) enchantments.merge(enchantment, level, Math::max);
	}

	/** NeoForge: the level of this enchantment on the stack, 0 when it has none. */
	public int getEnchantmentLevel(Holder<net.minecraft.world.item.enchantment.Enchantment> enchantment) {
		return enchantments.getOrDefault(enchantment, 0);
	}

	// --- use ---

	/**
	 * On the server, as NeoForge's CommonHooks.onPlaceItemIntoWorld: the blocks the use sets are captured, then a use that
	 * took effect posts BlockEvent.EntityPlaceEvent for them (EntityMultiPlaceEvent for several, as a door's or a bed's).
	 * Here the blocks' updates are not held back while capturing, and a cancelled event does not restore the blocks.
	 */
	public net.minecraft.world.InteractionResult useOn(net.minecraft.world.item.context.UseOnContext context) {
		net.minecraft.world.level.Level level = context.getLevel();
		if (level.isClientSide) return getItem().useOn(context);
		level.captureBlockSnapshots = !(getItem() instanceof BucketItem);
		net.minecraft.world.InteractionResult result = getItem().useOn(context);
		level.captureBlockSnapshots = false;
		java.util.List<net.neoforged.neoforge.common.util.BlockSnapshot> snapshots = java.util.List.copyOf(level.capturedBlockSnapshots);
		level.capturedBlockSnapshots.clear();
		if (result.consumesAction() && !snapshots.isEmpty()) {
			net.minecraft.world.level.block.state.BlockState against = level.getBlockState(snapshots.get(0).getPos().relative(context.getClickedFace().getOpposite()));
			net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(snapshots.size() > 1
					? new net.neoforged.neoforge.event.level.BlockEvent.EntityMultiPlaceEvent(snapshots, against, context.getPlayer())
					: new net.neoforged.neoforge.event.level.BlockEvent.EntityPlaceEvent(snapshots.get(0), against, context.getPlayer()));
		}
		return result;
	}

	public net.minecraft.world.InteractionResultHolder<ItemStack> use(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
		return getItem().use(level, player, hand);
	}

	/** Takes amount from the stack unless the entity is a player in creative mode. */
	public void consume(int amount, net.minecraft.world.entity.LivingEntity entity) {
		if (entity == null || !(entity instanceof net.minecraft.world.entity.player.Player p && p.getAbilities().instabuild)) shrink(amount);
	}

	/** Wears the stack by amount; at its durability one item breaks. Creative players wear nothing. */
	public void hurtAndBreak(int amount, net.minecraft.world.entity.LivingEntity entity, net.minecraft.world.entity.EquipmentSlot slot) {
		if (!isDamageableItem()) return;
		if (entity instanceof net.minecraft.world.entity.player.Player p && p.getAbilities().instabuild) return;
		// No enchantment reduces the wear and no break effect plays here. Minecraft first lowers
		// the amount by unbreaking and plays the break when the item breaks.
		int next = getDamageValue() + amount;
		if (next >= getMaxDamage()) {
			shrink(1);
			damage = 0;
		} else {
			damage = next;
		}
	}

	public net.minecraft.world.food.FoodProperties getFoodProperties(net.minecraft.world.entity.LivingEntity entity) {
		return get(DataComponents.FOOD);
	}

	public Optional<net.minecraft.world.inventory.tooltip.TooltipComponent> getTooltipImage() {
		return getItem().getTooltipImage(this);
	}

	/** Hands each attribute modifier of the item that applies in this slot to the action. */
	public void forEachModifier(net.minecraft.world.entity.EquipmentSlot slot,
			java.util.function.BiConsumer<Holder<net.minecraft.world.entity.ai.attributes.Attribute>, net.minecraft.world.entity.ai.attributes.AttributeModifier> action) {
		// Only the item's default modifiers are read here. Minecraft reads the stack's own
		// attribute-modifier component and also adds the modifiers its enchantments give.
		for (var entry : getItem().getDefaultAttributeModifiers().modifiers()) {
			if (entry.slot().test(slot)) action.accept(entry.attribute(), entry.modifier());
		}
	}

	// --- saving ---

	/** Writes id, count and every component that has a codec. */
	public Tag save(HolderLookup.Provider registries) {
		if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
		return save(registries, new CompoundTag());
	}

	public Tag save(HolderLookup.Provider registries, Tag prefix) {
		CompoundTag tag = prefix instanceof CompoundTag c ? c : new CompoundTag();
		tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
		tag.putInt("count", count);
		// Damage is written as its own key here, and enchantments are not written at all. In
		// Minecraft both are components saved under components.
		if (damage != 0) tag.putInt("damage", damage);
		CompoundTag components = new CompoundTag();
		for (Map.Entry<DataComponentType<?>, Object> e : patch.entrySet()) {
			ResourceLocation typeId = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey());
			if (typeId == null) continue;
			if (e.getValue() == REMOVED) {
				components.put("!" + typeId, new CompoundTag());
				continue;
			}
			Tag encoded = encode(e.getKey(), e.getValue());
			if (encoded != null) components.put(typeId.toString(), encoded);
		}
		if (!components.isEmpty()) tag.put("components", components);
		return tag;
	}

	public Tag saveOptional(HolderLookup.Provider registries) {
		return isEmpty() ? new CompoundTag() : save(registries, new CompoundTag());
	}

	@SuppressWarnings("unchecked")
	private static <T> Tag encode(DataComponentType<T> type, Object value) {
		Codec<T> codec = type.codec();
		if (codec == null) return null;
		return codec.encodeStart(NbtOps.INSTANCE, (T) value).result().orElse(null);
	}

	public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
		return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
	}

	public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
		if (!(tag instanceof CompoundTag c) || !c.contains("id")) return Optional.empty();
		ResourceLocation id = ResourceLocation.tryParse(c.getString("id"));
		Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
		if (item == null || item == Items.AIR) return Optional.empty();
		// No range check is made on the count here. Minecraft's codec rejects counts outside 1 to
		// 99.
		int count = c.contains("count") ? c.getInt("count") : 1;
		ItemStack stack = new ItemStack(item, count);
		stack.damage = c.getInt("damage");
		CompoundTag components = c.getCompound("components");
		for (String key : components.getAllKeys()) {
			boolean removed = key.startsWith("!");
			ResourceLocation typeId = ResourceLocation.tryParse(removed ? key.substring(1) : key);
			DataComponentType<?> type = typeId == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(typeId);
			if (type == null) continue;
			if (removed) {
				stack.patch.put(type, REMOVED);
			} else {
				decode(stack, type, components.get(key));
			}
		}
		return Optional.of(stack);
	}

	private static <T> void decode(ItemStack stack, DataComponentType<T> type, Tag value) {
		Codec<T> codec = type.codec();
		if (codec == null) return;
		codec.parse(NbtOps.INSTANCE, value).result().ifPresent(v -> stack.patch.put(type, v));
	}

	@Override
	public String toString() {
		return getCount() + " " + getItem();
	}
}
