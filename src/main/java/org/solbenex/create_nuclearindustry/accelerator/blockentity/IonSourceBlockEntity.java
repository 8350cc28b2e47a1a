package org.solbenex.create_nuclearindustry.accelerator.blockentity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.solbenex.create_nuclearindustry.accelerator.AcceleratorConfig;

/**
 * The hydrogen ion source: a 4000 mB hydrogen tank.
 *
 * <p>Fuel is drawn against an exact fractional <em>balance</em>, so tiny draws
 * never truncate to zero; whole millibuckets are drained from the tank once the
 * balance has gone far enough negative.
 */
public class IonSourceBlockEntity extends AcceleratorMachineBlockEntity {
    /**
     * Capacity in millibuckets.
     */
    public static final int CAPACITY = 4_000;

    /** Hydrogen in the common {@code c:} tag convention. */
    public static final TagKey<Fluid> HYDROGEN = TagKey.create(Registries.FLUID,
        ResourceLocation.fromNamespaceAndPath("c", "hydrogen"));

    /**
     * The tank only accepts fluids tagged c:hydrogen; every content change marks the block for
     * saving.
     */
    private final FluidTank tank = new FluidTank(CAPACITY, stack -> stack.is(HYDROGEN)) {
        @Override protected void onContentsChanged() { setChanged(); }
    };

    /** Fractional hydrogen balance (mB), consumed continuously as machines draw it. */
    private double balance;

    /** The tank level last sent to clients, and when. */
    private int syncedAmount = -1;
    private long lastSync;

    public IonSourceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        // Passes null to the machine base class; what it stands for is up to that class.
        super(type, pos, state, null);
    }

    public IFluidHandler fluidHandler() { return tank; }

    public FluidTank tank() { return tank; }

    /** Whether at least {@code millibuckets} of hydrogen can be drawn. */
    public boolean hasGas(double millibuckets) {
        // The 1e-9 tolerance keeps float rounding in the balance from refusing a draw that exactly
        // uses up the supply.
        return tank.getFluidAmount() + balance >= millibuckets - 1e-9;
    }

    /**
     * Consumes fractional hydrogen. Returns the fraction actually drawn (in
     * {@code [0,1]}, or 1 for a non-positive request) and settles whole
     * millibuckets of the balance from the tank.
     */
    public double draw(double millibuckets) {
        if (millibuckets <= 0) return 1;
        double available = tank.getFluidAmount() + balance;
        // The draw is capped at tank plus balance; with 0 mB in the tank and a balance of 0.3, a
        // request of 0.5 draws 0.3 and returns 0.6.
        double drawn = Math.min(millibuckets, Math.max(0, available));
        balance -= drawn;
        // Example: a balance of -2.7 drains 2 mB and is left at -0.7. If the tank yields less than
        // asked, the balance stays more negative and is settled on later draws.
        if (balance <= -1) {
            int whole = (int) Math.floor(-balance);
            balance += tank.drain(whole, IFluidHandler.FluidAction.EXECUTE).getAmount();
        }
        // Fraction of the request served, which callers can use to scale their output.
        return drawn / millibuckets;
    }

    /** Direct insertion into the tank. */
    public void fill(FluidStack stack) {
        tank.fill(stack, IFluidHandler.FluidAction.EXECUTE);
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null || level.isClientSide) return;
        // A changed level is sent at most every SYNC_INTERVAL ticks, as the helium well sends its
        // tank, since a fill or drain only marks the block dirty.
        int amount = tank.getFluidAmount();
        if (amount != syncedAmount && level.getGameTime() - lastSync >= SYNC_INTERVAL) {
            syncedAmount = amount;
            lastSync = level.getGameTime();
            sendData();
        }
    }

    // --- Powered & goggle hooks ---------------------------------------------------

    /** Wants power while linked and the current phase has a beam. */
    @Override
    protected boolean wantsPower() {
        // Linked and phase come from the base machine class.
        return linked() && phase().hasBeam();
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        tooltip.add(line(Component.translatable("create_nuclearindustry.accelerator.ion_source.goggles.hydrogen",
                tank.getFluidAmount(), CAPACITY, fmt1(AcceleratorConfig.hydrogenPerTick * 20)),
            tank.isEmpty() ? ChatFormatting.RED : ChatFormatting.AQUA));
        return true;
    }

    // --- Persistence ---------------------------------------------------------------

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.put("Tank", tank.writeToNBT(registries, new CompoundTag()));
        // The fractional balance is saved so any part-drawn millibucket is neither lost nor
        // counted twice over a reload.
        tag.putDouble("Balance", balance);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        tank.readFromNBT(registries, tag.getCompound("Tank"));
        balance = tag.getDouble("Balance");
    }
}
