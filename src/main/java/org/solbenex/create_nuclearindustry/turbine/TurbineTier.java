package org.solbenex.create_nuclearindustry.turbine;

import java.util.function.DoubleSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.fluids.NuclearFluidHelper;
import org.solbenex.create_nuclearindustry.fusion.block.FusionTurbineFluidPortBlock;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode;
import org.solbenex.create_nuclearindustry.reactor.block.TurbineFluidPortBlock;

/**
 * The two turbine materials: a steam turbine and a fusion plasma turbine. The tier
 * tells the validator which controller, casing, rotor and port blocks belong
 * together and which working fluid they accept, while the geometry rule is common.
 */
public enum TurbineTier {

    /**
     * Both tiers are built from suppliers because the registered blocks are looked up only when a
     * check runs.
     */
    STEAM(
            AllNuclearBlocks.TURBINE_OUTPUT::get,
            AllNuclearBlocks.TURBINE_CASING::get,
            AllNuclearBlocks.TURBINE_ROTOR::get,
            AllNuclearBlocks.TURBINE_FLUID_PORT::get,
            TurbineFluidPortBlock.MODE,
            NuclearFluidHelper::isTurbineSteam,
            40, 160,
            16_000, 1_000,
            () -> Config.steamCapacityPerPort,
            "Steam"
    ),

    PLASMA(
            AllNuclearBlocks.FUSION_PLASMA_TURBINE::get,
            AllNuclearBlocks.FUSION_TURBINE_CASING::get,
            AllNuclearBlocks.FUSION_TURBINE_ROTOR::get,
            AllNuclearBlocks.FUSION_TURBINE_FLUID_PORT::get,
            FusionTurbineFluidPortBlock.MODE,
            NuclearFluidHelper::isPlasmaTurbineFluid,
            20, 80,
            32_000, 2_000,
            () -> Config.plasmaCapacityPerPort,
            "Plasma steam"
    );

    /**
     * Each tier owns its own controller, casing, rotor and port. Glass and exhaust ports are
     * shared, through the static checks below.
     */
    private final Supplier<? extends Block> controller;
    private final Supplier<? extends Block> casing;
    private final Supplier<? extends Block> rotor;
    private final Supplier<? extends Block> port;
    /**
     * Port mode is read through this property, so every port block of the tier must carry it or
     * portMode will fail.
     */
    private final EnumProperty<ReactorFluidPortMode> portMode;
    private final Predicate<FluidStack> workingFluid;

    /** Baked per-rotor rate value. */
    public final int perRotor;
    /** Baked per-port rate value; {@link #capacityFor} divides by it. */
    public final int perPort;
    /** Baked capacity of the central working-fluid tank, before its per-interior-block bonus. */
    public final int baseTank;
    /** Baked extra tank capacity per interior block. */
    public final int tankPerInteriorBlock;
    /** Configured transfer cap per port. */
    private final DoubleSupplier capacityPerPort;
    /** Display name of the working fluid, e.g. "Steam" or "Plasma steam". */
    public final String fluidName;

    TurbineTier(Supplier<? extends Block> controller, Supplier<? extends Block> casing,
                Supplier<? extends Block> rotor, Supplier<? extends Block> port,
                EnumProperty<ReactorFluidPortMode> portMode, Predicate<FluidStack> workingFluid,
                int perRotor, int perPort, int baseTank, int tankPerInteriorBlock,
                DoubleSupplier capacityPerPort, String fluidName) {
        this.controller = controller;
        this.casing = casing;
        this.rotor = rotor;
        this.port = port;
        this.portMode = portMode;
        this.workingFluid = workingFluid;
        this.perRotor = perRotor;
        this.perPort = perPort;
        this.baseTank = baseTank;
        this.tankPerInteriorBlock = tankPerInteriorBlock;
        this.capacityPerPort = capacityPerPort;
        this.fluidName = fluidName;
    }

    // ---- Block membership -------------------------------------------------

    public boolean isController(BlockState state) {
        return state.is(controller.get());
    }

    public boolean isCasing(BlockState state) {
        return state.is(casing.get());
    }

    public boolean isRotor(BlockState state) {
        return state.is(rotor.get());
    }

    public boolean isPort(BlockState state) {
        return state.is(port.get());
    }

    public ReactorFluidPortMode portMode(BlockState state) {
        // This assumes the caller has already passed isPort; on another block the property is
        // absent.
        return state.getValue(portMode);
    }

    public boolean isWorkingFluid(FluidStack stack) {
        return workingFluid.test(stack);
    }

    // ---- Fluid exchange ----------------------------------------------------

    /** Condensate matched to the working steam's family, water <-> heavy water. */
    public Fluid condensate(FluidStack working) {
        // Any fluid that is not heavy steam condenses to plain water, including the plasma tier's
        // fluid.
        return NuclearFluidHelper.isHeavySteam(working) ? AllNuclearFluids.HEAVY_WATER.get() : Fluids.WATER;
    }

    /**
     * Exhaust matched to the working steam's family, so an exhaust port can vent
     * the working fluid into a cooling tower instead of condensing it: exhaust
     * steam <-> heavy exhaust steam.
     */
    public Fluid exhaust(FluidStack working) {
        return NuclearFluidHelper.isHeavySteam(working)
                ? AllNuclearFluids.HEAVY_EXHAUST_STEAM.get()
                : AllNuclearFluids.EXHAUST_STEAM.get();
    }

    /** Per-port cap, scaled by the given use relative to {@link #perPort}. */
    public float capacityFor(double use) {
        // The use is scaled against perPort. For STEAM, a configured cap of 1000 with use 80 gives
        // 1000 * 80 / 160 = 500.
        return (float) (capacityPerPort.getAsDouble() * use / perPort);
    }

    // ---- Shared non-tier blocks -------------------------------------------

    public static boolean isExhaustPort(BlockState state) {
        // A single exhaust port block is shared by both tiers; the validator accepts it in either
        // frame.
        return state.is(AllNuclearBlocks.TURBINE_EXHAUST_PORT.get());
    }

    /** Reinforced turbine glass: face-only, legal in either tier's frame. */
    public static boolean isGlass(BlockState state) {
        return state.is(AllNuclearBlocks.REINFORCED_TURBINE_GLASS.get());
    }

    /**
     * Both tiers are checked so that another tier's controller inside the shell is also reported
     * as a second controller.
     */
    public static boolean isAnyController(BlockState state) {
        for (TurbineTier t : values()) {
            if (t.isController(state)) {
                return true;
            }
        }
        return false;
    }
}
