// Stand-in for the host: Create's fluid tank block entity; a tank is a multiblock with one shared tank at its controller.
package com.simibubi.create.content.fluids.tank;

import java.util.List;

import javax.annotation.Nullable;

import com.simibubi.create.api.connectivity.ConnectivityHandler;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.IMultiBlockEntityContainer;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.fluid.SmartFluidTank;

import net.createmod.catnip.nbt.NBTHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public class FluidTankBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation, IMultiBlockEntityContainer.Fluid {

	private static final int MAX_SIZE = 3;

	protected SmartFluidTank tankInventory;
	protected BlockPos controller;
	protected BlockPos lastKnownPos;
	protected boolean updateConnectivity;
	protected boolean window;
	protected int width;
	protected int height;

	public FluidTankBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
		tankInventory = createInventory();
		updateConnectivity = false;
		window = true;
		height = 1;
		width = 1;
	}

	protected SmartFluidTank createInventory() {
		return new SmartFluidTank(getCapacityMultiplier(), this::onFluidStackChanged);
	}

	/**
	 * Fixed at 8000 mB per block here; Create reads the per-block tank capacity from its server
	 * config.
	 */
	public static int getCapacityMultiplier() {
		return 8 * 1000;
	}

	/**
	 * Fixed at 32 here; Create takes the maximum tank height from its server config.
	 */
	public static int getMaxHeight() {
		return 32;
	}

	@Override
	public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
	}

	@Override
	public void initialize() {
		super.initialize();
		sendData();
	}

	@Override
	public void tick() {
		super.tick();
		if (lastKnownPos == null)
			lastKnownPos = getBlockPos();
		else if (!lastKnownPos.equals(worldPosition) && worldPosition != null) {
			onPositionChanged();
			return;
		}
		if (updateConnectivity)
			updateConnectivity();
	}

	@Override
	public BlockPos getLastKnownPos() {
		return lastKnownPos;
	}

	@Override
	public boolean isController() {
		return controller == null || worldPosition.equals(controller);
	}

	private void onPositionChanged() {
		removeController(true);
		lastKnownPos = worldPosition;
	}

	protected void updateConnectivity() {
		updateConnectivity = false;
		if (level == null || level.isClientSide)
			return;
		if (!isController())
			return;
		ConnectivityHandler.formMulti(this);
	}

	/**
	 * Only marks the tank changed and syncs it here; Create also sets the light level of the
	 * tank's blocks from the fluid.
	 */
	protected void onFluidStackChanged(FluidStack newFluidStack) {
		if (!hasLevel())
			return;
		setChanged();
		sendData();
	}

	@Nullable
	@SuppressWarnings("unchecked")
	@Override
	public FluidTankBlockEntity getControllerBE() {
		if (isController() || !hasLevel())
			return this;
		if (level.getBlockEntity(controller) instanceof FluidTankBlockEntity tank)
			return tank;
		return null;
	}

	@Override
	public BlockPos getController() {
		return isController() ? worldPosition : controller;
	}

	@Override
	public void setController(BlockPos controller) {
		if (level != null && level.isClientSide && !isVirtual())
			return;
		if (controller.equals(this.controller))
			return;
		this.controller = controller;
		setChanged();
		sendData();
	}

	@Override
	public void removeController(boolean keepFluids) {
		if (level != null && level.isClientSide)
			return;
		updateConnectivity = true;
		if (!keepFluids)
			applyFluidTankSize(1);
		controller = null;
		width = 1;
		height = 1;
		setChanged();
		sendData();
	}

	public void applyFluidTankSize(int blocks) {
		tankInventory.setCapacity(blocks * getCapacityMultiplier());
		int overflow = tankInventory.getFluidAmount() - tankInventory.getCapacity();
		if (overflow > 0)
			tankInventory.drain(overflow, IFluidHandler.FluidAction.EXECUTE);
	}

	@Override
	public void preventConnectivityUpdate() {
		updateConnectivity = false;
	}

	@Override
	public void notifyMultiUpdated() {
		setChanged();
	}

	public void toggleWindows() {
		FluidTankBlockEntity be = getControllerBE();
		if (be == null)
			return;
		be.setWindows(!be.window);
	}

	/**
	 * Only the flag changes here; Create also rewrites the window shape property of every block in
	 * the tank.
	 */
	public void setWindows(boolean window) {
		this.window = window;
	}

	/**
	 * Empty here; Create's recomputes the tank's steam boiler state.
	 */
	public void updateBoilerState() {
	}

	public int getTotalTankSize() {
		return width * width * height;
	}

	public SmartFluidTank getTankInventory() {
		return tankInventory;
	}

	/** Every block of a tank hands out its controller's tank, on every side. */
	public static void registerCapabilities(net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent event) {
		event.registerBlockEntity(net.neoforged.neoforge.capabilities.Capabilities.FluidHandler.BLOCK,
				com.simibubi.create.AllBlockEntityTypes.FLUID_TANK.get(), (be, side) -> {
					FluidTankBlockEntity controller = be.getControllerBE();
					return controller == null ? null : controller.tankInventory;
				});
	}

	@Override
	public Direction.Axis getMainConnectionAxis() {
		return Direction.Axis.Y;
	}

	@Override
	public int getMaxLength(Direction.Axis longAxis, int width) {
		if (longAxis == Direction.Axis.Y)
			return getMaxHeight();
		return getMaxWidth();
	}

	@Override
	public int getMaxWidth() {
		return MAX_SIZE;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
		FluidTankBlockEntity controllerBE = getControllerBE();
		if (controllerBE == null)
			return false;
		return containedFluidTooltip(tooltip, isPlayerSneaking, controllerBE.getTankInventory());
	}

	@Override
	protected void read(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
		super.read(compound, registries, clientPacket);
		updateConnectivity = compound.contains("Uninitialized");
		lastKnownPos = NBTHelper.readBlockPos(compound, "LastKnownPos");
		controller = NBTHelper.readBlockPos(compound, "Controller");
		if (isController()) {
			window = compound.getBoolean("Window");
			width = compound.getInt("Size");
			height = compound.getInt("Height");
			tankInventory.setCapacity(getTotalTankSize() * getCapacityMultiplier());
			tankInventory.readFromNBT(registries, compound.getCompound("TankContent"));
		}
	}

	@Override
	protected void write(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
		if (updateConnectivity)
			compound.putBoolean("Uninitialized", true);
		if (lastKnownPos != null)
			compound.put("LastKnownPos", NbtUtils.writeBlockPos(lastKnownPos));
		if (!isController())
			compound.put("Controller", NbtUtils.writeBlockPos(controller));
		if (isController()) {
			compound.putBoolean("Window", window);
			compound.put("TankContent", tankInventory.writeToNBT(registries, new CompoundTag()));
			compound.putInt("Size", width);
			compound.putInt("Height", height);
		}
		super.write(compound, registries, clientPacket);
	}
}
