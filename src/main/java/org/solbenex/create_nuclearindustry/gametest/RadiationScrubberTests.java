/*
 * Game tests for the radiation scrubber block entity. Each test puts a creative motor at a chosen
 * speed under a scrubber, seeds chunk contamination around it, and calls scrub() directly. It then
 * checks both the amount returned and the chunk values left behind. withScrubber owns the setup,
 * the delay, the cleanup and the success call; home, set and get address chunks as offsets from
 * the chunk that holds the scrubber. Expected amounts come from the static Config fields, so they
 * follow whatever values those hold, and one test changes a Config value only for its own
 * duration.
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.radiation.scrubber.RadiationScrubberBlockEntity;

/**
 * The Radiation Scrubber: takes contamination out of the world and turns it
 * into waste, at the rate its rotation allows.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class RadiationScrubberTests {

    /** A creative motor at the given speed under the scrubber, then the check on the scrubber. */
    private static void withScrubber(GameTestHelper helper, int rpm,
                                     java.util.function.Consumer<RadiationScrubberBlockEntity> action) {
        // Test-relative position of the scrubber; the motor goes in the block directly below it,
        // so rotation reaches the scrubber from beneath.
        BlockPos scrubber = new BlockPos(6, 2, 6);
        net.minecraft.world.level.block.Block motor = BuiltInRegistries.BLOCK.get(
                ResourceLocation.fromNamespaceAndPath("create", "creative_motor"));
        // The motor is placed first and facing up, so its block entity already exists when the
        // next lines cast it and set its speed.
        helper.setBlock(scrubber.below(), motor.defaultBlockState()
                .setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.FACING,
                        net.minecraft.core.Direction.UP));
        CreativeMotorBlockEntity m = (CreativeMotorBlockEntity) helper.getBlockEntity(scrubber.below());
        // Tests pass 256, 128 and 0 here to check full, half and no scrubbing.
        m.generatedSpeed.setValue(rpm);

        helper.setBlock(scrubber, AllNuclearBlocks.RADIATION_SCRUBBER.get().defaultBlockState());
        // The check runs 10 ticks after placement rather than in the setup tick, well inside each
        // test's 100-tick timeout.
        helper.runAfterDelay(10, () -> {
            try {
                action.accept((RadiationScrubberBlockEntity) helper.getBlockEntity(scrubber));
            } finally {
                // Cleanup sits in finally so it runs even when an assertion in the action throws;
                // succeed is reached only if the action finished without throwing.
                ContaminationTests.clean(helper, 1);
            }
            helper.succeed();
        });
    }

    /**
     * Chunk that contains the scrubber's absolute position. In set and get, dx and dz count
     * chunks, not blocks, so dx = 1 means the neighbouring chunk along x.
     */
    private static net.minecraft.world.level.ChunkPos home(GameTestHelper helper) {
        BlockPos a = helper.absolutePos(new BlockPos(6, 2, 6));
        return new net.minecraft.world.level.ChunkPos(a);
    }

    private static void set(GameTestHelper helper, int dx, int dz, float value) {
        org.solbenex.create_nuclearindustry.radiation.contamination.Contamination.set(
                helper.getLevel().getChunk(home(helper).x + dx, home(helper).z + dz), value);
    }

    private static float get(GameTestHelper helper, int dx, int dz) {
        return org.solbenex.create_nuclearindustry.radiation.contamination.Contamination.get(helper.getLevel(),
                new net.minecraft.world.level.ChunkPos(home(helper).x + dx, home(helper).z + dz));
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = "contamination_scrubberAtFullSpeed", timeoutTicks = 100)
    public static void scrubberAtFullSpeed(GameTestHelper helper) {
        withScrubber(helper, 256, scrubber -> {
            set(helper, 0, 0, 1.0f);
            float removed = scrubber.scrub();
            // Starting from 1.0, one full-speed pass must remove exactly Config.scrubberRate and
            // leave 1 - rate in the chunk, within 1e-5 for float rounding.
            helper.assertTrue(Math.abs(removed - (float) Config.scrubberRate) < 1e-5,
                    "256 RPM should take the full rate, took " + removed);
            helper.assertTrue(Math.abs(get(helper, 0, 0) - (1.0f - (float) Config.scrubberRate)) < 1e-5,
                    "the chunk should be cleaner");
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = "contamination_scrubberAtHalfSpeed", timeoutTicks = 100)
    public static void scrubberAtHalfSpeed(GameTestHelper helper) {
        withScrubber(helper, 128, scrubber -> {
            set(helper, 0, 0, 1.0f);
            float removed = scrubber.scrub();
            // Half of 256 RPM must remove half the rate, so removal is expected to scale linearly
            // with speed.
            helper.assertTrue(Math.abs(removed - (float) Config.scrubberRate / 2.0f) < 1e-5,
                    "128 RPM should take half, took " + removed);
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = "contamination_stoppedScrubberDoesNothing", timeoutTicks = 100)
    public static void stoppedScrubberDoesNothing(GameTestHelper helper) {
        // A motor at zero speed: the scrubber is idle and must not touch the world.
        withScrubber(helper, 0, scrubber -> {
            set(helper, 0, 0, 1.0f);
            // These are exact float comparisons: with zero speed the call must return exactly 0,
            // and the stored 1.0 must not change at all.
            helper.assertTrue(scrubber.scrub() == 0.0f, "without rotation nothing is absorbed");
            helper.assertTrue(get(helper, 0, 0) == 1.0f, "the chunk should stay as it was");
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = "contamination_mostContaminatedFirst", timeoutTicks = 100)
    public static void mostContaminatedFirst(GameTestHelper helper) {
        withScrubber(helper, 256, scrubber -> {
            // Two chunks, one worse than the other: the worse one is eaten first.
            set(helper, 0, 0, 0.5f); // its own chunk: cleaner, waits its turn
            set(helper, 1, 0, 5.0f); // worse, next chunk over
            // The returned amount is ignored here; what matters is which chunk lost contamination.
            scrubber.scrub();
            // Exact equality shows that this pass did not touch the scrubber's own chunk at all,
            // even though it holds contamination.
            helper.assertTrue(get(helper, 0, 0) == 0.5f, "its own, cleaner chunk should wait");
            helper.assertTrue(get(helper, 1, 0) < 5.0f, "the worse neighbour should go first");
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = "contamination_absorbedBecomesWaste", timeoutTicks = 100)
    public static void absorbedBecomesWasteUntilFull(GameTestHelper helper) {
        withScrubber(helper, 256, scrubber -> {
            set(helper, 0, 0, 10.0f);

            // One waste per rate's worth absorbed, so each pass makes one waste.
            double per = Config.scrubberWastePer;
            // Config fields are static and shared across tests, so the old value saved above is
            // put back in the finally below. With wastePer equal to the rate, each full-speed pass
            // on a chunk holding 10.0 yields exactly one waste.
            Config.scrubberWastePer = Config.scrubberRate;
            try {
                scrubber.scrub();
                scrubber.scrub();
                // Two passes at one waste each leave 2 in output slot 0.
                helper.assertTrue(scrubber.getOutput().getStackInSlot(0).getCount() == 2,
                        "each rate's worth should be one waste");
                helper.assertTrue(scrubber.radiationStrength() > 0, "waste inside should irradiate");

                // An automation hopper can take it out...
                helper.assertTrue(scrubber.getAutomationHandler().extractItem(0, 1, false).getCount() == 1,
                        "a hopper should take the waste");

                // ...but once it is full, nothing more is absorbed.
                scrubber.getOutput().setStackInSlot(0, new net.minecraft.world.item.ItemStack(
                        org.solbenex.create_nuclearindustry.AllNuclearItems.RADIOACTIVE_WASTE.get(), 64));
                float before = get(helper, 0, 0);
                // Because && short-circuits, scrub() runs only once isFull() is true, so the zero
                // result is checked on a scrubber that is already full; filling slot 0 to 64 just
                // above is what makes it full.
                helper.assertTrue(scrubber.isFull() && scrubber.scrub() == 0.0f,
                        "a full scrubber should stop");
                // before was read after the slot was filled, so this compares the chunk across the
                // single blocked scrub call.
                helper.assertTrue(get(helper, 0, 0) == before, "and leave the ground alone");
            } finally {
                Config.scrubberWastePer = per;
            }
        });
    }
}
