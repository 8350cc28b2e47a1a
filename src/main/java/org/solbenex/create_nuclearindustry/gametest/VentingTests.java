/*
 * Game tests for the filtered vent in a sealed concrete containment room. With a redstone block
 * beside it the vent must open, bleed pressure and leave a small fallout event nearby. Unpowered,
 * it must keep the room sealed and its activity inside. Both tests build the room through
 * ContainmentTestBuilder and share pressurizeWhenSealed, which injects steam and activity once the
 * monitor first reports the room sealed.
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.radiation.contamination.ContaminationData;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.ContainmentMonitorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.FilteredVentBlock;

@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class VentingTests {

    private static final BlockPos VENT = new BlockPos(8, 3, 5);
    private static final double STEAM_K = 400.0;
    /**
     * The shut-vent test requires more than 45 of these 50 to remain, a loss under 10 percent.
     */
    private static final double ACTIVITY = 50.0;
    /**
     * Returns a two-slot array filled by a per-tick callback: slot 0 becomes 1.0 on the first
     * sealed tick, blocking further injections, and slot 1 holds the pressure right after adding
     * 1.2 times the room's air moles of steam plus the activity. A zero in slot 0 means the room
     * never sealed.
     */
    private static double[] pressurizeWhenSealed(GameTestHelper helper) {
        double[] state = new double[2];
        helper.onEachTick(() -> {
            ContainmentMonitorBlockEntity monitor =
                    ContainmentTestBuilder.monitor(helper, ContainmentTestBuilder.MONITOR);
            if (state[0] == 0.0 && monitor != null && monitor.sealed()) {
                state[0] = 1.0;
                monitor.addSteam(ContainmentTestBuilder.airMoles(monitor) * 1.2, STEAM_K);
                monitor.addActivity(ACTIVITY);
                state[1] = monitor.getPressure();
            }
        });
        return state;
    }
    /**
     * A vent opened by redstone bleeds the room's pressure, and what escapes is recorded as
     * fallout at the vent.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = "contamination_venting", timeoutTicks = 400)
    public static void anOpenVentBleedsPressureThroughItsFilters(GameTestHelper helper) {
        // The fallout list is level-wide, so its size is taken before anything is built and
        // compared later.
        int events = ContainmentTestBuilder.falloutEvents(helper);
        ContainmentTestBuilder.concreteRoom(helper);
        helper.setBlock(VENT, PwrRegistry.FILTERED_VENT.get());
        helper.setBlock(VENT.east(), Blocks.REDSTONE_BLOCK);

        double[] state = pressurizeWhenSealed(helper);

        // These checks are retried each tick until all pass or the 400-tick timeout ends the test.
        helper.succeedWhen(() -> {
            ContainmentMonitorBlockEntity monitor =
                    ContainmentTestBuilder.monitor(helper, ContainmentTestBuilder.MONITOR);
            // The null check fails here before monitor is dereferenced below.
            helper.assertTrue(state[0] == 1.0 && monitor != null, "the room was pressurized");

            helper.assertBlockProperty(VENT, FilteredVentBlock.OPEN, true);
            helper.assertTrue(monitor.getShape().vents().size() == 1 && monitor.getOpenVents() == 1,
                    "the vent is open");
            // Pressure must end more than 0.5 below the value recorded straight after injection.
            helper.assertTrue(monitor.getPressure() < state[1] - 0.5,
                    "it bleeds the pressure: " + state[1] + " -> " + monitor.getPressure());

            List<ContaminationData.FalloutEvent> added =
                    ContaminationData.get(helper.getLevel()).events();
            helper.assertTrue(added.size() > events, "what passed the filters fell out");
            // The newest event is taken as the vent's and must lie within one block of it in x and
            // z.
            ContaminationData.FalloutEvent fallout = added.get(added.size() - 1);
            BlockPos vent = helper.absolutePos(VENT);
            helper.assertTrue(Math.abs(fallout.x() - vent.getX()) <= 1
                            && Math.abs(fallout.z() - vent.getZ()) <= 1,
                    "at the vent");
            helper.assertTrue(fallout.radius() <= 16 && fallout.intensity() < 0.5F,
                    "only a trace, close by: radius " + fallout.radius()
                            + ", " + fallout.intensity() + " rad/s");
            ContainmentTestBuilder.cleanFallout(helper, events, 1);
        });
    }

    /**
     * Without redstone the vent is part of the wall: the room stays sealed and the activity stays in.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 300)
    public static void aShutVentHolds(GameTestHelper helper) {
        ContainmentTestBuilder.concreteRoom(helper);
        helper.setBlock(VENT, PwrRegistry.FILTERED_VENT.get());

        double[] state = pressurizeWhenSealed(helper);

        // Checked once after 120 ticks rather than polled, so the room must have sealed and been
        // pressurized by then.
        helper.runAfterDelay(120, () -> {
            ContainmentMonitorBlockEntity monitor =
                    ContainmentTestBuilder.monitor(helper, ContainmentTestBuilder.MONITOR);
            helper.assertTrue(state[0] == 1.0 && monitor != null, "the room was pressurized");
            helper.assertTrue(monitor.sealed() && monitor.getShape().vents().size() == 1,
                    "a shut vent is part of the wall");
            helper.assertTrue(monitor.getOpenVents() == 0, "and stays shut without redstone");
            helper.assertTrue(monitor.getModel().activity() > 45.0,
                    "the activity stays inside, " + monitor.getModel().activity());
            helper.succeed();
        });
    }
}
