// Stand-in for the host: Minecraft's ItemEntity (an item stack lying in the world).
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
	private ItemStack item = ItemStack.EMPTY;
	private int pickupDelay;
	private int age;

	public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
		super(type, level);
	}

	public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
		this(EntityType.ITEM, level);
		setPos(x, y, z);
		setItem(stack);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
	}

	@Override
	public void tick() {
		// NeoForge's hook: the item may tick its own entity and skip the rest of the tick.
		if (!item.isEmpty() && item.getItem().onEntityItemUpdate(item, this)) return;
		super.tick();
		if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
		// Minecraft's item entity also moves, merges with nearby items and despawns after 6000
		// ticks; this tick only counts.
		age++;
		if (item.isEmpty()) discard();
	}

	public ItemStack getItem() {
		return item;
	}

	public void setItem(ItemStack stack) {
		this.item = stack;
	}

	public void setPickUpDelay(int ticks) {
		this.pickupDelay = ticks;
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		pickupDelay = tag.getShort("PickupDelay");
		age = tag.getShort("Age");
		if (tag.contains("Item")) item = ItemStack.parseOptional(registryAccess(), tag.getCompound("Item"));
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
		tag.putShort("PickupDelay", (short) pickupDelay);
		tag.putShort("Age", (short) age);
		if (!item.isEmpty()) tag.put("Item", item.save(registryAccess()));
	}
}
