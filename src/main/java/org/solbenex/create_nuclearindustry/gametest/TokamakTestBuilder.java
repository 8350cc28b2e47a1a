package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakSupply;
import org.solbenex.create_nuclearindustry.fusion.api.TripCause;
import org.solbenex.create_nuclearindustry.fusion.block.FusionFluidPortBlock;
import org.solbenex.create_nuclearindustry.fusion.block.FusionFuelInjectorBlock;
import org.solbenex.create_nuclearindustry.fusion.block.FusionMagnetInputBlock;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakGeometry;
import org.solbenex.create_nuclearindustry.fusion.physics.VacuumModel;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode;

/* Shared by the tokamak game-tests: builds a tokamak from TokamakGeometry and
   wires a permissive supply override so tests can start and hold it. */
public final class TokamakTestBuilder {
    /** Center of the test tokamak. */
    static final BlockPos CENTER = new BlockPos(20, 4, 20);

    private TokamakTestBuilder() {}

    static BlockPos controller(int radius) { return controller(CENTER, radius); }

    public static BlockPos controller(BlockPos center, int radius) {
        // The controller sits on the +X side of the axis, at the distance TokamakGeometry gives
        // for this radius; injector and magnet input use the same distance on -X and +Z.
        return center.offset(TokamakGeometry.controllerToAxis(radius), 0, 0);
    }

    static BlockPos injector(int radius) { return CENTER.offset(-TokamakGeometry.controllerToAxis(radius), 0, 0); }

    static BlockPos magnetInput(int radius) { return CENTER.offset(0, 0, TokamakGeometry.controllerToAxis(radius)); }

    static BlockPos coolantPort(int radius) { return controller(radius).above(); }

    static BlockPos steamPort(int radius) { return controller(radius).below(); }

    /** Builds a complete tokamak of {@code radius} around {@link #CENTER}. {@code motorRpm > 0}
        also places a Creative Motor south of the magnet input, facing it. */
    static void build(GameTestHelper helper, int radius, boolean blankets, int motorRpm) {
        // Uses the fixed CENTER, so the GameTestHelper accessors below find the same positions
        // this build used.
        build(BlockPlacer.of(helper), CENTER, radius, blankets, motorRpm);
    }

    /** Builds a complete tokamak of {@code radius} around {@code center} through a {@link BlockPlacer}. */
    public static void build(BlockPlacer helper, BlockPos center, int radius, boolean blankets, int motorRpm) {
        TokamakGeometry g = TokamakGeometry.of(radius);
        BlockPos controller = controller(center, radius);
        // Same offsets as injector() and magnetInput(), but taken from the given center so
        // placements away from CENTER line up.
        BlockPos injector = center.offset(-TokamakGeometry.controllerToAxis(radius), 0, 0);
        BlockPos magnetInput = center.offset(0, 0, TokamakGeometry.controllerToAxis(radius));

        BlockState magnet = AllNuclearBlocks.FUSION_ELECTROMAGNET.get().defaultBlockState();
        BlockState wall = (blankets ? AllNuclearBlocks.FUSION_BREEDING_BLANKET
                : AllNuclearBlocks.FUSION_ACCELERATOR_SEGMENT).get().defaultBlockState();
        // Shell blocks two above or below the center plane become the wall block (blanket or
        // accelerator segment); every other shell position is an electromagnet.
        for (int i = 0; i < g.shellCount(); i++) {
            int dy = g.shellY(i);
            BlockPos p = center.offset(g.shellX(i), dy, g.shellZ(i));
            helper.set(p, Math.abs(dy) == 2 ? wall : magnet);
        }
        // Five solenoid blocks, center y-2 to y+2, form the central column.
        for (int y = -2; y <= 2; y++) {
            helper.set(center.offset(0, y, 0), AllNuclearBlocks.FUSION_CENTRAL_SOLENOID.get());
        }
        // Coolant loop: water in above the controller, steam out below it.
        helper.set(controller.above(), AllNuclearBlocks.FUSION_FLUID_PORT.get().defaultBlockState()
                .setValue(FusionFluidPortBlock.FACING, Direction.EAST)
                .setValue(FusionFluidPortBlock.MODE, ReactorFluidPortMode.INPUT));
        // Both fluid ports face east, away from the axis on the controller side; the upper one
        // takes water in, the lower one sends steam out.
        helper.set(controller.below(), AllNuclearBlocks.FUSION_FLUID_PORT.get().defaultBlockState()
                .setValue(FusionFluidPortBlock.FACING, Direction.EAST)
                .setValue(FusionFluidPortBlock.MODE, ReactorFluidPortMode.OUTPUT));
        // Fuel in on the -X side, magnet input on the +Z side.
        helper.set(injector, AllNuclearBlocks.FUSION_FUEL_INJECTOR.get().defaultBlockState()
                .setValue(FusionFuelInjectorBlock.FACING, Direction.WEST)
                .setValue(FusionFuelInjectorBlock.MODE, ReactorFluidPortMode.INPUT));
        helper.set(magnetInput, AllNuclearBlocks.FUSION_MAGNET_INPUT.get().defaultBlockState()
                .setValue(FusionMagnetInputBlock.FACING, Direction.SOUTH));
        if (motorRpm > 0) {
            // Motor south of the magnet input, facing it.
            BlockPos motor = magnetInput.south();
            // Looked up by registry id, so the motor block comes from Create's registry rather
            // than this mod's block list.
            Block creativeMotor = BuiltInRegistries.BLOCK.get(
                    ResourceLocation.fromNamespaceAndPath("create", "creative_motor"));
            helper.set(motor, creativeMotor.defaultBlockState()
                    .setValue(BlockStateProperties.FACING, Direction.NORTH));
            CreativeMotorBlockEntity be =
                    helper.blockEntity(motor, CreativeMotorBlockEntity.class);
            // The speed can only be set when the placed block has a motor block entity; otherwise
            // the motor is left at its default speed.
            if (be != null) be.generatedSpeed.setValue(motorRpm);
        }
        // The controller goes last, after every shell, port and motor block already stands around
        // it.
        helper.set(controller, AllNuclearBlocks.FUSION_CONTROLLER.get());
    }

    static FusionReactorBlockEntity tokamak(GameTestHelper helper, int radius) {
        // Looks up the controller at the fixed CENTER, so it only matches a tokamak built with
        // build(GameTestHelper, ...).
        return (FusionReactorBlockEntity) helper.getBlockEntity(controller(radius));
    }

    /** Keeps the test tokamak startable: a permissive supply override with enough
        pumps and a neutral beam, plus a per-tick loop that, while
        {@code autoThawEnabled} reads true, tops up the liquid helium and empties
        the warm helium, and, when {@code coolant} is set, tops up the coolant
        water and empties the plasma steam tank. */
    static void makeStartable(GameTestHelper helper, FusionReactorBlockEntity be, int radius,
                              double netPowerMw, AtomicBoolean autoThawEnabled, boolean coolant) {
        TokamakSupply.Builder supply = TokamakSupply.builder();
        // One pump of strength 1.0 for each pump VacuumModel requires at this radius, so vacuum is
        // never the reason a start fails.
        for (int i = 0; i < VacuumModel.pumpsNeeded(radius); i++) supply.pump(1.0);
        // The second beam value is 2% of the net power; 100 MW gives 2.
        supply.neutralBeam(netPowerMw, netPowerMw * 0.02);
        be.setSupplyOverride(supply.build());
        // Runs every tick for the rest of the test, and reads the flag each time, so a test can
        // stop the top-up mid-run by setting it false.
        helper.onEachTick(() -> {
            if (autoThawEnabled.get()) {
                FusionReactorBlockEntity.CryoTanks cryo = be.cryoTanks();
                // Fills exactly the free space, so the liquid helium tank ends each tick full.
                cryo.liquidHelium().fill(
                        new FluidStack(AllNuclearFluids.LIQUID_HELIUM.get(),
                                cryo.liquidHelium().getSpace()),
                        IFluidHandler.FluidAction.EXECUTE);
                // Warm helium is dropped rather than drained, keeping that tank empty.
                cryo.warmHelium().setFluid(FluidStack.EMPTY);
            }
            if (coolant) {
                be.getCoolantTank().fill(
                        new FluidStack(Fluids.WATER, be.getCoolantTank().getSpace()),
                        IFluidHandler.FluidAction.EXECUTE);
                // Steam is cleared each tick so a full output tank never holds back cooling.
                be.getPlasmaSteamTank().setFluid(FluidStack.EMPTY);
            }
        });
    }

    /** Coolant kept topped up by default. */
    static void makeStartable(GameTestHelper helper, FusionReactorBlockEntity be, int radius,
                              double netPowerMw, AtomicBoolean autoThawEnabled) {
        // Coolant top-up is on by default.
        makeStartable(helper, be, radius, netPowerMw, autoThawEnabled, true);
    }

    /** Always-thawed convenience overload. */
    static void makeStartable(GameTestHelper helper, FusionReactorBlockEntity be, int radius, double netPowerMw) {
        // Uses a fresh flag that nothing else holds, so the helium top-up can never be switched
        // off.
        makeStartable(helper, be, radius, netPowerMw, new AtomicBoolean(true), true);
    }

    /**
     * Amounts of zero or below are skipped, so callers can leave out any fluid by passing 0.
     */
    static void fuel(FusionReactorBlockEntity be, int deuterium, int tritium, int water) {
        if (deuterium > 0) be.fillFuel(new FluidStack(AllNuclearFluids.DEUTERIUM.get(), deuterium),
                IFluidHandler.FluidAction.EXECUTE);
        if (tritium > 0) be.fillFuel(new FluidStack(AllNuclearFluids.TRITIUM.get(), tritium),
                IFluidHandler.FluidAction.EXECUTE);
        if (water > 0) be.getCoolantTank().fill(new FluidStack(Fluids.WATER, water),
                IFluidHandler.FluidAction.EXECUTE);
    }

    /** Requests a shutdown and leaves a supply of a single pump. */
    static void leaveSafe(FusionReactorBlockEntity be) {
        be.requestShutdown();
        // A single pump replaces the permissive supply and drops the neutral beam.
        be.setSupplyOverride(TokamakSupply.builder()
                .pump(1.0).build());
    }

    /** Primes the tokamak for testing, then requests a start and returns its trip cause. */
    static TripCause primeAndStart(FusionReactorBlockEntity be) {
        // The test priming must come before the start request, and the start request's trip cause
        // is returned to the caller.
        be.primeForTest();
        return be.requestStart();
    }
}
