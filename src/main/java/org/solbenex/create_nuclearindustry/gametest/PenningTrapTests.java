package org.solbenex.create_nuclearindustry.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.accelerator.physics.PenningTrapModel;
import org.solbenex.create_nuclearindustry.accelerator.physics.TrapState;
import org.solbenex.create_nuclearindustry.accelerator.physics.TrapTier;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterAnnihilation;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterConfig;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterHolder;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterHolders;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterRegistry;
import org.solbenex.create_nuclearindustry.antimatter.trap.LargePenningTrapBlock;
import org.solbenex.create_nuclearindustry.antimatter.trap.MediumPenningTrapBlock;
import org.solbenex.create_nuclearindustry.antimatter.trap.PenningTrapBlockEntity;
import org.solbenex.create_nuclearindustry.antimatter.trap.VialPortMode;
import org.solbenex.create_nuclearindustry.controlroom.MonitorReading;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;
import org.solbenex.create_nuclearindustry.energy.CreativeRfGeneratorBlockEntity;

/**
 * End-to-end tests of {@link PenningTrapBlockEntity}: feeding a trap and watching it hold what went in, saving and
 * loading it, its energy port, placing and breaking the multi-block tiers, and the annihilation that follows when
 * antimatter sits in a trap whose field is down.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class PenningTrapTests {

    /** The batch for the tests that set off annihilations. */
    public static final String BLASTS = "antimatter_blasts";

    /** Where the trap stands, clear of everything else on the floor. */
    private static final BlockPos TRAP = AntimatterTestBuilder.MIDDLE;

    /** How close to the trap a blast has to be to count as its own. */
    private static final double NEAR = 2.5D;

    /**
     * Breaks a block as a player would, dropping its items.
     */
    private static void breakByHand(GameTestHelper helper, BlockPos pos) {
        helper.getLevel().destroyBlock(helper.absolutePos(pos), true);
    }

    /**
     * The whole point of a trap: fed by its generator, it holds its charge indefinitely, and shows it.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void aFedTrapHoldsItsChargeWithoutLoss(GameTestHelper helper) {
        AntimatterTestBuilder.fedTrap(helper, TRAP);

        helper.runAfterDelay(5, () -> {
            PenningTrapBlockEntity trap = AntimatterTestBuilder.trap(helper, TRAP);

            helper.assertTrue(trap != null, "the trap should be there");
            helper.assertTrue(trap.powered() && trap.state() == TrapState.STABLE,
                    "the generator raises its field: " + trap.state());
            helper.assertTrue(trap.fill(10) == 10, "it takes 10 ng");
        });

        helper.runAfterDelay(105, () -> {
            PenningTrapBlockEntity trap = AntimatterTestBuilder.trap(helper, TRAP);

            helper.assertTrue(trap != null, "the trap should still be there");
            // Nothing has touched the trap since the 10 ng went in: a standing charge does not leak away.
            helper.assertTrue(trap.stored() == 10,
                    "and hold every nanogram after 100 ticks: " + trap.stored());
            helper.assertTrue(trap.state() == TrapState.STABLE && trap.fieldStrength() == 1.0F,
                    "stable at full field: " + trap.state());
            helper.assertTrue(trap.buffer().getEnergyStored() == trap.buffer().getMaxEnergyStored(),
                    "with its buffer kept full");

            // A comparator reads the fill.
            BlockPos abs = helper.absolutePos(TRAP);
            BlockState state = helper.getLevel().getBlockState(abs);
            int signal = state.getAnalogOutputSignal(helper.getLevel(), abs);
            helper.assertTrue(signal == PenningTrapModel.comparator(trap.params(), 10) && signal > 0,
                    "a comparator reads its fill: " + signal);

            MonitorReading reading = trap.plantSample();

            helper.assertTrue(reading.kind() == TargetKind.ANTIMATTER_TRAP
                            && reading.values()[0] == 10
                            && reading.values()[5] == TrapState.STABLE.ordinal(),
                    "the control room reads it");
            helper.assertTrue(trap.ticksToAnnihilation() == Integer.MAX_VALUE,
                    "fed, it never runs out");

            // Emptying the trap before success keeps this charge out of later tests: a trap broken
            // or unloaded while it still holds antimatter can be made to annihilate.
            trap.setStored(0);
            helper.succeed();
        });
    }

    /**
     * A trap restored from its saved data comes back with its charge, field, buffer and port.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 40)
    public static void aSavedTrapComesBackWithItsChargeFieldAndPort(GameTestHelper helper) {
        BlockPos copy = TRAP.east(2);

        // The live trap is fed, so its field is up when it is saved; the copy is not.
        AntimatterTestBuilder.fedTrap(helper, TRAP);
        AntimatterTestBuilder.smallTrap(helper, copy);

        helper.runAfterDelay(5, () -> {
            PenningTrapBlockEntity trap = AntimatterTestBuilder.trap(helper, TRAP);
            PenningTrapBlockEntity loaded = AntimatterTestBuilder.trap(helper, copy);

            helper.assertTrue(trap != null && loaded != null && trap.powered(), "a fed trap and an unfed one");

            trap.fill(5);
            trap.setMode(VialPortMode.DRAIN);
            trap.port().insertItem(0, new ItemStack(AntimatterRegistry.ANTIMATTER_VIAL.get()), false);

            // The saved tag goes straight into a second trap rather than a reloaded world, so only
            // the block entity's own save and load path is checked, in one tick.
            CompoundTag saved = trap.saveWithoutMetadata(helper.getLevel().registryAccess());
            // The copy was placed unfed, so any field it shows afterwards came from the tag, not
            // from a generator.
            loaded.loadWithComponents(saved, helper.getLevel().registryAccess());

            helper.assertTrue(loaded.stored() == 5, "the charge comes back: " + loaded.stored());
            helper.assertTrue(loaded.powered() && loaded.state() == TrapState.STABLE,
                    "with its field up, not as a dead trap");
            helper.assertTrue(loaded.buffer().getEnergyStored() == trap.buffer().getEnergyStored(),
                    "and its buffer");

            // Its port comes back too: the mode and the vial sitting in it.
            helper.assertTrue(loaded.mode() == VialPortMode.DRAIN
                            && loaded.vial().is(AntimatterRegistry.ANTIMATTER_VIAL.get()),
                    "and its port");

            // So the antimatter that goes in on its first tick meets a full field and is held.
            helper.assertTrue(loaded.insert(1, false) == 1
                            && AntimatterAnnihilation.pending(helper.getLevel()) == 0,
                    "so antimatter put in on its first tick is held");

            // Both traps are emptied so that clearing the test area afterwards does not set off
            // blasts in this non-blast batch.
            trap.setStored(0);
            loaded.setStored(0);
            helper.succeed();
        });
    }

    /**
     * A trap takes energy in and never lets it out.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void trapsTakeEnergyButNeverGiveIt(GameTestHelper helper) {
        AntimatterTestBuilder.smallTrap(helper, TRAP);

        IEnergyStorage energy = helper.getLevel().getCapability(Capabilities.EnergyStorage.BLOCK,
                helper.absolutePos(TRAP), Direction.EAST);

        helper.assertTrue(energy != null, "a trap takes Forge Energy");
        helper.assertTrue(energy.canReceive() && !energy.canExtract(), "in, never out");

        // The buffer is sized to 200 ticks of the trap's rated demand.
        int capacity = PenningTrapModel.bufferCapacity(AntimatterConfig.trap(TrapTier.SMALL));
        helper.assertTrue(energy.getMaxEnergyStored() == capacity,
                "its buffer holds 200 ticks of its rated demand: " + capacity);
        helper.assertTrue(energy.extractEnergy(100, false) == 0, "nothing can be pulled out");
        helper.succeed();
    }

    /**
     * Antimatter put into an unpowered trap is accepted, only to be annihilated.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BLASTS, timeoutTicks = 60)
    public static void antimatterPutIntoAnUnpoweredTrapAnnihilates(GameTestHelper helper) {
        // An unfed trap: its field is down, and antimatter alone does not raise it.
        AntimatterTestBuilder.smallTrap(helper, TRAP);

        helper.runAfterDelay(3, () -> {
            PenningTrapBlockEntity trap = AntimatterTestBuilder.trap(helper, TRAP);

            helper.assertTrue(trap != null, "the trap should be there");
            helper.assertTrue(!trap.powered() && trap.state() == TrapState.OFFLINE,
                    "without energy its field is down: " + trap.state());

            // It takes the antimatter, and owes an annihilation for it.
            helper.assertTrue(trap.insert(1, true) == 1, "it would take the antimatter");
            helper.assertTrue(trap.insert(1, false) == 1, "and does");
            helper.assertTrue(AntimatterAnnihilation.pending(helper.getLevel()) > 0,
                    "but only to annihilate it");
        });

        helper.succeedWhen(() -> {
            // The insert runs at tick 3, so waiting past tick 4 gives the pending annihilation at
            // least a tick to be carried out before the trap's absence is checked.
            helper.assertTrue(helper.getTick() > 4, "waiting for the blast");
            // The trap is gone: the annihilation consumed the block it was aimed at.
            helper.assertFalse(helper.getBlockState(TRAP).is(AntimatterRegistry.SMALL_PENNING_TRAP.get()),
                    "the trap is gone");
            // Exactly one blast near the trap: the 1 ng went off once, not once per tick while it
            // waited.
            helper.assertTrue(AntimatterTestBuilder.blastsNear(helper, TRAP,
                            PenningTrapTests.NEAR) == 1,
                    "in one annihilation");
        });
    }

    /**
     * A loaded trap whose energy fails is not ruined at once: it quenches first, and only when the quench runs out
     * does it annihilate.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BLASTS, timeoutTicks = 200)
    public static void aLoadedTrapThatLosesItsEnergyQuenchesThenAnnihilates(GameTestHelper helper) {
        AntimatterTestBuilder.fedTrap(helper, TRAP);
        int quenchTicks = AntimatterConfig.trap(TrapTier.SMALL).quenchTicks();

        // Single-element arrays let the tick lambdas below record values; a captured local would
        // have to be effectively final.
        int[] quenchedAt = {-1};
        int[] goneAt = {-1};
        // The lowest countdown seen appears only in the failure message, to show how far the
        // quench got if the blast never comes.
        int[] lowestCountdown = {Integer.MAX_VALUE};

        // Charge the trap once its field is up, then take the energy away.
        helper.runAfterDelay(5, () -> {
            PenningTrapBlockEntity trap = AntimatterTestBuilder.trap(helper, TRAP);
            helper.assertTrue(trap != null && trap.powered(), "a fed trap");
            // Charging at tick 5, before the energy is cut at tick 10, makes sure the trap holds
            // something when it quenches; an empty trap has nothing to annihilate.
            trap.fill(1);
        });
        helper.runAfterDelay(10, () -> {
            PenningTrapBlockEntity trap = AntimatterTestBuilder.trap(helper, TRAP);
            CreativeRfGeneratorBlockEntity generator =
                    AntimatterTestBuilder.generatorAt(helper, TRAP.below());

            helper.assertTrue(trap != null && generator != null, "the trap and its generator should be there");
            // Both the generator's rate and the buffer are zeroed; zeroing only the buffer would
            // let the generator refill it on the next tick and the field would never drop.
            generator.setRate(0);
            trap.buffer().set(0);
        });

        helper.onEachTick(() -> {
            PenningTrapBlockEntity trap = AntimatterTestBuilder.trap(helper, TRAP);
            // The first tick seen in QUENCHING is kept. Later ticks only lower the countdown, so
            // quenchedAt marks where the quench began.
            if (trap != null && trap.state() == TrapState.QUENCHING) {
                if (quenchedAt[0] < 0) {
                    quenchedAt[0] = (int) helper.getTick();
                }
                lowestCountdown[0] = Math.min(lowestCountdown[0], trap.quenchTicksLeft());
            }
            // The block counts as gone only after a quench was seen, so a block missing for some
            // other reason earlier cannot count as the end of the quench.
            if (quenchedAt[0] >= 0 && goneAt[0] < 0
                    && !helper.getBlockState(TRAP).is(AntimatterRegistry.SMALL_PENNING_TRAP.get())) {
                goneAt[0] = (int) helper.getTick();
            }
        });

        helper.succeedWhen(() -> {
            helper.assertTrue(quenchedAt[0] > 0, "waiting for the quench");
            // The quench starts within a couple of ticks of the energy being cut.
            helper.assertTrue(quenchedAt[0] <= 12, "it quenches as soon as the energy is gone, at "
                    + quenchedAt[0]);
            helper.assertTrue(goneAt[0] > 0, "waiting for the annihilation; countdown at "
                    + lowestCountdown[0]);
            // The quench lasts about its configured length before the blast.
            int lasted = goneAt[0] - quenchedAt[0];
            // Three ticks either way absorb the gap between the countdown reaching zero, the blast
            // being carried out and this tick check seeing air. For example, with 100 configured
            // ticks, a span of 97 to 103 passes.
            helper.assertTrue(Math.abs(lasted - quenchTicks) <= 3,
                    "the quench lasts about " + quenchTicks + " ticks, lasted " + lasted);
            helper.assertTrue(AntimatterTestBuilder.blastsNear(helper, TRAP,
                            PenningTrapTests.NEAR) == 1,
                    "and ends in an annihilation");
        });
    }

    /**
     * Breaking a loaded trap annihilates it, and the blast sets off the loaded trap beside it.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BLASTS, timeoutTicks = 60)
    public static void breakingALoadedTrapSetsItsNeighbourOff(GameTestHelper helper) {
        BlockPos neighbour = TRAP.east();
        AntimatterTestBuilder.fedTrap(helper, TRAP);
        AntimatterTestBuilder.fedTrap(helper, neighbour);

        helper.runAfterDelay(5, () -> {
            PenningTrapBlockEntity first = AntimatterTestBuilder.trap(helper, TRAP);
            PenningTrapBlockEntity second = AntimatterTestBuilder.trap(helper, neighbour);
            helper.assertTrue(first != null && second != null && first.powered() && second.powered(),
                    "two fed traps");
            // The first trap is given the larger charge, presumably so its blast reaches the
            // neighbour; the second needs only enough to annihilate in turn.
            first.fill(8);
            second.fill(1);

            // helper.destroyBlock breaks the block without drops, unlike breakByHand; either way a
            // loaded trap has to annihilate as it goes.
            helper.destroyBlock(TRAP);

            helper.assertTrue(AntimatterAnnihilation.pending(helper.getLevel()) > 0,
                    "breaking a loaded trap annihilates it");
        });

        helper.succeedWhen(() -> {
            helper.assertTrue(helper.getTick() > 7, "waiting for the blasts");
            // The first blast breaks the neighbour, which goes off in turn.
            helper.assertFalse(helper.getBlockState(neighbour).is(AntimatterRegistry.SMALL_PENNING_TRAP.get()),
                    "the blast broke the loaded trap beside it");
            // The radius here is 3.0 rather than NEAR, so the neighbour's own blast one block east
            // is counted together with the first trap's.
            helper.assertTrue(AntimatterTestBuilder.blastsNear(helper, TRAP, 3.0) == 2,
                    "which went off in turn: " + AntimatterTestBuilder.blastsNear(helper, TRAP, 3.0));
        });
    }

    /**
     * Breaking an empty trap drops it and the vial in its port, with no blast.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 40)
    public static void breakingAnEmptyTrapDropsItAndItsVial(GameTestHelper helper) {
        AntimatterTestBuilder.smallTrap(helper, TRAP);

        helper.runAfterDelay(3, () -> {
            PenningTrapBlockEntity trap = AntimatterTestBuilder.trap(helper, TRAP);
            helper.assertTrue(trap != null, "the trap should be there");

            ItemStack left = trap.port().insertItem(0,
                    new ItemStack(AntimatterRegistry.ANTIMATTER_VIAL.get()), false);
            helper.assertTrue(left.isEmpty() && !trap.vial().isEmpty(), "an empty vial sits in its port");

            // The port holds an empty vial and the trap no antimatter, so breaking it must give
            // drops and no annihilation.
            breakByHand(helper, TRAP);

            // The trap held no charge: no annihilation.
            helper.assertTrue(AntimatterAnnihilation.pending(helper.getLevel()) == 0,
                    "an empty trap does not annihilate");
        });

        helper.runAfterDelay(6, () -> {
            // Drops scatter, so they are looked for within two blocks rather than at the exact
            // position.
            helper.assertItemEntityPresent(AntimatterRegistry.SMALL_PENNING_TRAP_ITEM.get(), TRAP, 2.0D);
            helper.assertItemEntityPresent(AntimatterRegistry.ANTIMATTER_VIAL.get(), TRAP, 2.0D);
            helper.assertTrue(AntimatterTestBuilder.blastsNear(helper, TRAP,
                            PenningTrapTests.NEAR) == 0,
                    "no blast");
            helper.succeed();
        });
    }

    /**
     * The medium trap is two blocks and one trap: placing it puts both halves down, a cable on the upper half
     * feeds the lower's buffer, and breaking either half clears both and drops one trap.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 40)
    public static void theMediumTrapIsPlacedAndBrokenAsOne(GameTestHelper helper) {
        BlockPos lower = TRAP;
        BlockPos upper = lower.above();

        // Both halves go down at once.
        AntimatterRegistry.PENNING_TRAP.get()
                .place(helper.getLevel(), helper.absolutePos(lower), Direction.NORTH);

        helper.assertTrue(helper.getBlockState(upper).is(AntimatterRegistry.PENNING_TRAP.get()),
                "both halves stand");
        helper.assertTrue(helper.getBlockState(upper).getValue(MediumPenningTrapBlock.HALF) == DoubleBlockHalf.UPPER,
                "the upper half on top");

        PenningTrapBlockEntity master = AntimatterTestBuilder.trap(helper, lower);

        helper.assertTrue(master != null && master.tier() == TrapTier.MEDIUM, "the lower half holds the trap");
        helper.assertTrue(helper.getLevel().getBlockEntity(helper.absolutePos(upper)) == null,
                "the upper half has no block entity of its own");
        helper.assertTrue(AntimatterHolders.at(helper.getLevel(), helper.absolutePos(upper)) == master,
                "it answers through the lower one");

        // A cable on the upper half feeds the lower half's buffer.
        IEnergyStorage energy = helper.getLevel().getCapability(
                Capabilities.EnergyStorage.BLOCK,
                helper.absolutePos(upper), Direction.UP);

        helper.assertTrue(energy == master.energy(), "a cable on the upper half feeds the trap");
        helper.assertTrue(master.capacity() == AntimatterConfig.trap(TrapTier.MEDIUM).capacity(),
                "256 ng of room");

        // Breaking the upper half takes the lower with it, and drops a medium trap.
        helper.runAfterDelay(2, () -> breakByHand(helper, upper));
        helper.runAfterDelay(5, () -> {
            helper.assertTrue(helper.getBlockState(lower).isAir() && helper.getBlockState(upper).isAir(),
                    "breaking one half takes both");
            // Exactly one item: breaking one half must clear the other without dropping a second
            // trap.
            helper.assertItemEntityCountIs(AntimatterRegistry.PENNING_TRAP_ITEM.get(), lower, 3.0, 1);
            helper.succeed();
        });
    }

    /**
     * The large trap fills a 2x2x3 footprint with its block entity at one corner; every part answers for it, and
     * breaking any part takes the whole trap.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 40)
    public static void theLargeTrapIsPlacedAndBrokenAsOne(GameTestHelper helper) {
        // The origin is where the block entity lives. partsFrom gives every block of the footprint
        // from it, including the origin itself.
        BlockPos origin = new BlockPos(5, 2, 5);

        AntimatterRegistry.LARGE_PENNING_TRAP.get()
                .place(helper.getLevel(), helper.absolutePos(origin));

        List<BlockPos> parts = LargePenningTrapBlock.partsFrom(origin);

        helper.assertTrue(parts.size() == 12, "two by two, three high");

        PenningTrapBlockEntity master = AntimatterTestBuilder.trap(helper, origin);

        helper.assertTrue(master != null && master.tier() == TrapTier.LARGE,
                "the bottom north-west block holds the trap");

        for (BlockPos part : parts) {
            helper.assertTrue(helper.getBlockState(part).is(AntimatterRegistry.LARGE_PENNING_TRAP.get()),
                    "every part stands: " + part);
            helper.assertTrue(AntimatterHolders.at(helper.getLevel(), helper.absolutePos(part)) == master,
                    "and answers through the master: " + part);
            // Every part but the origin must have no block entity of its own, so lookups through
            // AntimatterHolders are the only way the trap is reached from those parts.
            if (!part.equals(origin)) {
                helper.assertTrue(helper.getLevel().getBlockEntity(helper.absolutePos(part)) == null,
                        "only the master has a block entity");
            }
        }

        // A cable on any part feeds the master's buffer.
        IEnergyStorage energy = helper.getLevel().getCapability(
                Capabilities.EnergyStorage.BLOCK,
                helper.absolutePos(origin.offset(1, 2, 1)), Direction.EAST);

        helper.assertTrue(energy == master.energy(), "a cable on any part feeds the trap");
        helper.assertTrue(master.parts().size() == 12, "the master knows its parts");

        // Breaking one part takes the whole trap, and drops a single large trap.
        helper.runAfterDelay(2, () -> breakByHand(helper, origin.offset(1, 2, 1)));
        helper.runAfterDelay(5, () -> {
            for (BlockPos part : parts) {
                helper.assertTrue(helper.getBlockState(part).isAir(),
                        "breaking one part takes the whole trap: " + part);
            }
            // A five-block radius covers drops from anywhere in the 2x2x3 footprint.
            helper.assertItemEntityCountIs(AntimatterRegistry.LARGE_PENNING_TRAP_ITEM.get(), origin, 5.0, 1);
            helper.succeed();
        });
    }

    /**
     * The containment ponder's schematic holds three whole, powered traps of three tiers, with nothing held in the
     * conduit between them.
     */
    @GameTest(template = "gametest/antimatter_containment_ponder", timeoutTicks = 60)
    public static void theContainmentPonderSchematicHoldsWholeTraps(GameTestHelper helper) {
        BlockPos small = new BlockPos(1, 2, 3);
        BlockPos medium = new BlockPos(3, 2, 3);
        BlockPos large = new BlockPos(5, 2, 3);

        // Checked every tick until it holds, since the scene's generators need a few ticks to
        // raise all three fields.
        helper.succeedWhen(() -> {
            PenningTrapBlockEntity s = AntimatterTestBuilder.trap(helper, small);
            PenningTrapBlockEntity m = AntimatterTestBuilder.trap(helper, medium);
            PenningTrapBlockEntity l = AntimatterTestBuilder.trap(helper, large);

            helper.assertTrue(s != null && m != null && l != null, "the three traps of the scene stand");
            helper.assertTrue(s.tier() == TrapTier.SMALL && m.tier() == TrapTier.MEDIUM
                            && l.tier() == TrapTier.LARGE, "one of each size");

            // The medium trap's upper half answers for it.
            helper.assertTrue(AntimatterHolders.at(helper.getLevel(),
                    helper.absolutePos(medium.above())) == m, "the medium trap is whole");

            // Every part of the large trap answers for its master.
            for (BlockPos part : LargePenningTrapBlock.partsFrom(large)) {
                helper.assertTrue(AntimatterHolders.at(helper.getLevel(),
                        helper.absolutePos(part)) == l, "the large trap is whole: " + part);
            }

            // All three are kept powered by the scene's generators.
            helper.assertTrue(s.powered() && m.powered() && l.powered(),
                    "and the scene's generators keep them all powered");

            // The conduit between the traps holds nothing.
            AntimatterHolder none =
                    AntimatterHolders.at(helper.getLevel(), helper.absolutePos(new BlockPos(2, 2, 3)));
            helper.assertTrue(none == null, "the conduit between them holds nothing");
        });
    }
}
