package org.solbenex.create_nuclearindustry.wastetransport.cistern;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.simibubi.create.api.contraption.storage.SyncedMountedStorage;
import com.simibubi.create.api.contraption.storage.fluid.MountedFluidStorageType;
import com.simibubi.create.api.contraption.storage.fluid.WrapperMountedFluidStorage;
import com.simibubi.create.content.contraptions.Contraption;

import net.minecraft.core.BlockPos;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.wastetransport.WasteCargo;
import org.solbenex.create_nuclearindustry.wastetransport.WasteTransportRegistry;
import org.solbenex.create_nuclearindustry.wastetransport.breach.BreachModel;
import org.solbenex.create_nuclearindustry.wastetransport.breach.MountedWasteStorage;

/**
 * The mounted form of a cistern group: keeps the contents and the breach while on a contraption,
 * and syncs the contents to the client-side block entity.
 *
 * The breach travels with the fluid and is handed back on unmount.
 */
public class WasteCisternMountedStorage extends WrapperMountedFluidStorage<WasteCisternMountedStorage.Handler>
        implements SyncedMountedStorage, MountedWasteStorage {

    /**
     * An absent breach field decodes as sealed.
     */
    public static final MapCodec<WasteCisternMountedStorage> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    ExtraCodecs.NON_NEGATIVE_INT.fieldOf("capacity").forGetter(WasteCisternMountedStorage::getCapacity),
                    FluidStack.OPTIONAL_CODEC.fieldOf("fluid").forGetter(WasteCisternMountedStorage::getFluid),
                    Codec.FLOAT.optionalFieldOf("breach", 0f).forGetter(WasteCisternMountedStorage::breachDamage))
                    .apply(instance, (capacity, fluid, breach) -> new WasteCisternMountedStorage(capacity, fluid, breach)));

    /** 0 = sealed; carried along with the fluid. */
    private float breach;
    private boolean dirty;

    public WasteCisternMountedStorage(int capacity, FluidStack fluid, float breach) {
        this(WasteTransportRegistry.CISTERN_STORAGE.get(), capacity, fluid, breach);
    }

    protected WasteCisternMountedStorage(MountedFluidStorageType<?> type, int capacity, FluidStack fluid, float breach) {
        super(type, new Handler(capacity, fluid));
        this.breach = breach;
        // Any tank change marks the storage dirty so the next sync cycle sends it.
        wrapped.onChange = () -> dirty = true;
    }

    /** Snapshots a cistern's tank and breach. */
    public static WasteCisternMountedStorage fromCistern(WasteCisternBlockEntity cistern) {
        FluidTank tank = cistern.getTankInventory();
        // Both the breach and the tank come from the controller, so mounting keeps the group's
        // state; the fluid is copied.
        return new WasteCisternMountedStorage(tank.getCapacity(), tank.getFluid().copy(), cistern.breachDamage());
    }

    @Override
    public void unmount(Level level, BlockState state, BlockPos pos, @Nullable BlockEntity be) {
        // Hands the contents and the breach back to the placed cistern.
        if (be instanceof WasteCisternBlockEntity cistern) {
            // A placed member that is not the controller keeps the contents pending until its
            // tick.
            cistern.applyMounted(getFluid(), breach);
        }
    }

    public FluidStack getFluid() {
        return wrapped.getFluid();
    }

    public int getCapacity() {
        return wrapped.getCapacity();
    }

    // === The mounted-fluid reading: the tank is the source ===

    @Override
    public double activity() {
        return WasteCargo.activity(getFluid());
    }

    @Override
    public float breachDamage() {
        return breach;
    }

    /** Saturates the damage; returns whether the tank was sealed before. */
    @Override
    public boolean markBreached() {
        boolean wasSealed = breach <= 0f;
        breach = 1f;
        // Dirty so the new damage is synced and saved.
        dirty = true;
        return wasSealed;
    }

    /** Drains the given fraction of the contents. */
    @Override
    public void loseSpilledContents(double fraction) {
        // The fraction is passed in by the caller and not taken from config.
        int spilled = BreachModel.fluidSpill(getFluid().getAmount(), fraction);
        if (spilled > 0) {
            wrapped.drain(spilled, IFluidHandler.FluidAction.EXECUTE);
        }
    }

    @Override
    public void leak(int millibuckets) {
        // Zero or negative amounts do nothing, and a drain never goes below empty.
        if (millibuckets > 0) {
            wrapped.drain(millibuckets, IFluidHandler.FluidAction.EXECUTE);
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    public void markClean() {
        dirty = false;
    }

    /** Mirrors the contents onto the client-side block entity. */
    @Override
    public void afterSync(Contraption contraption, BlockPos localPos) {
        if (contraption.getBlockEntityClientSide(localPos) instanceof WasteCisternBlockEntity cistern) {
            // Only the client block entity's tank is set; the breach is not mirrored here.
            cistern.getTankInventory().setFluid(getFluid());
        }
    }

    /** A tank that accepts only waste cargo, with a change callback for the sync cycle. */
    public static final class Handler extends FluidTank {

        /**
         * Does nothing until the storage sets its own callback after construction.
         */
        private Runnable onChange = () -> {};

        public Handler(int capacity, FluidStack fluid) {
            super(capacity, WasteCargo::acceptsFluid);
            // setFluid does not call onContentsChanged, so filling here does not mark the storage
            // dirty.
            setFluid(fluid);
        }

        @Override
        protected void onContentsChanged() {
            onChange.run();
        }
    }
}
