/*
 * Game tests for the antimatter vial, a Penning trap's vial port, a vial whose battery runs flat,
 * the antimatter conduit and the absence of contamination after an annihilation. Each scene is
 * built through AntimatterTestBuilder: fedTrap sets a north-facing trap with a creative generator
 * one block below it, and listen registers a single event listener that appends every antimatter
 * detonation to a shared static list. blastsNear counts the entries in that list that lie within a
 * distance of this test's own absolute position, so a test only sees blasts near its own spot.
 * Tests that put antimatter into a trap set its store back to zero before succeeding.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.accelerator.physics.AnnihilationBlastModel;
import org.solbenex.create_nuclearindustry.accelerator.physics.VialBattery;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterAnnihilation;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterConfig;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterRegistry;
import org.solbenex.create_nuclearindustry.antimatter.conduit.AntimatterConduitBlockEntity;
import org.solbenex.create_nuclearindustry.antimatter.conduit.ConduitNetwork;
import org.solbenex.create_nuclearindustry.antimatter.trap.PenningTrapBlockEntity;
import org.solbenex.create_nuclearindustry.antimatter.trap.VialPortMode;
import org.solbenex.create_nuclearindustry.antimatter.vial.AntimatterVialItem;
import org.solbenex.create_nuclearindustry.radiation.FalloutData;
import org.solbenex.create_nuclearindustry.radiation.contamination.Contamination;
import org.solbenex.create_nuclearindustry.radiation.contamination.ContaminationData;

/**
 * Vials, ports and conduits.
 *
 * <p>The conduit moves nothing until it has energy of its own; powered, it
 * levels the traps it joins without losing anything on the way.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class AntimatterTransportTests {

    /**
     * The arena middle (6, 2, 6); fedTrap puts the trap's generator at (6, 1, 6).
     */
    private static final BlockPos TRAP = AntimatterTestBuilder.MIDDLE;

    // -- The vial -------------------------------------------------------------

    @GameTest(template = "gametest/empty_13x16x13")
    public static void emptyVialsStackAndLoadedOnesDoNot(GameTestHelper helper) {
        AntimatterVialItem item = AntimatterRegistry.ANTIMATTER_VIAL.get();
        ItemStack empty = new ItemStack(item);
        // An empty vial is an ordinary stackable item with a maximum stack size of 16.
        helper.assertTrue(empty.getMaxStackSize() == 16, "empty vials stack to 16");
        helper.assertFalse(AntimatterVialItem.loaded(empty), "and are harmless");

        // filled(2.0) yields a vial holding 2 ng with its battery at the configured full tick
        // count, as the next two checks require.
        ItemStack loaded = item.filled(2.0);
        helper.assertTrue(loaded.getMaxStackSize() == 1, "a loaded vial does not stack");
        helper.assertTrue(AntimatterVialItem.antimatter(loaded) == 2.0, "it holds its charge");
        helper.assertTrue(AntimatterVialItem.charge(loaded) == AntimatterConfig.vial().batteryTicks(),
                "with a full battery");

        // An oversized request is clamped to the configured capacity; the message assumes that
        // capacity is 4 ng.
        helper.assertTrue(AntimatterVialItem.antimatter(item.filled(100.0))
                        == AntimatterConfig.vial().capacity(),
                "never more than 4 ng");

        // Setting both antimatter and charge to zero must leave exactly the components of a fresh
        // stack, or isSameItemSameComponents fails and the vial would not stack with new ones.
        AntimatterVialItem.set(loaded, 0.0, 0);
        helper.assertTrue(ItemStack.isSameItemSameComponents(loaded, empty)
                        && loaded.getMaxStackSize() == 16,
                "emptied, it stacks with new vials again");
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void aTrapsPortFillsAndRechargesAVialThenTakesItBack(GameTestHelper helper) {
        // The generator sits directly under the trap, so the trap is powered without any cable.
        AntimatterTestBuilder.fedTrap(helper, TRAP);
        VialBattery.Params vial = AntimatterConfig.vial();

        // The five-tick delay gives the generator time to power the trap before the trap is read
        // and filled.
        helper.runAfterDelay(5L, () -> {
            PenningTrapBlockEntity trap = AntimatterTestBuilder.trap(helper, TRAP);
            helper.assertTrue(trap != null && trap.powered(), "a fed trap");
            trap.fill(10.0);

            ItemStack low = AntimatterRegistry.ANTIMATTER_VIAL.get()
                    .filled(1.0);
            // A 1 ng vial whose battery holds only 40 ticks, well below full, so the port has to
            // both top it up and recharge it.
            AntimatterVialItem.set(low, 1.0, 40);
            // With simulate false, an empty remainder means the port accepted the whole stack.
            helper.assertTrue(trap.port().insertItem(0, low, false).isEmpty(),
                    "a vial with a nearly flat battery goes into the port");
            // Simulate true tests extraction without moving the vial; an empty result means the
            // port refuses to hand out a vial that is not yet full.
            helper.assertTrue(trap.port().extractItem(0, 1, true).isEmpty(),
                    "automation cannot take it back half full");
        });

        // succeedWhen reruns this block every tick until every assertion passes or the 200-tick
        // timeout is reached.
        helper.succeedWhen(() -> {
            PenningTrapBlockEntity trap = AntimatterTestBuilder.trap(helper, TRAP);
            helper.assertTrue(trap != null, "the trap should be there");
            ItemStack inPort = trap.vial();
            helper.assertTrue(Math.abs(AntimatterVialItem.antimatter(inPort) - vial.capacity()) < 1e-6,
                    "waiting for the vial to fill: " + AntimatterVialItem.antimatter(inPort));
            helper.assertTrue(AntimatterVialItem.charge(inPort) == vial.batteryTicks(),
                    "its battery recharged: " + AntimatterVialItem.charge(inPort));
            // The trap held 10 ng and the vial 1 ng; topping the vial up to 4 ng takes 3 ng,
            // leaving 10 - 3 = 7 in the trap.
            helper.assertTrue(Math.abs(trap.stored() - 7.0) < 1e-6,
                    "the trap gave what the vial took: " + trap.stored());

            // This extraction is real, not simulated, and must now succeed because the vial is
            // full.
            ItemStack out = trap.port().extractItem(0, 1, false);
            helper.assertTrue(AntimatterVialItem.loaded(out) && trap.vial().isEmpty(),
                    "full, automation may take it out");
            // The trap's store is set back to zero before the test succeeds.
            trap.setStored(0.0);
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void aTrapsPortEmptiesAVialIntoTheTrap(GameTestHelper helper) {
        AntimatterTestBuilder.fedTrap(helper, TRAP);

        helper.runAfterDelay(5L, () -> {
            PenningTrapBlockEntity trap = AntimatterTestBuilder.trap(helper, TRAP);
            helper.assertTrue(trap != null && trap.powered(), "a fed trap");
            // In drain mode the port empties a loaded vial into the trap.
            trap.setMode(VialPortMode.DRAIN);
            // The trap starts at 0 ng, so once drained it should hold exactly the vial's 3 ng.
            helper.assertTrue(trap.port().insertItem(0,
                            AntimatterRegistry.ANTIMATTER_VIAL.get().filled(3.0),
                            false).isEmpty(),
                    "a loaded vial goes into the port");
        });

        helper.succeedWhen(() -> {
            PenningTrapBlockEntity trap = AntimatterTestBuilder.trap(helper, TRAP);
            helper.assertTrue(trap != null, "the trap should be there");
            helper.assertTrue(Math.abs(trap.stored() - 3.0) < 1e-6,
                    "waiting for the vial to empty: " + trap.stored());
            helper.assertFalse(AntimatterVialItem.loaded(trap.vial()), "the vial is empty");

            // The drained vial must leave the port with a stack size of 16, the size of a plain
            // empty vial.
            ItemStack out = trap.port().extractItem(0, 1, false);
            helper.assertTrue(out.is(AntimatterRegistry.ANTIMATTER_VIAL.get())
                            && out.getMaxStackSize() == 16,
                    "and comes out as a plain empty vial");
            trap.setStored(0.0);
        });
    }

    // -- The battery running out ----------------------------------------------

    @GameTest(template = "gametest/empty_13x16x13", batch = "antimatter_blasts", timeoutTicks = 80)
    public static void aLoadedVialOnTheGroundAnnihilatesWhenItsBatteryRunsOut(
            GameTestHelper helper) {
        // The listener must be registered before the vial is dropped, or its detonation would not
        // be recorded.
        AntimatterTestBuilder.listen();
        ItemStack stack = AntimatterRegistry.ANTIMATTER_VIAL.get()
                .filled(1.0);
        // Only 20 ticks of battery, so the vial should go off well inside the 80-tick timeout.
        AntimatterVialItem.set(stack, 1.0, 20);

        // There is no trap in this test; TRAP only supplies the spot where the vial is dropped.
        Vec3 at = Vec3.atBottomCenterOf(helper.absolutePos(TRAP));
        ItemEntity dropped = new ItemEntity(helper.getLevel(), at.x, at.y, at.z, stack);
        // With no starting motion the vial stays put, so its blast falls within the 2.5-block
        // reach checked below.
        dropped.setDeltaMovement(Vec3.ZERO);
        helper.getLevel().addFreshEntity(dropped);

        // Lying on the ground, the vial's battery runs down tick by tick.
        helper.runAfterDelay(10L, () -> {
            helper.assertTrue(dropped.isAlive(), "the vial lies there");
            int charge = AntimatterVialItem.charge(dropped.getItem());
            // After 10 of its 20 ticks the charge should be about 10; the upper bound of 12 allows
            // a couple of ticks of slack.
            helper.assertTrue(charge > 0 && charge <= 12, "its battery running down: " + charge);
        });
        helper.succeedWhen(() -> {
            helper.assertFalse(dropped.isAlive(), "waiting for the battery to go flat");
            // Exactly one antimatter detonation within 2.5 blocks of the drop spot; the separate
            // batch name keeps this blast test in its own group.
            helper.assertTrue(AntimatterTestBuilder.blastsNear(helper, TRAP, 2.5) == 1,
                    "the vial annihilated where it lay");
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 60)
    public static void anEmptyVialOnTheGroundIsSafe(GameTestHelper helper) {
        AntimatterTestBuilder.listen();
        Vec3 at = Vec3.atBottomCenterOf(helper.absolutePos(TRAP));
        ItemEntity dropped = new ItemEntity(helper.getLevel(), at.x, at.y, at.z,
                new ItemStack(AntimatterRegistry.ANTIMATTER_VIAL.get()));
        dropped.setDeltaMovement(Vec3.ZERO);
        helper.getLevel().addFreshEntity(dropped);

        // Forty ticks is twice the 20-tick battery of the loaded vial above, long enough for a
        // loaded vial to have gone off.
        helper.runAfterDelay(40L, () -> {
            helper.assertTrue(dropped.isAlive(), "an empty vial just lies there");
            helper.assertTrue(AntimatterTestBuilder.blastsNear(helper, TRAP, 2.5) == 0,
                    "no blast");
            helper.succeed();
        });
    }

    // -- The conduit ----------------------------------------------------------

    private static final BlockPos FROM = new BlockPos(3, 2, 6);
    /**
     * The traps sit at x = 3 and x = 7; their generators at y = 1 touch neither the traps'
     * neighbours on the conduit nor the conduit itself.
     */
    private static final BlockPos TO = new BlockPos(7, 2, 6);
    /**
     * Directly above the middle conduit segment at (5, 2, 6), so a generator here powers the
     * conduit only.
     */
    private static final BlockPos CONDUIT_FEED = new BlockPos(5, 3, 6);

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void theConduitMovesNothingUnpoweredAndSharesTheChargeOncePowered(
            GameTestHelper helper) {
        AntimatterTestBuilder.fedTrap(helper, FROM);
        AntimatterTestBuilder.fedTrap(helper, TO);
        // Places conduit at x = 4, 5 and 6, the three segments between the two traps.
        for (int x = FROM.getX() + 1; x < TO.getX(); x++) {
            helper.setBlock(new BlockPos(x, 2, 6), AntimatterRegistry.ANTIMATTER_CONDUIT.get());
        }

        helper.runAfterDelay(5L, () -> {
            PenningTrapBlockEntity from = AntimatterTestBuilder.trap(helper, FROM);
            helper.assertTrue(from != null && from.powered(), "a fed trap at one end");
            // Only the trap at FROM is charged, so any antimatter at TO must have come through the
            // conduit.
            from.fill(10.0);
        });

        // Unpowered first: three segments joined into one network, holding two
        // traps, and nothing moves.
        helper.runAfterDelay(30L, () -> {
            PenningTrapBlockEntity from = AntimatterTestBuilder.trap(helper, FROM);
            PenningTrapBlockEntity to = AntimatterTestBuilder.trap(helper, TO);
            // Reads the middle segment; all three segments should report the same network.
            AntimatterConduitBlockEntity conduit =
                    AcceleratorTestBuilder.entity(helper, new BlockPos(5, 2, 6),
                            AntimatterConduitBlockEntity.class);
            helper.assertTrue(from != null && to != null && conduit != null,
                    "the traps and the conduit should be there");

            ConduitNetwork network = conduit.network();
            helper.assertTrue(network != null && network.size() == 3,
                    "three segments: " + (network == null ? 0 : network.size()));
            // The two holders are the traps at either end of the conduit run.
            helper.assertTrue(network.holderPositions().size() == 2,
                    "joining the two traps");
            helper.assertFalse(network.powered(), "with no energy");
            helper.assertTrue(from.stored() == 10.0 && to.stored() == 0.0,
                    "it moves nothing: " + from.stored() + " / " + to.stored());

            // The conduit's own generator is placed only after the unpowered state has been
            // checked at tick 30.
            AntimatterTestBuilder.generator(helper, CONDUIT_FEED);
        });

        // Powered: the traps level out and the total stays the same.
        helper.succeedWhen(() -> {
            // Keeps the powered checks from being judged before the generator has been placed at
            // tick 30.
            helper.assertTrue(helper.getTick() > 31L, "waiting for the conduit's energy");
            PenningTrapBlockEntity from = AntimatterTestBuilder.trap(helper, FROM);
            PenningTrapBlockEntity to = AntimatterTestBuilder.trap(helper, TO);
            AntimatterConduitBlockEntity conduit =
                    AcceleratorTestBuilder.entity(helper, new BlockPos(5, 2, 6),
                            AntimatterConduitBlockEntity.class);
            helper.assertTrue(from != null && to != null && conduit != null,
                    "the traps and the conduit should be there");
            helper.assertTrue(conduit.powered(), "powered, the conduit runs");
            // The total must stay 10 ng within 1e-6, so the transfer neither creates nor loses
            // antimatter.
            helper.assertTrue(Math.abs(from.stored() + to.stored() - 10.0) < 1e-6,
                    "nothing is lost on the way: "
                            + (from.stored() + to.stored()));
            // Levelled means each trap holds about 5 ng, within 0.01 of the other.
            helper.assertTrue(Math.abs(from.stored() - to.stored()) < 0.01,
                    "the traps even out: " + from.stored() + " / " + to.stored());

            // Both traps are set back to zero before the test succeeds.
            from.setStored(0.0);
            to.setStored(0.0);
        });
    }

    // -- The contamination promise --------------------------------------------

    /**
     * An annihilation leaves no fallout source, no fallout event and no
     * contamination in the chunks around it.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = "contamination_antimatter", timeoutTicks = 40)
    public static void anAnnihilationLeavesNoContamination(GameTestHelper helper) {
        AntimatterTestBuilder.listen();
        ServerLevel level = helper.getLevel();
        BlockPos centre = helper.absolutePos(TRAP);
        ChunkPos origin = new ChunkPos(centre);
        FalloutData fallout = FalloutData.get(level);
        ContaminationData data = ContaminationData.get(level);
        // The counts are taken before the blast so that any source or event the annihilation added
        // would show up as a difference.
        int sources = fallout.sources().size();
        int events = data.events().size();

        // The finally block runs the clean-up even when an assertion throws.
        try {
            ContaminationTests.loadAround(level, origin, 2);
            ContaminationTests.clean(helper, 2);

            // A real blast, not a fizzle, so nothing below is vacuous.
            double ng = 2.0;
            // Checks against the configured blast model that 2 ng explodes, so the absence of
            // contamination below is meaningful.
            helper.assertTrue(AnnihilationBlastModel.explodes(AntimatterConfig.blast(), ng),
                    "2 ng is a real blast");
            // The blast is centred on the middle of the TRAP block, which is the point blastsNear
            // measures from.
            AntimatterAnnihilation.explode(level, centre.getCenter(), ng);

            // Exactly one antimatter detonation recorded within 1 block, which also shows the
            // event fired with the ANTIMATTER style.
            helper.assertTrue(AntimatterTestBuilder.blastsNear(helper, TRAP, 1.0) == 1,
                    "the annihilation went off as an antimatter detonation");

            helper.assertTrue(fallout.sources().size() == sources,
                    "it leaves no hot spot");
            helper.assertTrue(data.events().size() == events,
                    "no fallout event");
            // Checks the 3x3 block of chunks around the blast's chunk, each of which must read
            // exactly 0.0.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    helper.assertTrue(Contamination.get(level, new ChunkPos(origin.x + dx, origin.z + dz)) == 0.0F,
                            "and no contamination in the chunks around it");
                }
            }
        } finally {
            ContaminationTests.clean(helper, 2);
        }
        // succeed is called only after the clean-up in the finally block has run.
        helper.succeed();
    }
}
