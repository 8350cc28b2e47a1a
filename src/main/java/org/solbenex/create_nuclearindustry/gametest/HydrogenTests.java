package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;

/**
 * Hydrogen in containment: it burns above its flammability limit, and recombiners remove it below.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class HydrogenTests {

    /**
     * Injects hydrogen once, the first tick the room is sealed, and keeps the peak pressure from then on.
     * Index 0 is set to 1 once the hydrogen went in, index 1 holds the peak pressure.
     */
    private static double[] injectWhenSealed(GameTestHelper helper, double portionOfAir) {
        // The values live in an array because the tick lambda cannot reassign captured locals.
        double[] injected = {0, 0};
        helper.onEachTick(() -> {
            var monitor = ContainmentTestBuilder.monitor(helper, ContainmentTestBuilder.MONITOR);
            // Until the room is sealed the monitor has no enclosed air to measure, so injecting
            // earlier would be lost.
            if (monitor == null || !monitor.sealed()) return;
            if (injected[0] == 0) {
                injected[0] = 1;
                // The amount is a share of the room's air in moles; for example 0.09 adds 9% of
                // the air moles, at 293.15 K (20 °C).
                monitor.addHydrogen(ContainmentTestBuilder.airMoles(monitor) * portionOfAir, 293.15);
            }
            injected[1] = Math.max(injected[1], monitor.getPressure());
        });
        return injected;
    }

    /**
     * 9% is above the flammability limit: almost all of it burns, the pressure spikes, and the concrete
     * room holds.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void hydrogenAboveEightPercentIgnites(GameTestHelper helper) {
        ContainmentTestBuilder.concreteRoom(helper);
        double[] injected = injectWhenSealed(helper, 0.09);

        helper.succeedWhen(() -> {
            var monitor = ContainmentTestBuilder.monitor(helper, ContainmentTestBuilder.MONITOR);
            helper.assertTrue(injected[0] == 1 && monitor != null, "hydrogen went in");
            helper.assertTrue(monitor.getHydrogen() < 0.005,
                    "it burnt, " + monitor.getHydrogen() + " left");
            // A peak above 3 separates a burn from the roughly 1.09 that the added gas alone would
            // produce.
            helper.assertTrue(injected[1] > 3, "the burn spiked the pressure, peak " + injected[1]);
            helper.assertTrue(monitor.sealed(), "concrete holds a burn of that size");
        });
    }

    /**
     * 3.5% stays below the flammability limit; two recombiners remove it without a burn.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 400)
    public static void recombinersRemoveHydrogen(GameTestHelper helper) {
        ContainmentTestBuilder.concreteRoom(helper);
        // The recombiners sit inside the room, so the shape scan of the sealed room counts them.
        helper.setBlock(new BlockPos(3, 2, 3), PwrRegistry.RECOMBINER.get());
        helper.setBlock(new BlockPos(7, 2, 7), PwrRegistry.RECOMBINER.get());
        double[] injected = injectWhenSealed(helper, 0.035);

        helper.succeedWhen(() -> {
            var monitor = ContainmentTestBuilder.monitor(helper, ContainmentTestBuilder.MONITOR);
            helper.assertTrue(injected[0] == 1 && monitor != null, "hydrogen went in");
            helper.assertTrue(monitor.getShape().recombiners().size() == 2, "both recombiners count");
            helper.assertTrue(monitor.getHydrogen() < 0.01,
                    "they take it below 1%, " + monitor.getHydrogen());
            // The peak pressure shows no burn on the way down.
            helper.assertTrue(injected[1] < 1.3, "quietly, without a burn: peak " + injected[1]);
        });
    }

    /**
     * The control case: 3.5% with no recombiners stays in the room.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void withoutRecombinersItStays(GameTestHelper helper) {
        ContainmentTestBuilder.concreteRoom(helper);
        double[] injected = injectWhenSealed(helper, 0.035);

        // 120 ticks is long enough for hydrogen to be removed if anything were removing it, while
        // staying within the 200-tick timeout.
        helper.runAfterDelay(120, () -> {
            var monitor = ContainmentTestBuilder.monitor(helper, ContainmentTestBuilder.MONITOR);
            helper.assertTrue(injected[0] == 1 && monitor != null, "hydrogen went in");
            helper.assertTrue(monitor.getHydrogen() > 0.03,
                    "below the flammability limit and with nothing to remove it, it stays: "
                            + monitor.getHydrogen());
            helper.succeed();
        });
    }
}
