// Stand-in for the host: Create's block entity base that holds behaviours and ticks them.
package com.simibubi.create.foundation.blockEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class SmartBlockEntity extends BlockEntity {

	private final Map<BehaviourType<?>, BlockEntityBehaviour> behaviours = new LinkedHashMap<>();
	private boolean initialized = false;
	private int lazyTickRate = 10;
	private int lazyTickCounter = 10;

	public SmartBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
		List<BlockEntityBehaviour> list = new ArrayList<>();
		addBehaviours(list);
		for (BlockEntityBehaviour behaviour : list)
			behaviours.put(behaviour.getType(), behaviour);
	}

	public abstract void addBehaviours(List<BlockEntityBehaviour> behaviours);

	public void initialize() {
		for (BlockEntityBehaviour behaviour : behaviours.values())
			behaviour.initialize();
		lazyTick();
	}

	public void tick() {
		if (!initialized && hasLevel()) {
			initialize();
			initialized = true;
		}
		if (lazyTickCounter-- <= 0) {
			lazyTickCounter = lazyTickRate;
			lazyTick();
		}
		for (BlockEntityBehaviour behaviour : behaviours.values())
			behaviour.tick();
	}

	public void lazyTick() {
	}

	public void setLazyTickRate(int slowTickRate) {
		this.lazyTickRate = slowTickRate;
		this.lazyTickCounter = slowTickRate;
	}

	protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
		for (BlockEntityBehaviour behaviour : behaviours.values())
			behaviour.write(tag, registries, clientPacket);
	}

	protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
		for (BlockEntityBehaviour behaviour : behaviours.values())
			behaviour.read(tag, registries, clientPacket);
	}

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		write(tag, registries, false);
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		read(tag, registries, false);
	}

	/** What a client would be sent: the block entity's data written for a client packet. */
	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		CompoundTag tag = new CompoundTag();
		write(tag, registries, true);
		return tag;
	}

	/** The receiving side reads an update tag as the client packet it was written as. */
	@Override
	public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
		read(tag, registries, true);
	}

	/** The receiving side reads an update packet as the client packet it was written as. */
	@Override
	public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet, HolderLookup.Provider registries) {
		read(packet.getTag(), registries, true);
	}

	/** Client sync has no wire here: the data stays where it is. */
	public void sendData() {
	}

	/**
	 * With sendData empty, this only marks the block entity changed. Create's version also sends a
	 * block update to clients.
	 */
	public void notifyUpdate() {
		setChanged();
		sendData();
	}

	/** Called when the block is broken (before removal). */
	public void destroy() {
		for (BlockEntityBehaviour behaviour : behaviours.values())
			behaviour.destroy();
	}

	/** Called when the block entity is unloaded or removed. */
	public void invalidate() {
		for (BlockEntityBehaviour behaviour : behaviours.values())
			behaviour.unload();
	}

	@Override
	public void setRemoved() {
		super.setRemoved();
		invalidate();
	}

	/** The box the block entity is drawn within; one block unless a subclass widens it. */
	protected AABB createRenderBoundingBox() {
		return new AABB(worldPosition);
	}

	/** The box as first asked for, kept until dropped, as Create's CachedRenderBBBlockEntity keeps it. */
	private AABB renderBoundingBox;

	public void invalidateRenderBoundingBox() {
		renderBoundingBox = null;
	}

	public AABB getRenderBoundingBox() {
		if (renderBoundingBox == null) renderBoundingBox = createRenderBoundingBox();
		return renderBoundingBox;
	}

	public boolean isVirtual() {
		return false;
	}

	@SuppressWarnings("unchecked")
	public <T extends BlockEntityBehaviour> T getBehaviour(BehaviourType<T> type) {
		return (T) behaviours.get(type);
	}

	public java.util.Collection<BlockEntityBehaviour> getAllBehaviours() {
		return behaviours.values();
	}
}
