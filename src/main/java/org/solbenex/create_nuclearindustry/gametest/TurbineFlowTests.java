/*
 * Game tests that build a steam or plasma turbine with TurbineTestBuilder and check that working
 * fluid gets in and water condensate comes out. The fluid arrives from a tank touching the
 * turbine, through pumped glass pipes, or from a tokamak's steam port built with
 * TokamakTestBuilder. Most tokamak tests fill the tokamak's plasma-steam tank by 1000 mB each tick
 * once it is formed, so steam is there without a burn. The burning test fuels and starts the
 * tokamak instead. pumpedLine wires the steam port through pumps to a side input port and from the
 * side output port to a condensate tank. It returns a PumpedLine, whose describe text is added to
 * assertion messages. Most tests pass by polling with succeedWhen; the re-form test checks at
 * fixed delays.
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakPhase;
import org.solbenex.create_nuclearindustry.fusion.api.TripCause;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode;
import org.solbenex.create_nuclearindustry.turbine.AbstractTurbineControllerBlockEntity;
import org.solbenex.create_nuclearindustry.turbine.TurbineStructure;
import org.solbenex.create_nuclearindustry.turbine.TurbineTier;

/**
 * Working fluid must reach a formed turbine and condensate must leave it, on both tiers:
 * from tanks, through pumps, and from a tokamak's steam port.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class TurbineFlowTests {

    /**
     * Controller origin for the 13x16x13 template tests. Both tank-based helpers build a 3x3x5
     * turbine here and read the controller block entity back from this position.
     */
    private static final BlockPos CONTROLLER = new BlockPos(6, 6, 1);

    /** Working fluid from a tank above the turbine, condensate into a tank below it. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void steamTurbineRunsBetweenTanks(GameTestHelper helper) {
        // Each tier is paired with the working fluid it is tested with: steam for STEAM here,
        // plasma steam for PLASMA below.
        runBetweenTanks(helper, TurbineTier.STEAM, AllNuclearFluids.STEAM.get());
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void plasmaTurbineRunsBetweenTanks(GameTestHelper helper) {
        runBetweenTanks(helper, TurbineTier.PLASMA, AllNuclearFluids.PLASMA_STEAM.get());
    }

    /** A pump drives the working fluid from the supply tank down into the turbine. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void steamTurbineRunsThroughPumpedPipes(GameTestHelper helper) {
        runThroughPumpedPipes(helper, TurbineTier.STEAM, AllNuclearFluids.STEAM.get());
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void plasmaTurbineRunsThroughPumpedPipes(GameTestHelper helper) {
        runThroughPumpedPipes(helper, TurbineTier.PLASMA, AllNuclearFluids.PLASMA_STEAM.get());
    }

    /**
     * The tokamak's steam port pushes plasma steam into a tank placed beside it. The
     * tokamak's plasma-steam tank is topped up every tick, so no burn is needed.
     */
    @GameTest(template = "gametest/empty_41x9x41", batch = "turbine_flow_tokamak_0", timeoutTicks = 200)
    public static void tokamakSteamPortFillsATankBesideIt(GameTestHelper helper) {
        // The same radius goes to build, steamPort and tokamak, so all three refer to the one
        // structure.
        int radius = 4;
        // The last argument is the value pumpedLine passes as the tokamak motor speed; here it is
        // zero.
        TokamakTestBuilder.build(helper, radius, true, 0);

        // One block east of the steam port, so the port has a neighbour to push into.
        BlockPos tank = TokamakTestBuilder.steamPort(radius).east();
        helper.setBlock(tank, createTank());

        FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, radius);
        // Fill is skipped until the tokamak is formed, and the null check covers a missing block
        // entity. Each formed tick adds up to 1000 mB.
        helper.onEachTick(() -> {
            if (tokamak != null && tokamak.isFormed()) {
                tokamak.getPlasmaSteamTank().fill(new FluidStack(AllNuclearFluids.PLASMA_STEAM.get(), 1000),
                        IFluidHandler.FluidAction.EXECUTE);
            }
        });

        // succeedWhen reruns these assertions each tick until they all hold or the 200-tick
        // timeout fails the test.
        helper.succeedWhen(() -> {
            helper.assertTrue(tokamak != null && tokamak.isFormed(),
                    "tokamak should form: " + (tokamak == null ? "" : tokamak.getValidationMessage()));
            FluidTankBlockEntity out = (FluidTankBlockEntity) helper.getBlockEntity(tank);
            helper.assertTrue(out != null && out.getTankInventory().getFluidAmount() > 0,
                    "the steam port should fill the tank beside it");
        });
    }

    /**
     * Plasma steam from the tokamak's steam port reaches a plasma turbine through two
     * dual fluid pipes.
     */
    @GameTest(template = "gametest/empty_41x9x41", batch = "turbine_flow_tokamak_1", timeoutTicks = 300)
    public static void dualPipesCarryPlasmaSteamToTheTurbine(GameTestHelper helper) {
        int radius = 4;
        TokamakTestBuilder.build(helper, radius, true, 0);

        // Two dual pipes in a row east of the steam port; the second is the one the turbine draws
        // from.
        BlockPos portPipe = TokamakTestBuilder.steamPort(radius).east();
        BlockPos intakePipe = portPipe.east();
        helper.setBlock(portPipe, AllNuclearBlocks.DUAL_FLUID_PIPE.get());
        helper.setBlock(intakePipe, AllNuclearBlocks.DUAL_FLUID_PIPE.get());

        // The turbine's input port sits right under the second pipe.
        BlockPos controller = intakePipe.below().below().north();
        // The controller sits two below and one north of the intake pipe. The next check confirms
        // that the builder's top opening at (1, hu, 0) lands right under that pipe, so a geometry
        // change fails here with a clear message instead of timing out.
        TurbineStructure s = TurbineTestBuilder.build(helper, TurbineTier.PLASMA, controller, 3, 3, 5);
        helper.assertTrue(s.at(1, s.hu, 0).equals(intakePipe.below()), "turbine input port misplaced");

        FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, radius);
        AbstractTurbineControllerBlockEntity turbine =
                (AbstractTurbineControllerBlockEntity) helper.getBlockEntity(controller);
        helper.onEachTick(() -> {
            if (tokamak != null && tokamak.isFormed()) {
                tokamak.getPlasmaSteamTank().fill(new FluidStack(AllNuclearFluids.PLASMA_STEAM.get(), 1000),
                        IFluidHandler.FluidAction.EXECUTE);
            }
        });

        helper.succeedWhen(() -> {
            helper.assertTrue(tokamak != null && tokamak.isFormed(),
                    "tokamak should form: " + (tokamak == null ? "" : tokamak.getValidationMessage()));
            helper.assertTrue(turbine.getStructure().isPresent(),
                    "turbine should form: " + turbine.getDisplay().message());
            // Either condition passes, because the turbine may consume steam as fast as it arrives
            // and hold none.
            helper.assertTrue(turbine.getSteamTank().getFluidAmount() > 0 || turbine.getCurrentUse() > 0,
                    "plasma steam should reach the turbine through the dual pipes");
        });
    }

    /**
     * Plasma steam and condensate keep flowing through the pumped line after both the
     * tokamak and the turbine are made to re-form.
     */
    @GameTest(template = "gametest/empty_41x9x41", batch = "turbine_flow_tokamak_2", timeoutTicks = 300)
    public static void pumpedLinesKeepFlowingWhenBothMachinesReform(GameTestHelper helper) {
        // Motor speed 0: the tokamak is not started, and plasma steam comes only from the per-tick
        // fill below.
        PumpedLine line = pumpedLine(helper, 0);

        helper.onEachTick(() -> {
            if (line.tokamak.isFormed()) {
                line.tokamak.getPlasmaSteamTank().fill(new FluidStack(AllNuclearFluids.PLASMA_STEAM.get(), 1000),
                        IFluidHandler.FluidAction.EXECUTE);
            }
        });

        // One-element array so the delayed lambda can write the baseline; captured locals must be
        // effectively final.
        int[] before = {0};
        // At tick 60 flow must already run both ways. Then both machines are forced to revalidate,
        // and the condensate level is recorded as the baseline.
        helper.runAfterDelay(60L, () -> {
            helper.assertTrue(line.turbine.getCurrentUse() > 0, "plasma steam should flow first: " + line.describe(helper));
            helper.assertTrue(line.condensed(helper) > 0, "condensate should flow first: " + line.describe(helper));
            line.tokamak.requestStructureRevalidation(null);
            line.turbine.attemptFormation(null);
            before[0] = line.condensed(helper);
        });

        // A hundred ticks later both must be formed again. The tank must also have gained more
        // than 1000 mB past the baseline, so the check shows flow after re-forming and not just
        // stored fluid. For example, a 3000 mB baseline needs more than 4000.
        helper.runAfterDelay(160L, () -> {
            helper.assertTrue(line.tokamak.isFormed() && line.turbine.getStructure().isPresent(),
                    "both should re-form: " + line.describe(helper));
            helper.assertTrue(line.turbine.getCurrentUse() > 0, "plasma steam should keep flowing: " + line.describe(helper));
            helper.assertTrue(line.condensed(helper) > before[0] + 1000,
                    "condensate should keep flowing, " + before[0] + " before: " + line.describe(helper));
            // runAfterDelay does not end the test itself, so success is declared here.
            helper.succeed();
        });
    }

    /**
     * A burning tokamak drives the plasma turbine through the pumped line until the
     * condensate tank has gathered enough water.
     */
    @GameTest(template = "gametest/empty_41x9x41", batch = "turbine_flow_tokamak_3", timeoutTicks = 1200)
    public static void aBurningTokamakDrivesThePlasmaTurbineThroughPumps(GameTestHelper helper) {
        // This line's tokamak motor runs at 256, unlike the unstarted re-form test, which passes
        // 0.
        PumpedLine line = pumpedLine(helper, 256);
        FusionReactorBlockEntity tokamak = line.tokamak;

        TokamakTestBuilder.makeStartable(helper, tokamak, 4, 40.0, new AtomicBoolean(true), false);
        // Keep the coolant tank full.
        helper.onEachTick(() -> tokamak.getCoolantTank().fill(
                new FluidStack(Fluids.WATER, tokamak.getCoolantTank().getSpace()),
                IFluidHandler.FluidAction.EXECUTE));

        // Fuel and start after 20 ticks. A TripCause other than NONE means the start was refused.
        helper.runAfterDelay(20L, () -> {
            TokamakTestBuilder.fuel(tokamak, 8000, 8000, 16000);
            helper.assertTrue(TokamakTestBuilder.primeAndStart(tokamak) == TripCause.NONE, "the start should be accepted");
        });

        // leaveSafe is reached only once both assertions hold, since a failed assertTrue throws
        // first.
        helper.succeedWhen(() -> {
            helper.assertTrue(tokamak.phase() == TokamakPhase.BURN,
                    "should burn: " + line.describe(helper));
            helper.assertTrue(line.condensed(helper) >= 4000,
                    "the turbine should run on the tokamak's steam: " + line.describe(helper));
            TokamakTestBuilder.leaveSafe(tokamak);
        });
    }

    /**
     * A formed radius-4 tokamak whose steam port is pumped east into the side input port
     * of a formed plasma turbine; the turbine's side output port is pumped east into a
     * condensate tank. The tokamak's own motor runs at the given speed.
     */
    private static PumpedLine pumpedLine(GameTestHelper helper, int tokamakMotorRpm) {
        // Radius 4 is repeated in steamPort and tokamak below; all three must agree.
        TokamakTestBuilder.build(helper, 4, true, tokamakMotorRpm);

        BlockPos steamPort = TokamakTestBuilder.steamPort(4);
        // pumpEast returns the block just past its second pipe, which becomes the turbine's input
        // port.
        BlockPos input = pumpEast(helper, steamPort);
        // Controller one east and one north of the input. The assertion checks that (1, 0, -hv) on
        // the built structure really is that block.
        BlockPos controller = input.east().north();
        TurbineStructure s = TurbineTestBuilder.build(helper, TurbineTier.PLASMA, controller, 3, 3, 5);
        helper.assertTrue(s.at(1, 0, -s.hv).equals(input), "turbine input port misplaced");
        // Close the top and bottom openings with casing; this line uses side ports.
        BlockState casing = TurbineTestBuilder.casing(TurbineTier.PLASMA).defaultBlockState();
        // Both openings are replaced with plasma casing, which leaves the side ports as the only
        // fluid path.
        helper.setBlock(s.at(1, s.hu, 0), casing);
        helper.setBlock(s.at(1, -s.hu, 0), casing);
        // The input port faces west, toward the pipe coming from the pump.
        TurbineTestBuilder.port(helper, TurbineTier.PLASMA, input,
                Direction.WEST, ReactorFluidPortMode.INPUT);
        // The output is the mirror of the input on the +hv side, and faces east toward the next
        // pump run.
        BlockPos output = s.at(1, 0, s.hv);

        TurbineTestBuilder.port(helper, TurbineTier.PLASMA, output,
                Direction.EAST, ReactorFluidPortMode.OUTPUT);
        // The condensate tank goes where this second pumpEast ends.
        BlockPos tank = pumpEast(helper, output);
        helper.setBlock(tank, createTank());

        return new PumpedLine(TokamakTestBuilder.tokamak(helper, 4),
                (AbstractTurbineControllerBlockEntity) helper.getBlockEntity(controller), tank);
    }

    /** Pipes east from {@code from}: a glass pipe, a pump facing east turned through a
     *  cogwheel by a creative motor, and another glass pipe. Returns the position just
     *  past the last pipe. */
    private static BlockPos pumpEast(GameTestHelper helper, BlockPos from) {
        // Axis X makes the glass pipes run east-west, in line with the pump.
        BlockState pipe = create("glass_fluid_pipe").defaultBlockState().setValue(BlockStateProperties.AXIS, Direction.Axis.X);
        // Layout from from: pipe at east(1), pump at east(2), pipe at east(3); the returned block
        // is east(4).
        BlockPos pump = from.east(2);
        helper.setBlock(from.east(), pipe);
        helper.setBlock(pump, create("mechanical_pump").defaultBlockState().setValue(BlockStateProperties.FACING, Direction.EAST));
        helper.setBlock(pump.east(), pipe);
        // The cogwheel sits south of the pump with axis X. The motor east of the cogwheel faces
        // west into it.
        helper.setBlock(pump.south(), create("cogwheel").defaultBlockState().setValue(BlockStateProperties.AXIS, Direction.Axis.X));
        motor(helper, pump.south().east(), Direction.WEST);
        return pump.east(2);
    }

    /** The machines {@link #pumpedLine} wired, and the condensate tank at its end. */
    private record PumpedLine(FusionReactorBlockEntity tokamak, AbstractTurbineControllerBlockEntity turbine, BlockPos tank) {

        static final int RADIUS = 4;

        /**
         * Gives -1 when the block at tank is not a Create fluid tank. That fails every "> 0" or
         * ">=" check, and describe shows the odd value.
         */
        int condensed(GameTestHelper helper) {
            return helper.getBlockEntity(tank) instanceof FluidTankBlockEntity t
                    ? t.getTankInventory().getFluidAmount() : -1;
        }

        /**
         * Status text for failure messages. An unformed tokamak shows its validation message in
         * place of its phase, and an unformed turbine shows its display message in place of its
         * flow figures.
         */
        String describe(GameTestHelper helper) {
            return "tokamak " + (tokamak.isFormed() ? tokamak.phase() : tokamak.getValidationMessage())
                    + " holds " + tokamak.getPlasmaSteamTank().getFluidAmount() + " mB of plasma steam"
                    + "; turbine " + (turbine.getStructure().isPresent()
                            ? "uses " + turbine.getCurrentUse() + " mB/t, holds "
                                    + turbine.getSteamTank().getFluidAmount() + " mB, condensate "
                                    + turbine.getCondensateTank().getFluidAmount()
                            : turbine.getDisplay().message())
                    + "; condensate tank " + condensed(helper);
        }
    }

    /** A creative motor at the given position and facing, set to speed 256. */
    private static void motor(GameTestHelper helper, BlockPos pos, Direction facing) {
        // The speed is set only after placement, and only if a creative-motor block entity is
        // found there.
        helper.setBlock(pos, create("creative_motor").defaultBlockState().setValue(BlockStateProperties.FACING, facing));
        if (helper.getBlockEntity(pos) instanceof CreativeMotorBlockEntity motor) {
            motor.generatedSpeed.setValue(256);
        }
    }

    private static Block createTank() {
        return create("fluid_tank");
    }

    /**
     * Looks up blocks by id in the "create" namespace of the block registry.
     */
    private static Block create(String id) {
        return BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("create", id));
    }

    /** Supply tank above the turbine → glass pipe → pump facing down → glass pipe → input
     *  port; a creative motor turns the pump through a cogwheel. A drain tank sits below. */
    private static void runThroughPumpedPipes(GameTestHelper helper, TurbineTier tier, Fluid working) {
        // Top opening at (1, hu, 0). Above it, from bottom to top: pipe, pump, intake pipe, supply
        // tank.
        TurbineStructure s = TurbineTestBuilder.build(helper, tier, CONTROLLER, 3, 3, 5);
        BlockPos port = s.at(1, s.hu, 0);
        BlockPos pipe = port.above();
        BlockPos pump = pipe.above();
        BlockPos intake = pump.above();
        BlockPos tank = intake.above();
        BlockState glass = create("glass_fluid_pipe").defaultBlockState().setValue(BlockStateProperties.AXIS, Direction.Axis.Y);
        helper.setBlock(pipe, glass);
        helper.setBlock(intake, glass);
        // Facing down, the pump pushes from the tank side toward the turbine.
        helper.setBlock(pump, create("mechanical_pump").defaultBlockState().setValue(BlockStateProperties.FACING, Direction.DOWN));
        // The cogwheel sits east of the pump with axis Y. The creative motor above it faces down
        // to turn it.
        helper.setBlock(pump.east(), create("cogwheel").defaultBlockState().setValue(BlockStateProperties.AXIS, Direction.Axis.Y));
        helper.setBlock(pump.east().above(),
                create("creative_motor").defaultBlockState().setValue(BlockStateProperties.FACING, Direction.DOWN));
        helper.setBlock(tank, createTank());

        // Drain tank one block below the bottom opening at -hu, to receive condensate.
        BlockPos condensate = s.at(1, -s.hu - 1, 0);
        helper.setBlock(condensate, createTank());

        AbstractTurbineControllerBlockEntity turbine =
                (AbstractTurbineControllerBlockEntity) helper.getBlockEntity(CONTROLLER);

        // The supply tank is filled two ticks in, after checking that its block entity exists
        // then. filled > 0 shows the tank accepted this fluid type.
        helper.runAfterDelay(2L, () -> {
            FluidTankBlockEntity source = (FluidTankBlockEntity) helper.getBlockEntity(tank);
            helper.assertTrue(source != null, "supply tank missing");
            int filled = source.getTankInventory().fill(new FluidStack(working, 8000), IFluidHandler.FluidAction.EXECUTE);
            helper.assertTrue(filled > 0, "the supply tank should take the working fluid");
        });

        // Passes once the turbine is formed and holds or uses working fluid. The failure text
        // reports what is left in the supply tank.
        helper.succeedWhen(() -> {
            helper.assertTrue(turbine.getStructure().isPresent(),
                    "turbine should form: " + turbine.getDisplay().message());
            FluidTankBlockEntity out = (FluidTankBlockEntity) helper.getBlockEntity(tank);
            helper.assertTrue(turbine.getSteamTank().getFluidAmount() > 0 || turbine.getCurrentUse() > 0,
                    "the pump should feed the turbine; supply holds "
                            + (out == null ? -1 : out.getTankInventory().getFluidAmount()));
        });
    }

    private static void runBetweenTanks(GameTestHelper helper, TurbineTier tier, Fluid working) {
        TurbineStructure s = TurbineTestBuilder.build(helper, tier, CONTROLLER, 3, 3, 5);
        // The supply tank touches the top opening and the drain touches the bottom opening; no
        // pipes or pumps are placed between them.
        BlockPos supply = s.at(1, s.hu + 1, 0);
        BlockPos drain = s.at(1, -s.hu - 1, 0);
        helper.setBlock(supply, createTank());
        helper.setBlock(drain, createTank());

        AbstractTurbineControllerBlockEntity turbine =
                (AbstractTurbineControllerBlockEntity) helper.getBlockEntity(CONTROLLER);

        helper.runAfterDelay(2L, () -> {
            FluidTankBlockEntity tank = (FluidTankBlockEntity) helper.getBlockEntity(supply);
            helper.assertTrue(tank != null, "supply tank missing");
            int filled = tank.getTankInventory().fill(new FluidStack(working, 8000), IFluidHandler.FluidAction.EXECUTE);
            helper.assertTrue(filled > 0, "the supply tank should take the working fluid");
        });

        helper.succeedWhen(() -> {
            helper.assertTrue(turbine.getStructure().isPresent(),
                    "turbine should form: " + turbine.getDisplay().message());
            FluidTankBlockEntity out = (FluidTankBlockEntity) helper.getBlockEntity(drain);
            helper.assertTrue(out != null, "drain tank missing");
            // The drain's stack is read before the asserts, so it can be checked for water and
            // used in the failure message.
            FluidStack condensate = out.getTankInventory().getFluid();
            // Use or stored condensate shows the turbine took fluid in, whether or not it has
            // passed any on yet.
            helper.assertTrue(turbine.getCurrentUse() > 0 || turbine.getCondensateTank().getFluidAmount() > 0,
                    "the turbine should take working fluid; steam tank " + turbine.getSteamTank().getFluidAmount());
            helper.assertTrue(condensate.getFluid() == Fluids.WATER && condensate.getAmount() > 0,
                    "condensate should reach the tank below, got " + condensate.getAmount()
                            + " of " + condensate.getFluid() + " (controller holds "
                            + turbine.getCondensateTank().getFluidAmount() + ")");
        });
    }
}
