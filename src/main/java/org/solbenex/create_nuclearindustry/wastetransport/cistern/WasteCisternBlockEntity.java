package org.solbenex.create_nuclearindustry.wastetransport.cistern;

import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.simibubi.create.foundation.fluid.SmartFluidTank;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Clearable;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;
import org.solbenex.create_nuclearindustry.maintenance.MaintenanceKitItem;
import org.solbenex.create_nuclearindustry.radiation.RadiationEmitter;
import org.solbenex.create_nuclearindustry.radiation.RadiationEmitters;
import org.solbenex.create_nuclearindustry.wastetransport.WasteCargo;
import org.solbenex.create_nuclearindustry.wastetransport.WasteTransportConfig;
import org.solbenex.create_nuclearindustry.wastetransport.WasteTransportText;
import org.solbenex.create_nuclearindustry.wastetransport.breach.BreachEffects;
import org.solbenex.create_nuclearindustry.wastetransport.breach.BreachModel;
import org.solbenex.create_nuclearindustry.wastetransport.breach.WasteContainer;

/**
 * A fluid tank for waste cargo, grouped like Create's fluid tanks.
 *
 * On top of that it carries a per-group breach damage on the controller
 * ({@link #breachDamage()}, zero = sealed), and registers as a radiation emitter whose
 * strength follows the group's contents.
 */
public class WasteCisternBlockEntity extends FluidTankBlockEntity
        implements WasteContainer, RadiationEmitter, Clearable {

    /**
     * Ticks between lazy ticks, which at 20 ticks a second gives one leak per second.
     */
    private static final int UPDATE_INTERVAL = 20;

    /** 0 = sealed; saturates at 1. Stored on the controller only. */
    private float breach;

    /**
     * Contents handed back by {@link WasteCisternMountedStorage#unmount} to a member that is not
     * the controller; the tick moves them to the controller once it is known.
     */
    @Nullable
    private FluidStack pendingFluid;
    /**
     * Only meaningful while pendingFluid is non-null; reset to zero together with it.
     */
    private float pendingBreach;

    public WasteCisternBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        // The raw cast adapts the wildcard type to the parent constructor's type.
        super((BlockEntityType) type, pos, state);
        // Set here and again after every read so a cistern never shows windows.
        window = false;
        // Drives the breach leak once a second.
        setLazyTickRate(UPDATE_INTERVAL);
    }

    @Override
    protected SmartFluidTank createInventory() {
        // One block's capacity; the parent resizes the tank when the group grows.
        SmartFluidTank tank = new SmartFluidTank(getCapacityMultiplier(), this::onFluidStackChanged);
        // Anything that is not waste cargo is refused at fill time.
        tank.setValidator(WasteCargo::acceptsFluid);
        return tank;
    }

    @Nullable
    public IFluidHandler fluidHandler() {
        // Null while the group has no controller, as on the first tick before grouping.
        FluidTankBlockEntity controllerBE = getControllerBE();
        return controllerBE == null ? null : controllerBE.getTankInventory();
    }

    /**
     * The group's controller, if it is a cistern.
     */
    @Nullable
    public WasteCisternBlockEntity controllerCistern() {
        return getControllerBE() instanceof WasteCisternBlockEntity cistern ? cistern : null;
    }

    // Cisterns never show windows.
    @Override
    public void toggleWindows() { }

    @Override
    public void setWindows(boolean windows) {
        super.setWindows(false);
    }

    // Cisterns never act as boilers.
    @Override
    public void updateBoilerState() { }

    // No extra multiblock data is carried.
    @Override
    public void setExtraData(@Nullable Object data) { }

    @Nullable
    @Override
    public Object getExtraData() {
        // A constant false replaces any multiblock data the parent would merge.
        return false;
    }

    @Override
    public Object modifyExtraData(Object data) {
        return false;
    }

    /**
     * Runs before the parent moves the member, so this member's damage is still readable.
     */
    @Override
    public void setController(BlockPos controller) {
        // A re-grouping must not lose this member's damage: hand it to the new controller,
        // keeping the worse of the two, and notify so the change is synced.
        if (level != null && !level.isClientSide && breach > 0 && !controller.equals(worldPosition)
                && level.getBlockEntity(controller) instanceof WasteCisternBlockEntity target
                && target != this) {
            // Taking the maximum means merging a sealed group into a breached one never seals it.
            target.breach = Math.max(target.breach, breach);
            // Cleared so the damage lives only on the controller and cannot be handed on twice.
            breach = 0;
            target.notifyUpdate();
        }
        super.setController(controller);
    }

    @Override
    public void removeController(boolean keepFluids) {
        // The leaving member takes the old controller's damage along.
        if (level != null && !level.isClientSide && controller != null && !isController()
                && level.getBlockEntity(controller) instanceof WasteCisternBlockEntity old) {
            // Read before the parent detaches the member, while the old controller is still known.
            breach = Math.max(breach, old.breach);
        }
        super.removeController(keepFluids);
    }

    /** A broken controller's members cannot read it once it is gone, so it hands them its damage first. */
    void handBreachToMembers() {
        if (!isController() || breach <= 0)
            return;
        for (BlockPos member : BlockPos.betweenClosed(worldPosition, worldPosition.offset(width - 1, height - 1, width - 1)))
            if (level.getBlockEntity(member) instanceof WasteCisternBlockEntity part && part != this)
                part.breach = Math.max(part.breach, breach);
    }

    /**
     * Hands the group its contents and its breach at unmount; a member that is not the controller
     * keeps them pending until the tick can pass them on.
     */
    public void applyMounted(FluidStack fluid, float mountedBreach) {
        // Contents are copied, so the mounted storage and the tank never share a stack.
        if (isController()) {
            tankInventory.setFluid(fluid.copy());
            // A negative breach from mounted data is clamped to sealed.
            breach = Math.max(0f, mountedBreach);
            notifyUpdate();
        } else {
            pendingFluid = fluid.copy();
            pendingBreach = mountedBreach;
        }
    }

    /**
     * Empties the tank and any pending contents; the breach stays.
     */
    @Override
    public void clearContent() {
        // The breach stays, so a cleared but damaged group still counts as breached.
        tankInventory.setFluid(FluidStack.EMPTY);
        pendingFluid = null;
    }

    // The members offer the controller's tank too, and a member in another chunk is not told that the controller loaded again.
    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null && !level.isClientSide && isController())
            for (BlockPos member : BlockPos.betweenClosed(worldPosition, worldPosition.offset(width - 1, height - 1, width - 1)))
                level.invalidateCapabilities(member);
    }

    // Server-side members register as radiation emitters.
    @Override
    public void initialize() {
        super.initialize();
        if (level != null && !level.isClientSide) {
            RadiationEmitters.register(this);
        }
    }

    @Override
    public void invalidate() {
        if (level != null && !level.isClientSide) {
            RadiationEmitters.unregister(this);
        }
        super.invalidate();
    }

    @Override
    public void tick() {
        super.tick();
        // Only a member holding pending contents does any work here.
        if (level == null || level.isClientSide || pendingFluid == null) {
            return;
        }
        WasteCisternBlockEntity controllerBE = controllerCistern();
        // With no cistern controller yet, the contents stay pending until a later tick; a member
        // that has become controller takes them itself.
        if (controllerBE == null || controllerBE == this) {
            if (isController()) {
                applyMounted(pendingFluid, pendingBreach);
                pendingFluid = null;
                pendingBreach = 0f;
            }
            return;
        }
        // This replaces the controller's fluid and does not add to it; the breach keeps the worse
        // value.
        controllerBE.tankInventory.setFluid(pendingFluid);
        controllerBE.breach = Math.max(controllerBE.breach, pendingBreach);
        controllerBE.notifyUpdate();
        pendingFluid = null;
        pendingBreach = 0f;
    }

    /**
     * A breached group leaks radiation and loses part of its fluid, once per group per lazy tick.
     */
    @Override
    public void lazyTick() {
        super.lazyTick();
        // Only the controller leaks, so each group leaks once per lazy tick and not once per
        // block.
        if (!(level instanceof ServerLevel serverLevel) || !isController() || breach <= 0f) {
            return;
        }
        // Radiation leaks before the drain, so it uses this second's full contents.
        BreachEffects.leak(serverLevel, worldPosition, bareActivity());
        int lost = BreachModel.fluidLeakPerSecond(tankInventory.getFluidAmount(),
                WasteTransportConfig.breachLeakFactor);
        if (lost > 0) {
            tankInventory.drain(lost, IFluidHandler.FluidAction.EXECUTE);
        }
    }

    // === WasteContainer ===
    // All accessors resolve the controller, so whichever member is asked sees the group's state.

    /** The activity of the group's fluid. */
    @Override
    public double bareActivity() {
        WasteCisternBlockEntity controllerBE = controllerCistern();
        return controllerBE == null ? 0.0 : WasteCargo.activity(controllerBE.tankInventory.getFluid());
    }

    @Override
    public float breachDamage() {
        WasteCisternBlockEntity controllerBE = controllerCistern();
        return controllerBE == null ? 0f : controllerBE.breach;
    }

    /** Saturates the group's damage; returns whether the group was sealed before. */
    @Override
    public boolean markBreached() {
        WasteCisternBlockEntity controllerBE = controllerCistern();
        if (controllerBE == null) {
            return false;
        }
        boolean wasSealed = controllerBE.breach <= 0f;
        // Any breach jumps straight to full damage, whatever partial damage was there before.
        controllerBE.breach = 1f;
        controllerBE.notifyUpdate();
        return wasSealed;
    }

    @Override
    public void loseSpilledContents() {
        WasteCisternBlockEntity controllerBE = controllerCistern();
        if (controllerBE == null) {
            return;
        }
        int spilled = BreachModel.fluidSpill(controllerBE.tankInventory.getFluidAmount(),
                WasteTransportConfig.spillFluidFraction);
        if (spilled > 0) {
            controllerBE.tankInventory.drain(spilled, IFluidHandler.FluidAction.EXECUTE);
        }
    }

    /** Mends the group's breach by the given amount. */
    @Override
    public MaintenanceKitItem.Outcome repair(double amount) {
        WasteCisternBlockEntity controllerBE = controllerCistern();
        if (controllerBE == null) {
            return MaintenanceKitItem.Outcome.NO_MACHINE;
        }
        // A sealed group reports that there is nothing to do and takes no repair.
        if (controllerBE.breach <= 0f) {
            return MaintenanceKitItem.Outcome.NOTHING_TO_DO;
        }
        controllerBE.breach = BreachModel.repair(controllerBE.breach, amount);
        controllerBE.notifyUpdate();
        return MaintenanceKitItem.Outcome.MENDED;
    }

    // === RadiationEmitter ===

    /** The group's centre for the controller, the block's own centre otherwise, mapped into
     *  world space when on a ship. */
    @Override
    public Vec3 radiationOrigin() {
        // The corner is the controller's lowest block, so adding half the width and height gives
        // the group's centre.
        Vec3 corner = Vec3.atLowerCornerOf(worldPosition);
        Vec3 centre = isController()
                ? corner.add(width / 2.0, height / 2.0, width / 2.0)
                : corner.add(0.5, 0.5, 0.5);
        // Mapped into world space so the origin is right when the block sits on a ship.
        return ShipSpace.toWorld(level, centre);
    }

    /** Only the controller emits, from the group's contents. */
    @Override
    public double radiationStrength() {
        if (!isController()) {
            // Members emit nothing, so a group never counts its activity more than once.
            return 0;
        }
        return BreachModel.emission(WasteCargo.activity(tankInventory.getFluid()), breach > 0f,
                WasteTransportConfig.shieldedTransmission, WasteTransportConfig.breachedTransmission,
                WasteTransportConfig.maxEmission);
    }

    /** The whole group's volume. */
    @Override
    @Nullable
    public BoundingBox radiationIgnoreBox() {
        if (!isController()) {
            return null;
        }
        // A 3-wide, 2-tall group spans offsets 0..2, 0..1 and 0..2 from the controller.
        BlockPos far = worldPosition.offset(width - 1, height - 1, width - 1);
        return BoundingBox.fromCorners(worldPosition, far);
    }

    // === Goggle info ===

    /** Reads the group's state from the controller, so any member shows it. */
    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        WasteCisternBlockEntity controllerBE = controllerCistern();
        if (controllerBE == null) {
            return false;
        }
        tooltip.add(Component.literal("    ")
                .append(getBlockState().getBlock().getName())
                .withStyle(ChatFormatting.GOLD));
        WasteTransportText.addStatus(tooltip, controllerBE.breach, controllerBE.bareActivity(),
                controllerBE.radiationStrength());
        containedFluidTooltip(tooltip, isPlayerSneaking, controllerBE.getTankInventory());
        return true;
    }

    // === NBT ===

    @Override
    public void write(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(compound, registries, clientPacket);
        // A sealed tank writes no tag, and a missing tag reads back as 0, sealed.
        if (breach > 0) {
            compound.putFloat("Breach", breach);
        }
        // Pending contents are never sent to the client.
        if (pendingFluid != null && !clientPacket) {
            // Pending contents are saved so they survive an unload before the next tick hands them
            // on.
            compound.put("PendingFluid", pendingFluid.saveOptional(registries));
            compound.putFloat("PendingBreach", pendingBreach);
        }
    }

    @Override
    protected void read(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(compound, registries, clientPacket);
        window = false;
        // The breach is read for every member, though only the controller's value is used.
        breach = compound.getFloat("Breach");
        if (!clientPacket) {
            pendingFluid = compound.contains("PendingFluid")
                    ? FluidStack.parseOptional(registries, compound.getCompound("PendingFluid"))
                    : null;
            pendingBreach = compound.getFloat("PendingBreach");
        }
    }
}
