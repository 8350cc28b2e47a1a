package org.solbenex.create_nuclearindustry.fusion.cryo.well;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.fluids.NuclearFluidHelper;
import org.solbenex.create_nuclearindustry.fusion.cryo.CryoConfig;
import org.solbenex.create_nuclearindustry.fusion.cryo.CryoRegistry;
import org.solbenex.create_nuclearindustry.fusion.cryo.physics.CryoplantModel;
import org.solbenex.create_nuclearindustry.fusion.cryo.physics.HeliumWellModel;
import org.solbenex.create_nuclearindustry.multiblock.NeighbourFluidHandlers;

/**
 * The helium well - a rotational source. Driven by a shaft, it {@linkplain HeliumWellModel
 * accumulates helium} into a 1000 mB tank.
 *
 * <p>It exposes a drain-only fluid handler on every non-shaft face, and each tick it pushes
 * accumulated helium into the neighbouring fluid handlers on those faces. Gas that finds no
 * taker simply stays in the tank.
 */
public class HeliumWellBlockEntity extends KineticBlockEntity {

    public static final int CAPACITY = 1000; // mB

    /** Minimum ticks between client syncs of the tank level. */
    private static final int SYNC_INTERVAL = 10;

    /** Holds only helium. */
    private final FluidTank tank = new FluidTank(CAPACITY, NuclearFluidHelper::isHelium) {
        @Override
        protected void onContentsChanged() {
            setChanged();
        }
    };

    /** Drain-only face view of the tank - the pipe network can take helium but never put it in. */
    private final IFluidHandler drainOnly = new DrainOnly();
    /**
     * Looks up the fluid handlers on the neighbouring faces for pushToNeighbours.
     */
    private final NeighbourFluidHandlers neighbours = new NeighbourFluidHandlers(this, null);

    private double balance; // fractional mB carried between ticks
    private int syncedAmount = -1;
    private long lastSync;

    public HeliumWellBlockEntity(BlockPos pos, BlockState state) {
        super(CryoRegistry.HELIUM_WELL_ENTITY.get(), pos, state);
    }

    /**
     * Zero when overstressed; otherwise scaled from the shaft speed between the configured
     * minimum and rated speeds.
     */
    public double speedFactor() {
        if (isOverStressed()) return 0.0;
        return CryoplantModel.speedFactor(getSpeed(), CryoConfig.heliumWellMinSpeed, CryoConfig.heliumWellRatedSpeed);
    }

    /** Helium it draws per tick at the present speed. */
    public double outputPerTick() {
        return HeliumWellModel.output(CryoConfig.heliumWellRate, speedFactor());
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null || level.isClientSide) return;
        // The model gets the free space so it never releases more than the tank can take;
        // fractions left over stay in the balance for later ticks.
        var step = HeliumWellModel.tick(balance, outputPerTick(), tank.getSpace());
        // Only marks the block dirty when the carried fraction actually moved, so an idle well
        // does not save every tick.
        if (step.balance() != balance) {
            balance = step.balance();
            setChanged();
        }
        if (step.released() > 0) {
            tank.fill(new FluidStack(AllNuclearFluids.HELIUM.get(), step.released()), IFluidHandler.FluidAction.EXECUTE);
        }
        // Pushes after filling, so helium made this tick can leave in the same tick.
        pushToNeighbours();
        int amount = tank.getFluidAmount();
        // Client syncs are throttled: they happen only when the level changed and at least
        // SYNC_INTERVAL ticks have passed, so a level that changes every tick is sent at most
        // every 10 ticks.
        if (amount != syncedAmount && level.getGameTime() - lastSync >= SYNC_INTERVAL) {
            syncedAmount = amount;
            lastSync = level.getGameTime();
            sendData();
        }
    }

    /** Pushes tank helium into neighbouring fluid handlers on every non-shaft side, up to the transfer budget. */
    private void pushToNeighbours() {
        int budget = CryoConfig.heliumWellTransfer;
        if (tank.isEmpty() || budget <= 0) return;
        Direction shaft = HeliumWellBlock.shaftSide(getBlockState());
        for (Direction side : Direction.values()) {
            if (side == shaft) continue;
            IFluidHandler handler = neighbours.get(side);
            if (handler == null) continue;
            // The transfer goes through the drain-only view, so the neighbour can only take helium
            // out; what it accepts comes off the shared per-tick budget.
            budget -= FluidUtil.tryFluidTransfer(handler, drainOnly, budget, true).getAmount();
            // Stops once the budget is spent or the tank is empty, so faces earlier in Direction
            // order are served first.
            if (budget <= 0 || tank.isEmpty()) return;
        }
    }

    /** The drain face: every side except the shaft, to the drain-only view. */
    @Nullable
    public IFluidHandler getFluidHandler(@Nullable Direction side) {
        // A null side, meaning no particular face, also gets the drain view; only the shaft face
        // gets no handler.
        return side == null || side != HeliumWellBlock.shaftSide(getBlockState()) ? drainOnly : null;
    }

    public FluidTank tank() {
        return tank;
    }

    /** Fraction toward the next mB. */
    public double balance() {
        return balance;
    }

    /** Applied stress, taken from the config. */
    @Override
    public float calculateStressApplied() {
        // Also records the value in lastStressApplied, which the base class keeps as the last
        // applied stress.
        float impact = (float) CryoConfig.heliumWellStress;
        lastStressApplied = impact;
        return impact;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.put("Tank", tank.writeToNBT(registries, new CompoundTag()));
        tag.putDouble("Balance", balance);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        tank.readFromNBT(registries, tag.getCompound("Tank"));
        double read = tag.getDouble("Balance");
        // Clamps a saved balance to 0..1 and replaces NaN or infinity with 0, so bad data cannot
        // carry a huge or broken fraction into the next tick.
        this.balance = Double.isFinite(read) ? Math.max(0.0, Math.min(1.0, read)) : 0.0;
    }

    /** Goggle readout: the draw output and the tank. */
    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        String prefix = "create_nuclearindustry.helium_well.";
        tooltip.add(Component.literal("    ")
                .append(Component.translatable("block.create_nuclearindustry.helium_well")).withStyle(ChatFormatting.GOLD));
        double factor = speedFactor();
        // Order of the readout: too slow wins over full, and the drawing rate is shown only while
        // the tank still has space.
        if (factor <= 0.0) {
            tooltip.add(line(Component.translatable(prefix + "too_slow",
                    Math.round(CryoConfig.heliumWellMinSpeed)), ChatFormatting.RED));
        } else if (tank.getSpace() <= 0) {
            tooltip.add(line(Component.translatable(prefix + "full"), ChatFormatting.RED));
        } else {
            double perMinute = HeliumWellModel.perMinute(outputPerTick());
            // Locale.ROOT keeps the decimal point a dot whatever the player's locale; the factor
            // is shown as a whole percent, e.g. 0.75 shows as 75.
            tooltip.add(line(Component.translatable(prefix + "drawing",
                    String.format(java.util.Locale.ROOT, "%.1f", perMinute), Math.round(factor * 100)), ChatFormatting.GREEN));
        }
        tooltip.add(line(Component.translatable(prefix + "tank", tank.getFluidAmount(), CAPACITY), ChatFormatting.AQUA));
        return true;
    }

    private static Component line(Component text, ChatFormatting style) {
        return Component.literal("     ").append(text).withStyle(style);
    }

    /** Exposes the tank for draining only; filling is always refused. */
    private final class DrainOnly implements IFluidHandler {
        @Override
        public int getTanks() {
            return 1;
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            return HeliumWellBlockEntity.this.tank.getFluid();
        }

        @Override
        public int getTankCapacity(int tank) {
            return CAPACITY;
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            // Reports no fluid as valid, matching fill, which always returns 0.
            return false;
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            return 0;
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            return HeliumWellBlockEntity.this.tank.drain(resource, action);
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            return HeliumWellBlockEntity.this.tank.drain(maxDrain, action);
        }
    }
}
