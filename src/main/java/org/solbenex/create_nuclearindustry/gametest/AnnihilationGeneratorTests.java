/*
 * Game tests that place an annihilation generator beside a fed Penning trap and check its three
 * modes, its standby burn, its vial port, what happens when its chamber has no field, and whether
 * its state survives a save. Each test builds its blocks first and then checks them at fixed ticks
 * through runAfterDelay, or retries checks through succeedWhen until they pass. Values measured in
 * one scheduled callback reach a later one through one-element arrays. The tests that are not
 * meant to blast clear the antimatter from the trap and the chamber before they finish.
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.content.kinetics.base.HorizontalKineticBlock;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.accelerator.AcceleratorConfig;
import org.solbenex.create_nuclearindustry.accelerator.physics.AnnihilationModel;
import org.solbenex.create_nuclearindustry.accelerator.physics.TrapState;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterAnnihilation;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterRegistry;
import org.solbenex.create_nuclearindustry.antimatter.generator.AnnihilationGeneratorBlock;
import org.solbenex.create_nuclearindustry.antimatter.generator.AnnihilationGeneratorBlockEntity;
import org.solbenex.create_nuclearindustry.antimatter.trap.PenningTrapBlockEntity;
import org.solbenex.create_nuclearindustry.antimatter.vial.AntimatterVialItem;
import org.solbenex.create_nuclearindustry.controlroom.MonitorReading;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;

/**
 * Behaviour tests of the annihilation generator: its three modes, its
 * holding field, and the rules that make it safe.
 *
 * <p>The rated figures are read from {@code AcceleratorConfig.generator()},
 * so the expectations follow the configured balance.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class AnnihilationGeneratorTests {

    /** The generator, in the middle of the test area. */
    private static final BlockPos GEN = AntimatterTestBuilder.MIDDLE;

    /** The trap that feeds it, one block west. */
    private static final BlockPos TRAP = GEN.west();

    /** The shaft it turns, one block east. */
    private static final BlockPos SHAFT = GEN.east();

    /**
     * The distance passed to AntimatterTestBuilder.blastsNear when counting annihilations around
     * the generator.
     */
    private static final double NEAR = 2.5;

    // --- helpers -------------------------------------------------------------

    /**
     * Places the generator facing east, sets its mode and primes its field.
     */
    private static AnnihilationGeneratorBlockEntity generator(
            final GameTestHelper helper, final AnnihilationModel.Mode mode) {
        // Called before the block is placed; the blast tests also call it before placing the
        // generator, so it runs ahead of anything the generator does.
        AntimatterTestBuilder.listen();
        // The generator faces east, toward SHAFT, which is the side where the rotation tests
        // expect the shaft to turn.
        helper.setBlock(GEN, AntimatterRegistry.ANNIHILATION_GENERATOR.get()
                .defaultBlockState().setValue(HorizontalKineticBlock.HORIZONTAL_FACING,
                        Direction.EAST));
        // at() can return null if the block entity is not there yet, so the setup below is skipped
        // and callers must check for null themselves.
        final AnnihilationGeneratorBlockEntity generator = at(helper);
        if (generator != null) {
            generator.setMode(mode);
            // Priming comes after the mode is set, so the chamber can hold antimatter from its
            // first tick. The cold-chamber tests place the block directly and skip this helper,
            // which leaves them with an unprimed, unpowered chamber.
            generator.primeField();
        }
        return generator;
    }

    /** The generator at {@link #GEN}, or null. */
    private static AnnihilationGeneratorBlockEntity at(final GameTestHelper helper) {
        // Looks up the block entity at the test-relative position and returns it only if it has
        // the given class.
        return AcceleratorTestBuilder.entity(helper, GEN,
                AnnihilationGeneratorBlockEntity.class);
    }

    /** Puts full throttle on it: a block of redstone above the generator. */
    private static void fullThrottle(final GameTestHelper helper) {
        // A redstone block gives signal strength 15; the rotation test expects the generator to
        // read this as a throttle of exactly 1.0.
        helper.setBlock(GEN.above(), Blocks.REDSTONE_BLOCK);
    }

    /** A Create shaft along X beside it, for it to turn. */
    private static void shaft(final GameTestHelper helper) {
        // The shaft is fetched from the block registry by its id in the create namespace, not
        // through a typed registry object.
        final Block shaft = BuiltInRegistries.BLOCK.get(
                ResourceLocation.fromNamespaceAndPath("create", "shaft"));
        // Axis X runs east to west, along the line from GEN to SHAFT, so the shaft connects to the
        // generator's east face.
        helper.setBlock(SHAFT, shaft.defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, Direction.Axis.X));
    }

    /** The antimatter in trap and chamber together. */
    private static double total(final PenningTrapBlockEntity trap,
            final AnnihilationGeneratorBlockEntity generator) {
        // Antimatter that moves from the trap into the chamber leaves this sum unchanged, so a
        // drop in it counts only what was actually burnt.
        return trap.stored() + generator.stored();
    }

    /** Empties the trap and the chamber so the test ends without antimatter. */
    private static void leaveEmpty(final PenningTrapBlockEntity trap,
            final AnnihilationGeneratorBlockEntity generator) {
        // Both arguments are checked for null because the callers' assertions may have found
        // either entity missing.
        if (trap != null) {
            trap.setStored(0.0);
        }
        if (generator != null) {
            generator.setStored(0.0);
        }
    }

    // --- the modes -----------------------------------------------------------

    /**
     * Rotation with full throttle: runs at the rated speed, offers the
     * rated capacity, burns at the rated rate.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 300)
    public static void inRotationItTurnsItsShaftAndBurnsAtTheRatedRate(
            final GameTestHelper helper) {
        // The fed trap comes with its own power supply beneath it; the electric test later removes
        // that supply.
        AntimatterTestBuilder.fedTrap(helper, TRAP);
        generator(helper, AnnihilationModel.Mode.ROTATION);
        fullThrottle(helper);
        shaft(helper);

        final AnnihilationModel.Params p = AcceleratorConfig.generator();
        // A one-element array, because the lambdas can only capture effectively final locals. It
        // carries the total measured at tick 60 into the check at tick 160.
        final double[] before = { Double.NaN };
        helper.runAfterDelay(5L, () -> {
            final PenningTrapBlockEntity trap = AntimatterTestBuilder.trap(helper, TRAP);
            helper.assertTrue(trap != null && trap.powered(),
                    "a fed trap beside the generator");
            // fill returns how much it accepted, so an exact 10.0 means the trap took the whole
            // charge.
            helper.assertTrue(trap.fill(10.0) == 10.0, "with 10 ng in it");
        });
        // By tick 60 the antimatter has reached the chamber and it must be burning; the total is
        // recorded here as the starting point for the burn measurement.
        helper.runAfterDelay(60L, () -> {
            final PenningTrapBlockEntity trap = AntimatterTestBuilder.trap(helper, TRAP);
            final AnnihilationGeneratorBlockEntity generator = at(helper);
            helper.assertTrue(trap != null && generator != null,
                    "the trap and the generator should be there");
            helper.assertTrue(generator.lit() && generator.burning(),
                    "the chamber is lit: " + generator.statusId());
            before[0] = total(trap, generator);
        });
        helper.runAfterDelay(160L, () -> {
            final PenningTrapBlockEntity trap = AntimatterTestBuilder.trap(helper, TRAP);
            final AnnihilationGeneratorBlockEntity generator = at(helper);
            helper.assertTrue(trap != null && generator != null,
                    "the trap and the generator should still be there");
            // One hundred burning ticks since the measurement, at the rated rate.
            final double burnt = before[0] - total(trap, generator);
            // Ticks 60 to 160 give 100 burning ticks. The tolerance is 2%: if ratedBurn were 0.001
            // ng per tick, the expected burn would be 0.1 ng, and anything from 0.098 to 0.102
            // would pass.
            final double expected = 100.0 * p.ratedBurn();
            helper.assertTrue(Math.abs(burnt - expected) <= expected * 0.02,
                    "100 ticks at full throttle burn " + expected + " ng, burnt " + burnt);

            helper.assertTrue(generator.throttle() == 1.0
                            && Math.abs(generator.outputFraction() - 1.0) < 1e-9,
                    "a redstone block is full throttle, fully delivered: "
                            + generator.outputFraction());
            // getGeneratedSpeed returns a float, so the rated speed is cast to float for an exact
            // comparison. The absolute value ignores the sign that comes with the direction of
            // rotation.
            helper.assertTrue(Math.abs(generator.getGeneratedSpeed()) == (float) p.ratedSpeed(),
                    "it turns at " + p.ratedSpeed() + " RPM: " + generator.getGeneratedSpeed());
            // Stress capacity is capacity per RPM times RPM; for example, 256 at 64 RPM gives
            // 16384 SU. The 1.0 allowance absorbs rounding in the stored value.
            final double su = p.ratedCapacity() * p.ratedSpeed();
            helper.assertTrue(Math.abs(generator.stressCapacity() - su) < 1.0,
                    "and offers " + su + " SU: " + generator.stressCapacity());
            helper.assertTrue(generator.feMade() == 0,
                    "rotation makes no Forge Energy: " + generator.feMade());

            // The shaft must share the generator's speed and must not be overstressed, which shows
            // that the offered capacity covers the load.
            final KineticBlockEntity shaft = AcceleratorTestBuilder.entity(helper,
                    SHAFT, KineticBlockEntity.class);
            helper.assertTrue(shaft != null
                            && Math.abs(shaft.getSpeed()) == (float) p.ratedSpeed()
                            && !shaft.isOverStressed(),
                    "the shaft beside it turns at the rated speed: "
                            + (shaft == null ? "no shaft" : shaft.getSpeed()));

            // The comparator and the control room both read the output.
            final BlockPos abs = helper.absolutePos(GEN);
            // At full output a comparator reads 15; the standby test expects 1 from the same
            // query.
            final int signal = helper.getLevel().getBlockState(abs)
                    .getAnalogOutputSignal(helper.getLevel(), abs);
            helper.assertTrue(signal == 15, "a comparator reads full output: " + signal);
            // The test expects slot 3 of the monitor values to hold 1.0 at full output, and slot 4
            // to hold the ordinal of the current mode.
            final MonitorReading reading = generator.plantSample();
            helper.assertTrue(reading.kind() == TargetKind.ANNIHILATION_GENERATOR
                            && reading.values()[3] == 1.0F
                            && reading.values()[4] == AnnihilationModel.Mode.ROTATION.ordinal(),
                    "the control room reads it");
            // The charge is cleared before succeed so that no antimatter is left in the trap or
            // the chamber when the test area is torn down.
            leaveEmpty(trap, generator);
            helper.succeed();
        });
    }

    /**
     * Electric mode makes the rated Forge Energy and, in a closed loop,
     * powers the trap that feeds it.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 600)
    public static void inElectricItPowersTheTrapThatFeedsIt(
            final GameTestHelper helper) {
        // The same layout as the rotation test, but with no shaft, because electric mode turns
        // nothing.
        AntimatterTestBuilder.fedTrap(helper, TRAP);
        generator(helper, AnnihilationModel.Mode.ELECTRIC);
        fullThrottle(helper);
        final AnnihilationModel.Params p = AcceleratorConfig.generator();

        helper.runAfterDelay(5L, () -> {
            final PenningTrapBlockEntity trap = AntimatterTestBuilder.trap(helper, TRAP);
            helper.assertTrue(trap != null && trap.powered(),
                    "a fed trap beside the generator");
            // Unlike the rotation test, this one does not check what fill returns.
            trap.fill(10.0);
        });
        // At tick 40 the generator must already be lit before the trap loses its supply; otherwise
        // the trap would drop its field with no replacement power.
        helper.runAfterDelay(40L, () -> {
            final AnnihilationGeneratorBlockEntity generator = at(helper);
            helper.assertTrue(generator != null && generator.lit(), "the generator is lit");
            // Remove the trap's own supply beneath it; from here the
            // generator powers it.
            helper.setBlock(TRAP.below(), Blocks.AIR);
        });
        helper.runAfterDelay(60L, () -> {
            final PenningTrapBlockEntity trap = AntimatterTestBuilder.trap(helper, TRAP);
            final AnnihilationGeneratorBlockEntity generator = at(helper);
            helper.assertTrue(trap != null && generator != null,
                    "the trap and the generator should be there");
            // Both the speed and the stress capacity must be exactly zero in electric mode, not
            // just small.
            helper.assertTrue(generator.getGeneratedSpeed() == 0
                            && generator.stressCapacity() == 0.0,
                    "electric turns no shaft");
            // Fractional FE per tick is floored to an integer; a rated 120.7 FE/t would be
            // expected as 120.
            helper.assertTrue(generator.feMade() == (int) Math.floor(p.ratedEnergy()),
                    "it makes " + p.ratedEnergy() + " FE/t: " + generator.feMade());
            // The energy capability is read on the north face, which is neither the facing side
            // nor the trap side. The assertion requires it to both extract and receive.
            final IEnergyStorage terminals = helper.getLevel().getCapability(
                    Capabilities.EnergyStorage.BLOCK, helper.absolutePos(GEN),
                    Direction.NORTH);
            helper.assertTrue(terminals != null && terminals.canExtract()
                            && terminals.canReceive(),
                    "cables can pull from it and feed it");
            // Drain the trap's buffer; the generator should refill it.
            trap.buffer().set(0);
        });
        // Two ticks after the trap's buffer is emptied at tick 60, it must be completely full
        // again, so the generator's output must refill it in that short time.
        helper.runAfterDelay(62L, () -> {
            final PenningTrapBlockEntity trap = AntimatterTestBuilder.trap(helper, TRAP);
            helper.assertTrue(trap != null && trap.buffer().getEnergyStored()
                            == trap.buffer().getMaxEnergyStored(),
                    "the generator's Forge Energy refills the trap's buffer at once: "
                            + (trap == null ? 0 : trap.buffer().getEnergyStored()));
        });
        // The trap has been running on the generator's power since tick 40; 360 ticks later, at 20
        // ticks per second, that is the 18 s in the message.
        helper.runAfterDelay(400L, () -> {
            final PenningTrapBlockEntity trap = AntimatterTestBuilder.trap(helper, TRAP);
            final AnnihilationGeneratorBlockEntity generator = at(helper);
            helper.assertTrue(trap != null && generator != null,
                    "the closed loop still stands after 18 s");
            // The trap must be stable with full field strength, which shows that the generator's
            // energy alone is holding it.
            helper.assertTrue(trap.state() == TrapState.STABLE
                            && trap.fieldStrength() == 1.0F,
                    "the trap is held: " + trap.state());
            helper.assertTrue(generator.lit()
                            && generator.chamberState() == TrapState.STABLE,
                    "and the generator still burns");
            helper.assertTrue(generator.fieldBuffer().getEnergyStored()
                            == generator.fieldBuffer().getMaxEnergyStored(),
                    "keeping its own field buffer full");
            // The trap started with 10 ng. Holding between 7 and 9 ng shows it has fed the chamber
            // steadily without running dry.
            helper.assertTrue(trap.stored() < 9.0 && trap.stored() > 7.0,
                    "burning the trap's antimatter: " + trap.stored());
            // The closed loop must not have lost containment anywhere near the generator.
            helper.assertTrue(AntimatterTestBuilder.blastsNear(helper, GEN, NEAR) == 0,
                    "with no annihilation");
            leaveEmpty(trap, generator);
            helper.succeed();
        });
    }

    /** Split drives the shaft and makes power at half of each rating. */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void splitGivesHalfAsRotationAndHalfAsEnergy(
            final GameTestHelper helper) {
        // The split test has no shaft block; it reads the generator's own speed and capacity.
        AntimatterTestBuilder.fedTrap(helper, TRAP);
        generator(helper, AnnihilationModel.Mode.SPLIT);
        fullThrottle(helper);
        final AnnihilationModel.Params p = AcceleratorConfig.generator();

        helper.runAfterDelay(5L, () -> {
            final PenningTrapBlockEntity trap = AntimatterTestBuilder.trap(helper, TRAP);
            helper.assertTrue(trap != null && trap.powered(),
                    "a fed trap beside the generator");
            trap.fill(10.0);
        });
        helper.runAfterDelay(60L, () -> {
            final PenningTrapBlockEntity trap = AntimatterTestBuilder.trap(helper, TRAP);
            final AnnihilationGeneratorBlockEntity generator = at(helper);
            helper.assertTrue(trap != null && generator != null && generator.lit(),
                    "a lit generator");
            // Split keeps the full rated speed; only the capacity and the energy are halved.
            helper.assertTrue(Math.abs(generator.getGeneratedSpeed())
                            == (float) p.ratedSpeed(),
                    "split turns the shaft at the rated speed");
            // Half the stress capacity: with capacity 256 at 64 RPM, that would be 0.5 × 256 × 64
            // = 8192 SU.
            final double su = 0.5 * p.ratedCapacity() * p.ratedSpeed();
            helper.assertTrue(Math.abs(generator.stressCapacity() - su) < 1.0,
                    "with half the capacity, " + su + " SU: " + generator.stressCapacity());
            // Half the rated energy, then floored; a rating of 101 FE/t gives 50.5, which is
            // expected as 50.
            final int fe = (int) Math.floor(0.5 * p.ratedEnergy());
            helper.assertTrue(generator.feMade() == fe,
                    "and half the energy, " + fe + " FE/t: " + generator.feMade());
            leaveEmpty(trap, generator);
            helper.succeed();
        });
    }

    // --- standby -------------------------------------------------------------

    /**
     * Without a redstone signal the chamber only burns the standby rate
     * that holds its field, and gives nothing.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 300)
    public static void withoutRedstoneOnlyTheStandbyBurnHoldsTheField(
            final GameTestHelper helper) {
        // There is no redstone block in this test, so the throttle is zero and the generator
        // should stay on its standby burn.
        AntimatterTestBuilder.fedTrap(helper, TRAP);
        generator(helper, AnnihilationModel.Mode.ROTATION);
        final AnnihilationModel.Params p = AcceleratorConfig.generator();
        // Holds the total measured at tick 60 for the check at tick 160, as in the rotation test.
        final double[] before = { Double.NaN };

        helper.runAfterDelay(5L, () -> {
            final PenningTrapBlockEntity trap = AntimatterTestBuilder.trap(helper, TRAP);
            helper.assertTrue(trap != null && trap.powered(),
                    "a fed trap beside the generator");
            trap.fill(10.0);
        });
        helper.runAfterDelay(60L, () -> {
            final PenningTrapBlockEntity trap = AntimatterTestBuilder.trap(helper, TRAP);
            final AnnihilationGeneratorBlockEntity generator = at(helper);
            helper.assertTrue(trap != null && generator != null,
                    "the trap and the generator should be there");
            // At tick 60 the chamber must be lit on standby; standby() and lit() are checked
            // together.
            helper.assertTrue(generator.lit() && generator.standby(),
                    "lit on the standby burn: " + generator.statusId());
            // Empty the field buffer: the standby burn has to hold the
            // chamber without Forge Energy.
            generator.fieldBuffer().set(0);
            before[0] = total(trap, generator);
        });
        helper.runAfterDelay(160L, () -> {
            final PenningTrapBlockEntity trap = AntimatterTestBuilder.trap(helper, TRAP);
            final AnnihilationGeneratorBlockEntity generator = at(helper);
            helper.assertTrue(trap != null && generator != null,
                    "the trap and the generator should still be there");

            final double burnt = before[0] - total(trap, generator);
            // The same 100-tick window and 2% tolerance as the rotation test, but at standbyBurn,
            // so this shows that a zero throttle burns only the holding rate.
            final double expected = 100.0 * p.standbyBurn();
            helper.assertTrue(Math.abs(burnt - expected) <= expected * 0.02,
                    "100 ticks of standby burn " + expected + " ng, burnt " + burnt);
            helper.assertTrue(generator.getGeneratedSpeed() == 0
                            && generator.feMade() == 0
                            && generator.outputFraction() == 0.0,
                    "and give nothing");
            helper.assertTrue(generator.chamberState() == TrapState.STABLE
                            && generator.lit(),
                    "the chamber holds without Forge Energy");
            // The status id string "standby" is what the goggles show.
            helper.assertTrue("standby".equals(generator.statusId()),
                    "goggles say standby: " + generator.statusId());

            final BlockPos abs = helper.absolutePos(GEN);
            final int signal = helper.getLevel().getBlockState(abs)
                    .getAnalogOutputSignal(helper.getLevel(), abs);
            // A comparator signal of 1 separates a lit chamber that gives nothing from one that is
            // off, and from full output at 15.
            helper.assertTrue(signal == 1,
                    "a comparator reads 1, burning but giving nothing: " + signal);
            leaveEmpty(trap, generator);
            helper.succeed();
        });
    }

    /**
     * A vial in the port is drained into the chamber and can be taken out
     * empty.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 300)
    public static void aVialInThePortIsDrainedIntoTheChamber(
            final GameTestHelper helper) {
        // The helper primes the field, but a primed chamber still needs the power source below to
        // hold what goes in, as the assertion at tick 3 requires.
        final AnnihilationGeneratorBlockEntity placed =
                generator(helper, AnnihilationModel.Mode.ROTATION);
        // A power source beneath it, so the cold chamber can hold what goes in.
        AntimatterTestBuilder.generator(helper, GEN.below());
        // Checks the value captured at placement; the tick-3 callback looks the entity up again.
        helper.assertTrue(placed != null, "the generator should be there");

        helper.runAfterDelay(3L, () -> {
            final AnnihilationGeneratorBlockEntity generator = at(helper);
            helper.assertTrue(generator != null && generator.powered(),
                    "a cold chamber with Forge Energy holds what goes in");
            // A vial item carrying 0.5 ng of antimatter.
            final ItemStack vial = AntimatterRegistry.ANTIMATTER_VIAL.get().filled(0.5);
            // insertItem returns whatever it could not take, so an empty stack means the port took
            // the whole vial.
            helper.assertTrue(generator.port().insertItem(0, vial, false).isEmpty(),
                    "a loaded vial goes into the port");
            // A simulated extraction returns empty while the vial is still loaded, so automation
            // cannot pull a full vial back out.
            helper.assertTrue(generator.port().extractItem(0, 1, true).isEmpty(),
                    "automation cannot take it back loaded");
            // A simulated insert of a second vial returns its whole stack of one, so the occupied
            // port takes nothing more.
            helper.assertTrue(generator.port().insertItem(0,
                            new ItemStack(AntimatterRegistry.ANTIMATTER_VIAL.get()), true)
                            .getCount() == 1,
                    "and the port takes one vial at a time");
        });
        // succeedWhen reruns this block each tick until no assertion fails, so the first assertion
        // acts as a wait for the vial to empty.
        helper.succeedWhen(() -> {
            final AnnihilationGeneratorBlockEntity generator = at(helper);
            helper.assertTrue(generator != null, "the generator should be there");
            helper.assertFalse(AntimatterVialItem.loaded(generator.vial()),
                    "waiting for the vial to empty: "
                            + AntimatterVialItem.antimatter(generator.vial()));
            // The chamber must hold just under 0.5 ng: the whole charge moved in, minus what the
            // standby burn has eaten since.
            helper.assertTrue(generator.lit()
                            && generator.stored() > 0.49 && generator.stored() <= 0.5,
                    "its charge is in the chamber, burning on standby: "
                            + generator.stored());
            // A real extraction, not simulated, once the vial is empty.
            final ItemStack out = generator.port().extractItem(0, 1, false);
            helper.assertTrue(out.is(AntimatterRegistry.ANTIMATTER_VIAL.get())
                            && !AntimatterVialItem.loaded(out),
                    "the empty vial can be taken out");
            // pending counts annihilations the level still has queued; it must be zero, because
            // the chamber held the charge.
            helper.assertTrue(AntimatterAnnihilation.pending(helper.getLevel()) == 0,
                    "nothing annihilated");
            // The chamber is emptied inside the success check, so the charge is gone before the
            // test completes.
            generator.setStored(0.0);
        });
    }

    // --- without a field -----------------------------------------------------

    /**
     * A cold, unpowered chamber holds nothing: antimatter put into it
     * annihilates.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = "antimatter_blasts", timeoutTicks = 60)
    public static void antimatterPutIntoAColdUnpoweredChamberAnnihilates(
            final GameTestHelper helper) {
        // The block is placed directly, without the generator() helper, so the chamber is neither
        // primed nor powered.
        AntimatterTestBuilder.listen();
        helper.setBlock(GEN, AntimatterRegistry.ANNIHILATION_GENERATOR.get()
                .defaultBlockState().setValue(HorizontalKineticBlock.HORIZONTAL_FACING,
                        Direction.EAST));

        helper.runAfterDelay(3L, () -> {
            final AnnihilationGeneratorBlockEntity generator = at(helper);
            helper.assertTrue(generator != null, "the generator should be there");
            // Both checks confirm that no field exists before the antimatter goes in.
            helper.assertTrue(!generator.powered() && !generator.lit(),
                    "a cold chamber without Forge Energy has no field");
            // insert returns the amount accepted; the whole 0.5 ng is accepted even though nothing
            // can hold it.
            helper.assertTrue(generator.insert(0.5, false) == 0.5,
                    "it takes the antimatter");
            // The accepted antimatter goes straight into the level's queue of pending
            // annihilations.
            helper.assertTrue(AntimatterAnnihilation.pending(helper.getLevel()) > 0,
                    "but only to annihilate it");
        });
        helper.succeedWhen(() -> {
            // The tick check keeps the success test from passing before the insertion at tick 3
            // has run.
            helper.assertTrue(helper.getTick() > 4L, "waiting for the blast");
            helper.assertFalse(helper.getBlockState(GEN)
                            .is(AntimatterRegistry.ANNIHILATION_GENERATOR.get()),
                    "the generator is gone");
            // Exactly one blast near GEN: the queued annihilation, and no other.
            helper.assertTrue(AntimatterTestBuilder.blastsNear(helper, GEN, NEAR) == 1,
                    "in one annihilation");
        });
    }

    /**
     * A conduit does not move antimatter into a cold generator without
     * energy, and moves it as soon as the generator is powered.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = "antimatter_blasts", timeoutTicks = 200)
    public static void aConduitWaitsForAColdGeneratorsEnergy(
            final GameTestHelper helper) {
        // A fed trap, a row of conduits, and the generator at the far end.
        final BlockPos from = new BlockPos(3, 2, 6);
        // The trap is at x=3 and the generator at x=7, so the loop lays conduits at x=4, 5 and 6
        // along the same row.
        final BlockPos gen = new BlockPos(7, 2, 6);
        AntimatterTestBuilder.fedTrap(helper, from);
        // The bounds exclude both ends, so conduits fill only the gap between the trap and the
        // generator.
        for (int x = from.getX() + 1; x < gen.getX(); x++) {
            helper.setBlock(new BlockPos(x, 2, 6), AntimatterRegistry.ANTIMATTER_CONDUIT.get());
        }
        // Power for the conduit, above its middle.
        AntimatterTestBuilder.generator(helper, new BlockPos(5, 3, 6));
        helper.setBlock(gen, AntimatterRegistry.ANNIHILATION_GENERATOR.get()
                .defaultBlockState().setValue(HorizontalKineticBlock.HORIZONTAL_FACING,
                        Direction.EAST));

        // The trap is filled at tick 5, leaving 40 ticks before the check at tick 45.
        helper.runAfterDelay(5L, () -> {
            final PenningTrapBlockEntity trap = AntimatterTestBuilder.trap(helper, from);
            helper.assertTrue(trap != null && trap.powered(),
                    "a fed trap at the far end of a powered conduit");
            trap.fill(10.0);
        });
        // Long enough for the conduit to have moved anything it would move.
        helper.runAfterDelay(45L, () -> {
            // At tick 45 nothing may have moved: the exact 10.0 in the trap and 0.0 in the chamber
            // show that the conduit moved nothing at all.
            final PenningTrapBlockEntity trap = AntimatterTestBuilder.trap(helper, from);
            final AnnihilationGeneratorBlockEntity generator =
                    AcceleratorTestBuilder.entity(helper, gen,
                            AnnihilationGeneratorBlockEntity.class);
            helper.assertTrue(trap != null && generator != null,
                    "the trap and the generator are still there");
            // acceptsAntimatter is false while the generator is cold and unpowered, which is why
            // the conduit holds its load back.
            helper.assertTrue(!generator.powered() && !generator.acceptsAntimatter(),
                    "a cold generator without energy takes nothing");
            helper.assertTrue(generator.stored() == 0.0 && trap.stored() == 10.0,
                    "so the conduit moved nothing: " + trap.stored());
            helper.assertTrue(AntimatterTestBuilder.blastsNear(helper, gen, NEAR) == 0,
                    "and nothing annihilated");
            // Now give the generator energy.
            AntimatterTestBuilder.generator(helper, gen.below());
        });
        // The tick must be past 46, after the power source placed at tick 45, before the generator
        // is expected to light.
        helper.succeedWhen(() -> {
            helper.assertTrue(helper.getTick() > 46L, "waiting for the generator's energy");
            final PenningTrapBlockEntity trap = AntimatterTestBuilder.trap(helper, from);
            final AnnihilationGeneratorBlockEntity generator =
                    AcceleratorTestBuilder.entity(helper, gen,
                            AnnihilationGeneratorBlockEntity.class);
            helper.assertTrue(trap != null && generator != null,
                    "the trap and the generator are still there");
            // Once powered, the conduit feeds the chamber and the chamber lights without any
            // blast.
            helper.assertTrue(generator.lit() && generator.stored() > 0.0,
                    "with energy the conduit feeds it and it lights: "
                            + generator.statusId());
            helper.assertTrue(AntimatterTestBuilder.blastsNear(helper, gen, NEAR) == 0,
                    "with nothing annihilated");
            // Both stores are cleared inside the success check so that the test ends with no
            // antimatter.
            trap.setStored(0.0);
            generator.setStored(0.0);
        });
    }

    /**
     * A loaded chamber without energy quenches and then annihilates; the
     * goggles warn of the quench through the status id.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = "antimatter_blasts", timeoutTicks = 200)
    public static void aColdLoadedChamberWithoutEnergyQuenchesThenAnnihilates(
            final GameTestHelper helper) {
        // The block is placed directly, so the chamber has neither a primed field nor power.
        AntimatterTestBuilder.listen();
        helper.setBlock(GEN, AntimatterRegistry.ANNIHILATION_GENERATOR.get()
                .defaultBlockState().setValue(HorizontalKineticBlock.HORIZONTAL_FACING,
                        Direction.EAST));
        // -1 means no quench has been seen yet; onEachTick records the tick of the first one.
        final int[] quenchedAt = { -1 };

        helper.runAfterDelay(3L, () -> {
            final AnnihilationGeneratorBlockEntity generator = at(helper);
            helper.assertTrue(generator != null, "the generator should be there");
            // setStored puts the charge straight into the chamber without going through insert, so
            // no annihilation is queued at once and the chamber can start to quench instead.
            generator.setStored(0.5);
        });
        // Runs every tick and records only the first tick at which the chamber enters QUENCHING,
        // checking the status the goggles show at that moment.
        helper.onEachTick(() -> {
            final AnnihilationGeneratorBlockEntity generator = at(helper);
            if (generator != null && quenchedAt[0] < 0
                    && generator.chamberState() == TrapState.QUENCHING) {
                quenchedAt[0] = (int) helper.getTick();
                helper.assertTrue(generator.fieldFailing()
                                && "quenching".equals(generator.statusId()),
                        "goggles warn of the quench");
            }
        });
        helper.succeedWhen(() -> {
            // quenchedAt stays -1 until a quench is seen, so this keeps the test waiting until
            // then.
            helper.assertTrue(quenchedAt[0] > 0, "waiting for the quench");
            helper.assertFalse(helper.getBlockState(GEN)
                            .is(AntimatterRegistry.ANNIHILATION_GENERATOR.get()),
                    "waiting for the annihilation");
            // The blast comes only after the chamber's quench time.
            helper.assertTrue(helper.getTick() - quenchedAt[0]
                            >= AnnihilationModel.CHAMBER.quenchTicks() - 3,
                    "after the chamber's quench, " + (helper.getTick() - quenchedAt[0])
                            + " ticks");
            // Exactly one blast: the quench must end in a single annihilation.
            helper.assertTrue(AntimatterTestBuilder.blastsNear(helper, GEN, NEAR) == 1,
                    "in one annihilation");
        });
    }

    /**
     * A saved generator loads back lit, with its mode, its charge and its
     * field buffer, and powered.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 100)
    public static void aSavedGeneratorComesBackLitWithItsModeAndCharge(
            final GameTestHelper helper) {
        // No redstone block: the generator burns on standby, which is enough to be lit for the
        // save check.
        AntimatterTestBuilder.fedTrap(helper, TRAP);
        generator(helper, AnnihilationModel.Mode.SPLIT);
        helper.runAfterDelay(5L, () -> {
            final PenningTrapBlockEntity trap = AntimatterTestBuilder.trap(helper, TRAP);
            helper.assertTrue(trap != null, "a fed trap beside the generator");
            // 5 ng is enough for the chamber to be lit by tick 50.
            trap.fill(5.0);
        });
        helper.runAfterDelay(50L, () -> {
            final PenningTrapBlockEntity trap = AntimatterTestBuilder.trap(helper, TRAP);
            final AnnihilationGeneratorBlockEntity generator = at(helper);
            helper.assertTrue(trap != null && generator != null && generator.lit(),
                    "a lit generator");
            final BlockPos abs = helper.absolutePos(GEN);
            // A fresh entity with the same type, position and block state, used only to receive
            // the saved data.
            final AnnihilationGeneratorBlockEntity copy =
                    new AnnihilationGeneratorBlockEntity(AntimatterRegistry.GENERATOR_ENTITY.get(),
                            abs, helper.getLevel().getBlockState(abs));
            // Round trip: the live generator's saved data is loaded into the copy through the
            // level's registry access, so any field that is not saved or not loaded would differ.
            copy.loadWithComponents(generator.saveWithoutMetadata(helper.getLevel().registryAccess()),
                    helper.getLevel().registryAccess());
            helper.assertTrue(copy.mode() == AnnihilationModel.Mode.SPLIT,
                    "the mode comes back: " + copy.mode());
            // The charge must match within 1e-12, so the stored value must survive the round trip
            // with no visible loss.
            helper.assertTrue(copy.lit()
                            && Math.abs(copy.stored() - generator.stored()) < 1e-12,
                    "lit, with its charge");
            helper.assertTrue(copy.fieldBuffer().getEnergyStored()
                            == generator.fieldBuffer().getEnergyStored(),
                    "and its field buffer");
            // The copy must count as powered straight from loading, so the charge it holds is not
            // at risk on its first tick.
            helper.assertTrue(copy.powered(),
                    "so it holds what is put in on its first tick");
            // Only the live generator and the trap are cleared; the copy was never placed in the
            // level.
            leaveEmpty(trap, generator);
            helper.succeed();
        });
    }
}
