package org.solbenex.create_nuclearindustry.spentfuel.block;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.item.ItemHelper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.integration.sable.ShipAssembly;
import org.solbenex.create_nuclearindustry.radiation.RadiationEmitter;
import org.solbenex.create_nuclearindustry.radiation.RadiationEmitters;
import org.solbenex.create_nuclearindustry.radiation.RadiationHandler;
import org.solbenex.create_nuclearindustry.spentfuel.CoolingGrade;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuel;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelText;

/** Radiation holder shared by the storage blocks: SLOTS assemblies, which age + recompute the
 *  bare pool rate on the storage tick and report rate × the block's containment as an emitter. */
public abstract class SpentFuelStorageBlockEntity extends SmartBlockEntity
        implements RadiationEmitter, IHaveGoggleInformation {

	public static final int SLOTS = 9;
	/** The aging time-step in ticks. */
	protected static final int UPDATE_INTERVAL = 20;

	protected final ItemStackHandler inventory = new ItemStackHandler(SLOTS) {
		@Override
		public boolean isItemValid(int slot, ItemStack stack) {
			return accepts(stack);
		}

		@Override
		public int getSlotLimit(int slot) {
			// One assembly per slot, so the nine slots hold at most nine assemblies.
			return 1;
		}

		@Override
		protected void onContentsChanged(int slot) {
			// Flags the next tick to refresh rather than recomputing inside the handler callback.
			contentsChanged = true;
			setChanged();
		}
	};

	private boolean contentsChanged = true;
	private int timer;
	private double bareEmission;
	private int loaded;
	private @Nullable CoolingGrade hottest;

	protected SpentFuelStorageBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	@Override
	public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
	}

	@Override
	public void initialize() {
		super.initialize();
		// Emitters exist only on the server; registration is paired with the unregister in
		// invalidate.
		if (level != null && !level.isClientSide) RadiationEmitters.register(this);
	}

	@Override
	public void invalidate() {
		if (level != null && !level.isClientSide) RadiationEmitters.unregister(this);
		super.invalidate();
	}

	@Override
	public void destroy() {
		// During ship assembly the block is removed only to be rebuilt elsewhere, so the
		// assemblies are not dropped as items here.
		if (ShipAssembly.isMoving()) { // being moved by ship assembly: keep the contents
			super.destroy();
			return;
		}
		super.destroy();
		if (level != null && !level.isClientSide) ItemHelper.dropContents(level, worldPosition, inventory);
	}

	@Override
	public void tick() {
		super.tick();
		if (level == null || level.isClientSide) return;
		// contentsChanged forces an immediate refresh on the next server tick, so inserts and
		// extracts update emission and the client summary without waiting out the 20-tick
		// interval.
		if (++timer >= UPDATE_INTERVAL || contentsChanged) {
			timer = 0;
			update();
		}
	}

	/** The aging tick: refresh every assembly's baked decay, total the bare pool rate, and hand
	 *  off to the subclass hook. */
	public void update() {
		if (level == null) return;
		refreshContents(level.getGameTime());
		onUpdate(level.getGameTime());
	}

	/** Ages every loaded assembly to now, totals the bare slot emission, and refreshes the
	 *  client-mirrored summary (loaded count + hottest grade) on change. */
	protected void refreshContents(long now) {
		// The dirty flag is captured before clearing, so a change that arrived since the last
		// refresh still triggers a sync even if the count and grade come out the same.
		boolean dirty = contentsChanged;
		contentsChanged = false;
		double rate = 0;
		int count = 0;
		CoolingGrade hot = null;
		for (int i = 0; i < SLOTS; i++) {
			ItemStack stack = inventory.getStackInSlot(i);
			if (stack.isEmpty()) continue;
			// Aging rewrites the stack's stored decay; a true result means the item data changed
			// and must be saved and mirrored.
			dirty |= SpentFuel.refresh(stack, now);
			rate += RadiationHandler.stackRate(stack);
			// Slot limit is 1, so count equals the number of occupied slots, from 0 to SLOTS.
			count += stack.getCount();
			CoolingGrade grade = SpentFuel.gradeOf(stack);
			// With every slot empty, hot stays null and the tooltip leaves out the hottest row.
			if (hot == null || grade.isHotterThan(hot)) hot = grade;
		}
		bareEmission = rate;
		// Only sync when something visible changed; bareEmission itself is never sent to clients.
		if (dirty || count != loaded || hot != hottest) {
			loaded = count;
			hottest = hot;
			setChanged();
			sendData();
		}
	}

	/** Subclass hook, run right after the bare contents are refreshed. */
	protected void onUpdate(long now) {
	}

	public boolean accepts(ItemStack stack) {
		return SpentFuel.isSpentFuel(stack);
	}

	/** The fraction of the bare emission that escapes this containment. */
	protected abstract double containment();

	/** Adds a stack (one assembly at a time) into a free slot; returns the remainder. */
	public ItemStack insert(ItemStack stack) {
		return ItemHandlerHelper.insertItem(inventory, stack, false);
	}

	/** Pulls one assembly out of the top filled slot, or empty if the basket is blank. */
	public ItemStack extractLast() {
		// Scans from the last slot down, so the most recently filled high slot is emptied first.
		for (int i = SLOTS - 1; i >= 0; i--) {
			if (!inventory.getStackInSlot(i).isEmpty())
				return inventory.extractItem(i, 1, false);
		}
		return ItemStack.EMPTY;
	}

	public ItemStackHandler getInventory() {
		return inventory;
	}

	public int getLoaded() {
		return loaded;
	}

	public @Nullable CoolingGrade getHottest() {
		return hottest;
	}

	public double getBareEmission() {
		return bareEmission;
	}

	// ---- RadiationEmitter ----

	@Override
	public Vec3 radiationOrigin() {
		return Vec3.atCenterOf(getBlockPos());
	}

	@Override
	public double radiationStrength() {
		// Example: bare rate 10 in a containment of 0.25 gives strength 2.5.
		return bareEmission * containment();
	}

	// ---- goggles ----

	/** The shared content rows: block name, loaded count and hottest grade. */
	protected void addContentsTooltip(List<Component> tooltip) {
		tooltip.add(Component.literal("    ").append(getBlockState().getBlock().getName())
				.withStyle(ChatFormatting.GOLD));
		tooltip.add(Component.literal("     ").append(Component.translatable(
				"create_nuclearindustry.spent_fuel.goggles.assemblies", loaded, SLOTS))
				.withStyle(ChatFormatting.GRAY));
		if (hottest != null) tooltip.add(Component.literal("     ").append(Component.translatable(
				"create_nuclearindustry.spent_fuel.goggles.hottest", SpentFuelText.grade(hottest)))
				.withStyle(ChatFormatting.GRAY));
	}

	// ---- NBT ----

	@Override
	protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
		super.write(tag, registries, clientPacket);
		tag.put("Inventory", inventory.serializeNBT(registries));
		// Loaded and Hottest are derived from the inventory, so only client packets carry them;
		// saves rebuild them on the first refresh.
		if (clientPacket) {
			tag.putInt("Loaded", loaded);
			if (hottest != null) tag.putString("Hottest", hottest.id());
		}
	}

	@Override
	protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
		super.read(tag, registries, clientPacket);
		inventory.deserializeNBT(registries, tag.getCompound("Inventory"));
		if (clientPacket) {
			loaded = tag.getInt("Loaded");
			hottest = tag.contains("Hottest") ? CoolingGrade.fromId(tag.getString("Hottest")) : null;
		} else {
			// After a disk load the summary fields are stale, so the next tick recomputes them.
			contentsChanged = true;
		}
	}
}
