// Stand-in for the host: Create's depot behaviour: the held item is offered each tick to the belt processing
// of the machine two blocks above, which may hold it and convert it in place.
package com.simibubi.create.content.logistics.depot;

import java.util.function.Function;

import com.simibubi.create.content.kinetics.belt.behaviour.BeltProcessingBehaviour;
import com.simibubi.create.content.kinetics.belt.behaviour.BeltProcessingBehaviour.ProcessingResult;
import com.simibubi.create.content.kinetics.belt.behaviour.TransportedItemStackHandlerBehaviour;
import com.simibubi.create.content.kinetics.belt.behaviour.TransportedItemStackHandlerBehaviour.TransportedResult;
import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.items.IItemHandler;

public class DepotBehaviour extends BlockEntityBehaviour {

	public static final BehaviourType<DepotBehaviour> TYPE = new BehaviourType<>("depot");

	TransportedItemStack heldItem;
	final TransportedItemStackHandlerBehaviour transportedHandler;

	final IItemHandler itemHandler = new IItemHandler() {
		@Override
		public int getSlots() {
			return 1;
		}

		@Override
		public ItemStack getStackInSlot(int slot) {
			return heldItem == null ? ItemStack.EMPTY : heldItem.stack;
		}

		@Override
		public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
			if (heldItem != null || stack.isEmpty())
				return stack;
			if (!simulate) {
				heldItem = new TransportedItemStack(stack.copy());
				heldItem.beltPosition = .5f;
				blockEntity.setChanged();
			}
			return ItemStack.EMPTY;
		}

		@Override
		public ItemStack extractItem(int slot, int amount, boolean simulate) {
			if (heldItem == null || amount <= 0)
				return ItemStack.EMPTY;
			ItemStack taken = heldItem.stack.copyWithCount(Math.min(amount, heldItem.stack.getCount()));
			if (!simulate) {
				heldItem.stack.shrink(taken.getCount());
				if (heldItem.stack.isEmpty())
					heldItem = null;
				blockEntity.setChanged();
			}
			return taken;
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

	public DepotBehaviour(SmartBlockEntity be) {
		super(be);
		transportedHandler = new TransportedItemStackHandlerBehaviour(be, this::applyToAllItems);
	}

	@Override
	public void tick() {
		Level level = blockEntity.getLevel();
		if (heldItem == null || level == null || level.isClientSide)
			return;
		if (!(level.getBlockEntity(blockEntity.getBlockPos().above(2)) instanceof SmartBlockEntity machine))
			return;
		BeltProcessingBehaviour processing = machine.getBehaviour(BeltProcessingBehaviour.TYPE);
		if (processing == null)
			return;
		ProcessingResult result = heldItem.locked ? processing.handleHeldItem(heldItem, transportedHandler)
				: processing.handleReceivedItem(heldItem, transportedHandler);
		if (heldItem != null)
			heldItem.locked = result == ProcessingResult.HOLD;
	}

	/** The machine's result replaces the held item; outputs beyond the first are dropped, as on a full depot. */
	private void applyToAllItems(float maxDistanceFromCentre, Function<TransportedItemStack, TransportedResult> processFunction) {
		if (heldItem == null || Math.abs(.5f - heldItem.beltPosition) > maxDistanceFromCentre)
			return;
		TransportedResult result = processFunction.apply(heldItem);
		if (result == null || result.doesNothing())
			return;
		heldItem = result.getHeldOutput();
		// Outputs after the first are dropped into the world here, while Create's depot keeps
		// extra outputs in an output buffer of its own.
		for (TransportedItemStack output : result.getOutputs()) {
			if (heldItem == null)
				heldItem = output;
			else
				Block.popResource(blockEntity.getLevel(), blockEntity.getBlockPos(), output.stack);
		}
		blockEntity.setChanged();
	}

	@Override
	public BehaviourType<?> getType() {
		return TYPE;
	}
}
