package org.solbenex.create_nuclearindustry.missile.silo;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockRegistry;

/**
 * Fluid handler for a silo port. It exposes the column's tanks as two tanks — rocket fuel
 * (tank 0) and liquid oxygen (tank 1) — spread across every section of the column. Any
 * other fluid is refused.
 */
public final class SiloFuelPort implements IFluidHandler {

    private final SiloControllerEntity silo;

    private SiloFuelPort(SiloControllerEntity silo) {
        this.silo = silo;
    }

    /** The handler for a silo port at {@code pos}, or null if no silo has a port there. */
    @Nullable
    public static IFluidHandler at(Level level, BlockPos pos) {
        // The first live silo whose port sits at pos wins; removed controllers are skipped.
        for (SiloControllerEntity silo : MultiblockRegistry.affecting(level, pos, SiloControllerEntity.class)) {
            if (!silo.isRemoved() && silo.isPortPosition(pos)) return new SiloFuelPort(silo);
        }
        return null;
    }

    private static boolean isFuel(Fluid fluid) { return fluid == AllNuclearFluids.ROCKET_FUEL.get(); }
    private static boolean isOxidizer(Fluid fluid) { return fluid == AllNuclearFluids.LIQUID_OXYGEN.get(); }

    /** The side of {@code tank} that carries {@code fluid}, or null if it carries neither. */
    @Nullable
    private static FluidTank side(RocketSectionEntity tank, Fluid fluid) {
        if (isFuel(fluid)) return tank.fuel();
        if (isOxidizer(fluid)) return tank.oxidizer();
        return null;
    }

    /**
     * Any tank index other than 0 maps to liquid oxygen.
     */
    private Fluid fluidOf(int tank) { return tank == 0 ? AllNuclearFluids.ROCKET_FUEL.get() : AllNuclearFluids.LIQUID_OXYGEN.get(); }

    @Override public int getTanks() { return 2; }

    @Override
    public FluidStack getFluidInTank(int tank) {
        // Sums one propellant across all column sections, e.g. three sections holding 1000 fuel
        // each report a single 3000 fuel stack.
        int amount = 0;
        for (RocketSectionEntity part : silo.columnTanks()) {
            var side = side(part, fluidOf(tank));
            if (side != null) amount += side.getFluidAmount();
        }
        // A zero total reports EMPTY rather than a zero-amount stack.
        return amount <= 0 ? FluidStack.EMPTY : new FluidStack(fluidOf(tank), amount);
    }

    @Override
    public int getTankCapacity(int tank) {
        int capacity = 0;
        for (RocketSectionEntity part : silo.columnTanks()) {
            var side = side(part, fluidOf(tank));
            if (side != null) capacity += side.getCapacity();
        }
        return capacity;
    }

    @Override
    public boolean isFluidValid(int tank, FluidStack stack) {
        return stack.getFluid() == fluidOf(tank);
    }

    // Fills from the first tank of the column onward and drains from the last one back;
    // nothing moves while the silo does not accept propellant.
    @Override
    public int fill(FluidStack resource, FluidAction action) {
        // Nothing is filled while the silo refuses propellant, so the tanks stay unchanged then.
        if (resource.isEmpty() || !silo.acceptsPropellant()) return 0;
        int accepted = 0;
        for (RocketSectionEntity part : silo.columnTanks()) {
            var side = side(part, resource.getFluid());
            // A fluid that is neither propellant is refused outright, even on an empty column,
            // which returns 0 anyway.
            if (side == null) return 0; // neither fuel nor oxidizer
            // Each section is offered only the remainder, e.g. 1500 offered to sections with 1000
            // free each fills 1000 then 500.
            accepted += side.fill(resource.copyWithAmount(resource.getAmount() - accepted), action);
            if (accepted >= resource.getAmount()) break;
        }
        return accepted;
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        if (resource.isEmpty() || !silo.acceptsPropellant()) return FluidStack.EMPTY;
        List<RocketSectionEntity> column = silo.columnTanks();
        int drained = 0;
        // Draining from the top down empties the last sections first, the reverse of the fill
        // order.
        for (int i = column.size() - 1; i >= 0 && drained < resource.getAmount(); i--) {
            var side = side(column.get(i), resource.getFluid());
            if (side == null) return FluidStack.EMPTY;
            // The request size, not the stack, drives draining, so the fluid is checked by side()
            // beforehand.
            drained += side.drain(resource.getAmount() - drained, action).getAmount();
        }
        return drained <= 0 ? FluidStack.EMPTY : resource.copyWithAmount(drained);
    }

    @Override
    public FluidStack drain(int maxDrain, FluidAction action) {
        // Fuel is drained before oxygen; one call never returns both.
        for (int tank = 0; tank < 2; tank++) {
            FluidStack held = getFluidInTank(tank);
            // The request is capped at what the column holds so drain receives a correctly sized
            // stack.
            if (!held.isEmpty()) return drain(held.copyWithAmount(Math.min(maxDrain, held.getAmount())), action);
        }
        return FluidStack.EMPTY;
    }
}
