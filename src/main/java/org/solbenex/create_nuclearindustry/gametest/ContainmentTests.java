/*
 * Game tests that build containment rooms with ContainmentTestBuilder and check the
 * ContainmentMonitorBlockEntity placed at its MONITOR position, including its seal, shape,
 * pressure and the readings it exposes. Sealing is not immediate, so most checks sit in
 * succeedWhen, which re-runs the assertions every tick until they all pass or the test times out.
 * The tests that change the room mid-test use onEachTick together with a one-element boolean array
 * as a latch. The latch waits for the first sealed tick and then acts exactly once, and the final
 * assertions check it so that a room that never sealed cannot pass. The last test reads the same
 * pressure through a reactor formed inside a larger room.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.controlroom.LinkedTarget;
import org.solbenex.create_nuclearindustry.controlroom.MonitorReading;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.display.ReactorReadout;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.ContainmentMonitorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.ContainmentShape;

/**
 * The containment, end to end: sealing it, what holds it together and what undoes that, and a reactor
 * reading off its pressure.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class ContainmentTests {

    /**
     * A closed concrete room seals, and the monitor measures its volume, rating, wall area and pressure.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void aSealedConcreteRoomForms(GameTestHelper helper) {
        // The 100-block volume and 130-face wall area asserted below are the measurements of the
        // room concreteRoom builds, so resizing that room changes both expected numbers.
        ContainmentTestBuilder.concreteRoom(helper);
        helper.succeedWhen(() -> {
            ContainmentMonitorBlockEntity monitor = ContainmentTestBuilder.monitor(helper, ContainmentTestBuilder.MONITOR);
            helper.assertTrue(monitor != null, "the monitor has its block entity");
            helper.assertTrue(monitor.sealed(), "a closed concrete room is sealed");
            ContainmentShape shape = monitor.getShape();
            // The null check keeps the failure message readable while the shape is still missing,
            // before the room has been surveyed.
            helper.assertTrue(shape != null && shape.volume() == 100,
                    "it measures the air inside, " + (shape == null ? 0 : shape.volume()));
            helper.assertTrue(shape.weakestRating() == 6.0D, "concrete holds 6 bar, got " + shape.weakestRating());
            helper.assertTrue(shape.wallArea() == 130,
                    "every inner face of the walls counts, " + shape.wallArea());
            // 1.01325 bar is standard atmospheric pressure; a freshly sealed room starts there,
            // compared within 0.001 to allow for floating-point error.
            helper.assertTrue(Math.abs(monitor.getPressure() - 1.01325) < 0.001,
                    "at the outside pressure");
            // The monitor is sampled as a Plant target the way a control-room monitor would; index
            // 2 of the flags and index 5 of the values are where this test expects the sealed flag
            // and the volume.
            MonitorReading reading = MonitorReading.sample(new LinkedTarget.Plant(monitor));
            helper.assertTrue(reading.kind() == TargetKind.CONTAINMENT && reading.flag(2),
                    "control room monitors read it as a sealed containment");
            helper.assertTrue(reading.value(5) == 100.0F, "with its volume");
            // At ambient pressure there is no overpressure, so the comparator output must be 0.
            helper.assertTrue(monitor.comparatorSignal() == 0, "no overpressure, no comparator signal");
        });
    }

    /**
     * A hole in the wall unseals it and leaves the monitor no longer surveying.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void aHoleUnsealsIt(GameTestHelper helper) {
        ContainmentTestBuilder.concreteRoom(helper);
        BlockPos wall = new BlockPos(2, 3, 5);
        // Lambdas may capture only effectively final locals, so a one-element array serves as the
        // mutable latch.
        boolean[] opened = new boolean[1];
        helper.onEachTick(() -> {
            ContainmentMonitorBlockEntity monitor = ContainmentTestBuilder.monitor(helper, ContainmentTestBuilder.MONITOR);
            // The hole is cut only after the room has sealed once; otherwise the unsealed state
            // checked below could simply be the room before its first survey.
            if (!opened[0] && monitor != null && monitor.sealed()) {
                opened[0] = true;
                helper.setBlock(wall, Blocks.AIR);
            }
        });
        helper.succeedWhen(() -> {
            ContainmentMonitorBlockEntity monitor = ContainmentTestBuilder.monitor(helper, ContainmentTestBuilder.MONITOR);
            // Requiring the latch stops succeedWhen from passing on an early tick before the room
            // ever sealed.
            helper.assertTrue(opened[0], "the room sealed first");
            helper.assertTrue(monitor != null && !monitor.sealed() && !monitor.isSurveying(),
                    "a hole in the wall unseals it");
        });
    }

    /**
     * A door in the wall counts as an opening.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void aDoorwayIsAnOpening(GameTestHelper helper) {
        ContainmentTestBuilder.concreteRoom(helper);
        // The door replaces a wall block of the room, leaving an opening in the wall.
        helper.setBlock(new BlockPos(8, 2, 5), Blocks.OAK_DOOR);
        // This is a single check after 30 ticks rather than succeedWhen, because "not sealed" also
        // holds before any survey and polling could pass on the first tick.
        helper.runAfterDelay(30L, () -> {
            ContainmentMonitorBlockEntity monitor = ContainmentTestBuilder.monitor(helper, ContainmentTestBuilder.MONITOR);
            helper.assertTrue(monitor != null && !monitor.sealed(), "gas gets past a door");
            helper.succeed();
        });
    }

    /** A penetration is the wall itself — sealed, as strong as the concrete — and it carries a fluid. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void aPenetrationIsWallAndCarriesFluid(GameTestHelper helper) {
        ContainmentTestBuilder.concreteRoom(helper);
        BlockPos sleeve = new BlockPos(2, 3, 5);
        // With the AXIS property set to X, the sleeve runs through the wall, so its open ends face
        // west and east.
        helper.setBlock(sleeve, PwrRegistry.CONTAINMENT_PENETRATION.get().defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, Direction.Axis.X));
        helper.succeedWhen(() -> {
            ContainmentMonitorBlockEntity monitor = ContainmentTestBuilder.monitor(helper, ContainmentTestBuilder.MONITOR);
            helper.assertTrue(monitor != null && monitor.sealed(), "the room with a penetration is still sealed");
            helper.assertTrue(monitor.getShape().weakestRating() == 6.0D, "and as strong as concrete");

            BlockPos at = helper.absolutePos(sleeve);
            // The capability is queried per face: the west end is outside the room, the east end
            // inside, and north lies along the wall.
            IFluidHandler outside = helper.getLevel().getCapability(Capabilities.FluidHandler.BLOCK, at, Direction.WEST);
            IFluidHandler inside = helper.getLevel().getCapability(Capabilities.FluidHandler.BLOCK, at, Direction.EAST);
            IFluidHandler side = helper.getLevel().getCapability(Capabilities.FluidHandler.BLOCK, at, Direction.NORTH);
            helper.assertTrue(outside != null && inside != null, "both ends take pipes");
            helper.assertTrue(side == null, "the sides along the wall do not");

            // Fill on one side, drain on the other: it is a sleeve, not a bucket.
            int filled = outside.fill(new FluidStack(Fluids.WATER, 600), IFluidHandler.FluidAction.EXECUTE);
            // All 600 mB must be accepted at the outer end for the flow-through check below to
            // account for every unit.
            helper.assertTrue(filled == 600, "the outer end takes fluid, took " + filled);
            // SIMULATE only probes the outer end without draining it; an empty result shows the
            // fluid did not stay at the end where it went in.
            helper.assertTrue(outside.drain(600, IFluidHandler.FluidAction.SIMULATE).isEmpty(),
                    "and does not give it back");
            // Asking for 1000 mB while only 600 entered shows the drain returns exactly what
            // passed through, not the amount requested.
            FluidStack through = inside.drain(1000, IFluidHandler.FluidAction.EXECUTE);
            helper.assertTrue(through.getAmount() == 600 && through.getFluid() == Fluids.WATER,
                    "it comes out of the inner end");
        });
    }

    /**
     * Glass in the wall rates 1.05 bar against concrete's 6, so under pressure it bursts first.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void theWeakestWallBurstsFirst(GameTestHelper helper) {
        ContainmentTestBuilder.concreteRoom(helper);
        // The window at (8,3,5) replaces one concrete block, with concrete still beside it at
        // (8,3,4).
        BlockPos window = new BlockPos(8, 3, 5);
        helper.setBlock(window, Blocks.GLASS);

        boolean[] pressurized = new boolean[1];
        helper.onEachTick(() -> {
            ContainmentMonitorBlockEntity monitor = ContainmentTestBuilder.monitor(helper, ContainmentTestBuilder.MONITOR);
            if (!pressurized[0] && monitor != null && monitor.sealed()) {
                // Once glass is part of the wall, the room's weakest rating must drop from
                // concrete's 6.0 to the glass's 1.05 bar.
                helper.assertTrue(Math.abs(monitor.getShape().weakestRating() - 1.05) < 1.0e-6,
                        "the window is the weak point, " + monitor.getShape().weakestRating());
                // The latch is set before steam is added, so the room is pressurized on one tick
                // only and not again on every later tick.
                pressurized[0] = true;
                // Half the room's air again, as steam at room temperature: past the glass's rating.
                monitor.addSteam(ContainmentTestBuilder.airMoles(monitor) * 0.5D, 293.15);
            }
        });
        helper.succeedWhen(() -> {
            ContainmentMonitorBlockEntity monitor = ContainmentTestBuilder.monitor(helper, ContainmentTestBuilder.MONITOR);
            helper.assertTrue(pressurized[0], "the room sealed and was pressurized");
            // Only the glass bursts; the concrete beside it stays.
            helper.assertBlockNotPresent(Blocks.GLASS, window);
            // Checking the neighbouring concrete shows that only the block rated below the
            // pressure is removed, not the wall around it.
            helper.assertBlockPresent(PwrRegistry.CONTAINMENT_CONCRETE.get(), new BlockPos(8, 3, 4));
            helper.assertTrue(monitor != null && !monitor.sealed(), "the burst room is open");
        });
    }

    /**
     * A reactor inside a sealed room reports the room's pressure.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 300)
    public static void aReactorInsideReportsItsContainment(GameTestHelper helper) {
        // A bigger room, to fit the reactor.
        ContainmentTestBuilder.room(helper, new BlockPos(0, 0, 0), new BlockPos(12, 12, 12),
                PwrRegistry.CONTAINMENT_CONCRETE.get());
        // The reactor is built from (4,1,4), inside the 0..12 concrete shell, so it sits within
        // the sealed volume.
        BlockPos origin = new BlockPos(4, 1, 4);
        FissionTestBuilder.build(helper, origin, true);
        // The monitor at (1,1,1) is inside the same room, giving the reactor a containment to
        // report.
        helper.setBlock(new BlockPos(1, 1, 1), PwrRegistry.CONTAINMENT_MONITOR.get());

        // The block entity is looked up once, before polling; isFormed is then retried each tick
        // inside succeedWhen.
        ReactorBlockEntity reactor = (ReactorBlockEntity) helper.getBlockEntity(FissionTestBuilder.controllerAt(origin));
        helper.succeedWhen(() -> {
            helper.assertTrue(reactor.isFormed(), "the reactor forms inside");
            // The tolerance here is 0.01, looser than the 0.001 used for the monitor's own
            // reading.
            float pressure = reactor.plantReadings().containmentPressure();
            helper.assertTrue(Math.abs(pressure - 1.01325) < 0.01,
                    "it reports the containment's pressure, got " + pressure);
            // Display Links receive the pressure as text; 1.01325 shown with two decimals gives
            // "1.01 bar".
            helper.assertTrue(ReactorReadout.CONTAINMENT_PRESSURE.read(reactor).getString().equals("1.01 bar"),
                    "Display Links read it, got " + ReactorReadout.CONTAINMENT_PRESSURE.read(reactor).getString());
            // Monitors linked to the reactor read the containment pressure too.
            MonitorReading reading = MonitorReading.sample(new LinkedTarget.Reactor(reactor));
            // Index 21 of a reactor sample is where this test expects the containment pressure;
            // any value above 1.0 shows it reached the linked monitor.
            helper.assertTrue(reading.value(21) > 1.0F, "and monitors linked to the reactor");
        });
    }
}
