// Stand-in for the host: Create's behaviour attached to a SmartBlockEntity.
package com.simibubi.create.foundation.blockEntity.behaviour;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public abstract class BlockEntityBehaviour {

	public SmartBlockEntity blockEntity;

	public BlockEntityBehaviour(SmartBlockEntity be) {
		this.blockEntity = be;
	}

	public abstract BehaviourType<?> getType();

	public void initialize() {
	}

	public void tick() {
	}

	public void read(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
	}

	public void write(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
	}

	public void unload() {
	}

	public void destroy() {
	}
}
