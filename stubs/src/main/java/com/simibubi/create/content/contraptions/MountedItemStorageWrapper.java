// Stand-in for the host: Create's view of several mounted item storages as one handler.
package com.simibubi.create.content.contraptions;

import java.util.ArrayList;
import java.util.List;

import com.google.common.collect.ImmutableMap;
import com.simibubi.create.api.contraption.storage.item.MountedItemStorage;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

public class MountedItemStorageWrapper implements IItemHandlerModifiable {

	private final List<MountedItemStorage> handlers;
	private final int[] baseIndex;
	private final int slotCount;

	public MountedItemStorageWrapper(ImmutableMap<BlockPos, MountedItemStorage> storages) {
		this.handlers = new ArrayList<>(storages.values());
		this.baseIndex = new int[handlers.size()];
		int index = 0;
		for (int i = 0; i < handlers.size(); i++) {
			index += handlers.get(i).getSlots();
			baseIndex[i] = index;
		}
		this.slotCount = index;
	}

	private int handlerIndex(int slot) {
		if (slot < 0)
			return -1;
		for (int i = 0; i < baseIndex.length; i++)
			if (slot < baseIndex[i])
				return i;
		return -1;
	}

	private int localSlot(int slot, int index) {
		return index <= 0 ? slot : slot - baseIndex[index - 1];
	}

	@Override
	public int getSlots() {
		return slotCount;
	}

	@Override
	public ItemStack getStackInSlot(int slot) {
		int index = handlerIndex(slot);
		return index < 0 ? ItemStack.EMPTY : handlers.get(index).getStackInSlot(localSlot(slot, index));
	}

	@Override
	public void setStackInSlot(int slot, ItemStack stack) {
		int index = handlerIndex(slot);
		if (index >= 0)
			handlers.get(index).setStackInSlot(localSlot(slot, index), stack);
	}

	@Override
	public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
		int index = handlerIndex(slot);
		return index < 0 ? stack : handlers.get(index).insertItem(localSlot(slot, index), stack, simulate);
	}

	@Override
	public ItemStack extractItem(int slot, int amount, boolean simulate) {
		int index = handlerIndex(slot);
		return index < 0 ? ItemStack.EMPTY : handlers.get(index).extractItem(localSlot(slot, index), amount, simulate);
	}

	@Override
	public int getSlotLimit(int slot) {
		int index = handlerIndex(slot);
		return index < 0 ? 0 : handlers.get(index).getSlotLimit(localSlot(slot, index));
	}

	@Override
	public boolean isItemValid(int slot, ItemStack stack) {
		int index = handlerIndex(slot);
		return index >= 0 && handlers.get(index).isItemValid(localSlot(slot, index), stack);
	}
}
