// Stand-in for the host: Create's belt segment; the controller segment holds the carried items.
package com.simibubi.create.content.kinetics.belt;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.annotation.Nullable;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.belt.behaviour.TransportedItemStackHandlerBehaviour;
import com.simibubi.create.content.kinetics.belt.behaviour.TransportedItemStackHandlerBehaviour.TransportedResult;
import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.items.IItemHandler;

public class BeltBlockEntity extends KineticBlockEntity {

	protected BlockPos controller;
	protected BeltInventory inventory;

	public BeltBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
		controller = BlockPos.ZERO;
	}

	@Override
	public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
		behaviours.add(new TransportedItemStackHandlerBehaviour(this, this::applyToItemsOnThisSegment));
	}

	/** How many segments this one lies past the controller; items on it have a belt position in [index, index + 1). */
	public int getSegmentIndex() {
		if (controller == null)
			return 0;
		// This stub works the index out as the Manhattan distance to the controller, so a
		// controller at (0,64,0) and this segment at (0,64,3) give 3. Create stores the index as a
		// field instead.
		return Math.abs(worldPosition.getX() - controller.getX()) + Math.abs(worldPosition.getY() - controller.getY())
				+ Math.abs(worldPosition.getZ() - controller.getZ());
	}

	/** Machines over this segment act on the carried items whose position lies on it; results take their place. */
	private void applyToItemsOnThisSegment(float maxDistanceFromCentre, Function<TransportedItemStack, TransportedResult> processFunction) {
		BeltInventory items = getInventory();
		if (items == null)
			return;
		float centre = getSegmentIndex() + .5f;
		List<TransportedItemStack> list = items.getTransportedItems();
		for (TransportedItemStack item : new ArrayList<>(list)) {
			if (Math.abs(item.beltPosition - centre) > maxDistanceFromCentre)
				continue;
			TransportedResult result = processFunction.apply(item);
			if (result == null || result.doesNothing())
				continue;
			int at = list.indexOf(item);
			list.remove(at);
			List<TransportedItemStack> replacements = new ArrayList<>(result.getOutputs());
			if (result.getHeldOutput() != null)
				replacements.add(0, result.getHeldOutput());
			list.addAll(at, replacements);
		}
		setChanged();
	}

	/** Items put in through a segment are laid on that segment's centre. */
	private final IItemHandler itemHandler = new IItemHandler() {
		@Override
		public int getSlots() {
			return 1;
		}

		@Override
		public ItemStack getStackInSlot(int slot) {
			// This stub always reports an empty slot. Create's belt segment handler reports the
			// item lying on the segment, and its extractItem lets that item be taken.
			return ItemStack.EMPTY;
		}

		@Override
		public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
			BeltInventory items = getInventory();
			if (items == null || stack.isEmpty())
				return stack;
			// This stub takes the whole stack every time. Create refuses the stack when the
			// segment cannot accept an insertion.
			if (!simulate) {
				TransportedItemStack item = new TransportedItemStack(stack.copy());
				item.beltPosition = getSegmentIndex() + .5f;
				item.prevBeltPosition = item.beltPosition;
				items.getTransportedItems().add(item);
				setChanged();
			}
			return ItemStack.EMPTY;
		}

		@Override
		public ItemStack extractItem(int slot, int amount, boolean simulate) {
			return ItemStack.EMPTY;
		}

		@Override
		public int getSlotLimit(int slot) {
			return 64;
		}

		@Override
		public boolean isItemValid(int slot, ItemStack stack) {
			return true;
		}
	};

	public static void registerCapabilities(RegisterCapabilitiesEvent event) {
		event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, AllBlockEntityTypes.BELT.get(), (be, side) -> be.itemHandler);
	}

	public boolean isController() {
		return controller != null && worldPosition.getX() == controller.getX() && worldPosition.getY() == controller.getY()
				&& worldPosition.getZ() == controller.getZ();
	}

	@Nullable
	public BeltBlockEntity getControllerBE() {
		if (controller == null || !hasLevel())
			return null;
		if (level.getBlockEntity(controller) instanceof BeltBlockEntity belt)
			return belt;
		return null;
	}

	public void setController(BlockPos controller) {
		this.controller = controller;
	}

	public BeltInventory getInventory() {
		if (!isController()) {
			BeltBlockEntity controllerBE = getControllerBE();
			if (controllerBE != null)
				return controllerBE.getInventory();
			return null;
		}
		if (inventory == null)
			inventory = new BeltInventory();
		return inventory;
	}
}
