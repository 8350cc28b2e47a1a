// Stand-in for the host: Create's rotating block entity; speed and stress are plain fields.
package com.simibubi.create.content.kinetics.base;

import java.util.List;

import javax.annotation.Nullable;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.api.stress.BlockStressValues;
import com.simibubi.create.content.kinetics.KineticNetwork;
import com.simibubi.create.content.kinetics.RotationPropagator;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.content.kinetics.transmission.sequencer.SequencedGearshiftBlockEntity;
import com.simibubi.create.foundation.utility.CreateLang;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.createmod.catnip.nbt.NBTHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class KineticBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {

	protected float speed;
	protected float capacity;
	protected float stress;
	protected boolean overStressed;
	protected @Nullable BlockPos source;
	private @Nullable KineticNetwork networkObject;
	protected float lastStressApplied;
	protected float lastCapacityProvided;
	protected boolean updateSpeed = true;
	public @Nullable SequencedGearshiftBlockEntity.SequenceContext sequenceContext;

	public KineticBlockEntity(BlockEntityType<?> typeIn, BlockPos pos, BlockState state) {
		super(typeIn, pos, state);
	}

	@Override
	public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
	}

	@Override
	public void tick() {
		super.tick();
		if (level != null && !level.isClientSide && needsSpeedUpdate())
			attachKinetics();
	}

	public boolean needsSpeedUpdate() {
		return updateSpeed;
	}

	public float getSpeed() {
		if (overStressed)
			return 0;
		return getTheoreticalSpeed();
	}

	public float getTheoreticalSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void onSpeedChanged(float previousSpeed) {
	}

	public float getGeneratedSpeed() {
		return 0;
	}

	public boolean isSource() {
		return false;
	}

	public boolean isOverStressed() {
		return overStressed;
	}

	/** Sets the network figures as a network would hand them over. */
	public void updateFromNetwork(float maxStress, float currentStress, int networkSize) {
		this.capacity = maxStress;
		this.stress = currentStress;
		// This stub ignores networkSize. Create keeps the network size on the block entity.
		boolean overStressed = maxStress < currentStress;
		if (overStressed != this.overStressed) {
			this.overStressed = overStressed;
			sendData();
		}
	}

	public float calculateStressApplied() {
		float impact = (float) BlockStressValues.getImpact(getBlockState().getBlock());
		this.lastStressApplied = impact;
		return impact;
	}

	public float calculateAddedStressCapacity() {
		float capacity = (float) BlockStressValues.getCapacity(getBlockState().getBlock());
		this.lastCapacityProvided = capacity;
		return capacity;
	}

	public boolean hasSource() {
		return source != null;
	}

	public void setSource(@Nullable BlockPos source) {
		this.source = source;
	}

	public @Nullable Direction getSourceFacing() {
		if (source == null)
			return null;
		BlockPos offset = source.subtract(getBlockPos());
		return Direction.getNearest(offset.getX(), offset.getY(), offset.getZ());
	}

	public boolean hasNetwork() {
		return networkObject != null;
	}

	/** The network this block entity belongs to; one not yet reached from a source holds this block entity alone. */
	public KineticNetwork getOrCreateNetwork() {
		// This stub makes a fresh network for a lone block entity. Create instead looks networks
		// up by id in a shared per-level registry.
		if (networkObject == null) {
			new KineticNetwork().add(this);
		}
		return networkObject;
	}

	/** Set by the network this block entity joins. */
	public void setNetwork(@Nullable KineticNetwork network) {
		if (networkObject != null && networkObject != network)
			networkObject.forget(this);
		this.networkObject = network;
	}

	/** Leaves its network: it no longer counts there, and alone it is not overstressed. */
	public void leaveNetwork() {
		if (networkObject != null) {
			KineticNetwork network = networkObject;
			networkObject = null;
			network.remove(this);
		}
		if (overStressed) {
			overStressed = false;
			sendData();
		}
	}

	/** Without a rotation network, detaching only keeps the fields; attaching clears the update flag and, for a
	 *  block entity that has a source or is one, hands its speed on to the blocks coupled to it. */
	public void detachKinetics() {
	}

	/**
	 * In Create, attaching always calls RotationPropagator.handleAdded and detaching calls
	 * handleRemoved. Here only sources, and block entities that have a source, propagate.
	 */
	public void attachKinetics() {
		updateSpeed = false;
		if ((hasSource() || isSource()) && level != null)
			RotationPropagator.handleAdded(level, worldPosition, this);
	}

	/** A removed block entity stops the blocks that took their speed from it. */
	@Override
	public void setRemoved() {
		super.setRemoved();
		if (level != null && !level.isClientSide) {
			leaveNetwork();
			RotationPropagator.handleRemoved(level, worldPosition);
		}
	}

	/** A source's new capacity, told to its network; with no network it is this block entity's own capacity. */
	public void notifyStressCapacityChange(float capacity) {
		this.lastCapacityProvided = capacity;
		if (networkObject != null) {
			networkObject.updateCapacityFor(this, capacity);
			return;
		}
		this.capacity = capacity;
		this.overStressed = stress > capacity;
	}

	public float getRotationSpeedModifier(Direction face) {
		return 1;
	}

	public static float convertToDirection(float axisSpeed, Direction d) {
		return d.getAxisDirection() == Direction.AxisDirection.POSITIVE ? axisSpeed : -axisSpeed;
	}

	@Override
	protected void write(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
		compound.putFloat("Speed", speed);
		if (source != null)
			compound.put("Source", NbtUtils.writeBlockPos(source));
		// This stub writes stress and capacity at the top level of the tag. Create nests them,
		// with the network id, under a Network tag.
		compound.putFloat("Stress", stress);
		compound.putFloat("Capacity", capacity);
		compound.putBoolean("Overstressed", overStressed);
		super.write(compound, registries, clientPacket);
	}

	@Override
	protected void read(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
		speed = compound.getFloat("Speed");
		source = NBTHelper.readBlockPos(compound, "Source");
		stress = compound.getFloat("Stress");
		capacity = compound.getFloat("Capacity");
		overStressed = compound.getBoolean("Overstressed");
		super.read(compound, registries, clientPacket);
	}

	/** Create's kinetic lines: a block with a stress impact shows it, at its current speed. */
	@Override
	public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
		float stressAtBase = calculateStressApplied();
		if (stressAtBase == 0)
			return false;
		tooltip.add(Component.literal("    ").append(CreateLang.translateDirect("gui.goggles.kinetic_stats")));
		tooltip.add(Component.literal("    ").append(CreateLang.translateDirect("tooltip.stressImpact"))
				.withStyle(ChatFormatting.GRAY));
		// This stub prints the product as a raw float, so an impact of 2 at 64 rpm shows "128.0".
		// Create formats the number.
		tooltip.add(Component.literal("     " + stressAtBase * Math.abs(getTheoreticalSpeed()))
				.append(CreateLang.translateDirect("generic.unit.stress")).withStyle(ChatFormatting.AQUA));
		return true;
	}
}
