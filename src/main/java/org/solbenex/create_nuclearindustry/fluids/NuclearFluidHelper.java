/*
 * Groups this mod's fluids into roles: coolants, steams, condensables, reactor outputs and
 * cryogenic fluids. Each test compares the stack's fluid with one or more registered fluids. The
 * role tests build on the single-fluid tests, so changing one fluid check changes every role that
 * includes it.
 */
package org.solbenex.create_nuclearindustry.fluids;

import java.util.function.Supplier;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

import org.solbenex.create_nuclearindustry.AllNuclearFluids;

/**
 * Tests on fluid stacks, used as tank filters and to pick what a machine turns a fluid into. An
 * empty stack passes none of them.
 */
public final class NuclearFluidHelper {

    private NuclearFluidHelper() {
    }

    public static boolean isWater(FluidStack stack) {
        // Tests against vanilla water, and is the only check here that does not use a mod fluid.
        return stack.is(Fluids.WATER);
    }

    public static boolean isHotWater(FluidStack stack) {
        return is(stack, AllNuclearFluids.HOT_WATER);
    }

    public static boolean isContaminatedWater(FluidStack stack) {
        return is(stack, AllNuclearFluids.CONTAMINATED_WATER);
    }

    /** What a cooling tower gives back and a turbine condenses into: light or heavy water. */
    public static boolean isCoolant(FluidStack stack) {
        // Returns true for light or heavy water, the two fluids a tower or a turbine gives back.
        return isWater(stack) || is(stack, AllNuclearFluids.HEAVY_WATER);
    }

    public static boolean isPrimaryCoolant(FluidStack stack) {
        return is(stack, AllNuclearFluids.PRIMARY_COOLANT);
    }

    public static boolean isHotPrimary(FluidStack stack) {
        return is(stack, AllNuclearFluids.HOT_PRIMARY_COOLANT);
    }

    public static boolean isSteam(FluidStack stack) {
        return is(stack, AllNuclearFluids.STEAM);
    }

    public static boolean isHeavySteam(FluidStack stack) {
        return is(stack, AllNuclearFluids.HEAVY_STEAM);
    }

    /** The working fluid of a steam turbine: light or heavy steam. */
    public static boolean isTurbineSteam(FluidStack stack) {
        // Returns true for light and heavy steam alike, so both drive a steam turbine.
        return isSteam(stack) || isHeavySteam(stack);
    }

    /** The working fluid of a plasma turbine. */
    public static boolean isPlasmaTurbineFluid(FluidStack stack) {
        return is(stack, AllNuclearFluids.PLASMA_STEAM);
    }

    /** Spent steam leaving a turbine, light or heavy. */
    public static boolean isExhaustSteam(FluidStack stack) {
        // Exhaust steam is a different fluid from turbine steam, so neither passes the other's
        // test.
        return is(stack, AllNuclearFluids.EXHAUST_STEAM) || is(stack, AllNuclearFluids.HEAVY_EXHAUST_STEAM);
    }

    /**
     * What a cooling tower takes in and cools back into water: fresh or exhaust steam, light or
     * heavy, and the hot water or hot heavy water bled from a core.
     */
    public static boolean isCondensable(FluidStack stack) {
        // Returns true for turbine steam, exhaust steam and hot water of either kind, which covers
        // every input `isHeavyVapour` can return true for.
        return isTurbineSteam(stack) || isExhaustSteam(stack) || isHotWater(stack)
                || is(stack, AllNuclearFluids.HOT_HEAVY_WATER);
    }

    /** Heavy steam of either kind, or hot heavy water, which a tower turns into heavy water. */
    public static boolean isHeavyVapour(FluidStack stack) {
        // Returns true for the heavy members of `isCondensable`, which pick heavy water as the
        // tower's output.
        return isHeavySteam(stack) || is(stack, AllNuclearFluids.HEAVY_EXHAUST_STEAM)
                || is(stack, AllNuclearFluids.HOT_HEAVY_WATER);
    }

    /** What a reactor's output ports push out: steam, or the hot coolant a core heats. */
    public static boolean isReactorOutput(FluidStack stack) {
        // Hot primary coolant is a reactor output but not condensable, so a cooling tower does not
        // take it.
        return isTurbineSteam(stack) || isHotWater(stack) || is(stack, AllNuclearFluids.HOT_HEAVY_WATER)
                || isHotPrimary(stack);
    }

    /** The tokamak is cooled by water. */
    public static boolean isTokamakCoolant(FluidStack stack) {
        // Shares the test with `isWater`, so changing the tokamak coolant means changing only this
        // method.
        return isWater(stack);
    }

    public static boolean isDeuterium(FluidStack stack) {
        return is(stack, AllNuclearFluids.DEUTERIUM);
    }

    public static boolean isTritium(FluidStack stack) {
        return is(stack, AllNuclearFluids.TRITIUM);
    }

    /** Warm helium gas. */
    public static boolean isHelium(FluidStack stack) {
        return is(stack, AllNuclearFluids.HELIUM);
    }

    public static boolean isLiquidHelium(FluidStack stack) {
        return is(stack, AllNuclearFluids.LIQUID_HELIUM);
    }

    public static boolean isLiquidNitrogen(FluidStack stack) {
        return is(stack, AllNuclearFluids.LIQUID_NITROGEN);
    }

    public static boolean isLiquidAir(FluidStack stack) {
        return is(stack, AllNuclearFluids.LIQUID_AIR);
    }

    private static boolean is(FluidStack stack, Supplier<? extends Fluid> fluid) {
        // The supplier is resolved on every call rather than when the class loads.
        return stack.is(fluid.get());
    }
}
