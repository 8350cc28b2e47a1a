/*
 * Game tests for the creative RF generator block and the FeSource energy buffer. The first test
 * reads the generator's energy capability from the west face: extraction of a full million
 * succeeds twice, receiving returns 0, and the block cannot be broken. The second places a
 * klystron directly under the generator and feeds it readings of a running beam. It expects full
 * drive after five ticks, then sets the rate to zero and expects no pushes three ticks later. The
 * third fills, pushes, drains and counts change callbacks on an FeSource by hand.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.accelerator.AcceleratorRegistry;
import org.solbenex.create_nuclearindustry.accelerator.api.BeamPhase;
import org.solbenex.create_nuclearindustry.accelerator.api.BeamReadings;
import org.solbenex.create_nuclearindustry.accelerator.api.BeamTripCause;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.AcceleratorMachineBlockEntity;
import org.solbenex.create_nuclearindustry.energy.CreativeRfGeneratorBlockEntity;
import org.solbenex.create_nuclearindustry.energy.EnergyRegistry;
import org.solbenex.create_nuclearindustry.energy.FeSource;

@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class CreativeRfGeneratorTests {

    private static final BlockPos GENERATOR = new BlockPos(6, 3, 6);
    /**
     * Directly below the generator, so the klystron is a neighbour of anything pushing from
     * GENERATOR.
     */
    private static final BlockPos KLYSTRON = GENERATOR.below();

    /** Readings of a beam with its RF on. */
    private static BeamReadings running() {
        // Readings with RF_ON and no trip cause. The magnet temperature is taken from NONE, and
        // every other field is passed as written.
        return new BeamReadings(true, false, BeamPhase.RF_ON, BeamTripCause.NONE,
                0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
                0.0, -7.0, 1.0, 1.0, 1.0, 0.0, 0.0, 0,
                1, 1, 0,
                0, BeamReadings.NONE.magnetTemperature(), true, 0.0, 10);
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void itIsAnEndlessSourceThatTakesNothing(GameTestHelper helper) {
        helper.setBlock(GENERATOR, EnergyRegistry.CREATIVE_RF_GENERATOR.get());

        CreativeRfGeneratorBlockEntity generator = AntimatterTestBuilder.generatorAt(helper, GENERATOR);
        helper.assertTrue(generator != null, "the generator should be there");
        // The default rate is exactly 100,000.
        helper.assertTrue(generator.rate() == 100_000, "100,000 FE/t by default");

        IEnergyStorage energy = helper.getLevel().getCapability(Capabilities.EnergyStorage.BLOCK,
                helper.absolutePos(GENERATOR), Direction.WEST);
        helper.assertTrue(energy != null, "cables reach it");
        helper.assertTrue(energy.canExtract() && !energy.canReceive(), "out, never in");
        // simulate=false, so both extractions really take energy. Getting the full 1,000,000 twice
        // shows the amount available does not fall.
        helper.assertTrue(energy.extractEnergy(1_000_000, false) == 1_000_000
                && energy.extractEnergy(1_000_000, false) == 1_000_000, "it never runs dry");
        helper.assertTrue(energy.receiveEnergy(500, false) == 0, "and takes nothing");

        // A negative destroy speed is the vanilla marker for blocks that cannot be broken, as with
        // bedrock.
        helper.assertTrue(helper.getBlockState(GENERATOR).getDestroySpeed(helper.getLevel(),
                helper.absolutePos(GENERATOR)) < 0.0F, "it cannot be broken in survival");
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 60)
    public static void itDrivesAKlystronAtItsRateAndStopsAtZero(GameTestHelper helper) {
        helper.setBlock(KLYSTRON, AcceleratorRegistry.KLYSTRON.get());
        helper.setBlock(GENERATOR, EnergyRegistry.CREATIVE_RF_GENERATOR.get());
        AcceleratorMachineBlockEntity klystron =
                AcceleratorTestBuilder.entity(helper, KLYSTRON, AcceleratorMachineBlockEntity.class);
        helper.assertTrue(klystron != null, "the klystron should be there");
        // The klystron gets its beam readings before any energy arrives.
        klystron.observe(running());

        helper.runAfterDelay(5, () -> {
            CreativeRfGeneratorBlockEntity generator = AntimatterTestBuilder.generatorAt(helper, GENERATOR);
            helper.assertTrue(generator != null, "the generator should be there");
            // Above 0.99 rather than == 1.0, to allow for floating-point rounding.
            helper.assertTrue(klystron.drive() > 0.99,
                    "full drive on the generator's energy alone: " + klystron.drive());
            helper.assertTrue(generator.lastPushed() > 0, "the generator pushed energy into it");
            // Rate zero takes effect from the next push; the check at tick 8 gives it three ticks.
            generator.setRate(0);
        });
        helper.runAfterDelay(8, () -> {
            CreativeRfGeneratorBlockEntity generator = AntimatterTestBuilder.generatorAt(helper, GENERATOR);
            // lastPushed is expected to reflect the latest push, so it reads 0 once the rate is
            // zero.
            helper.assertTrue(generator != null && generator.lastPushed() == 0,
                    "at rate zero it pushes nothing");
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 40)
    public static void anFeSourcePushesWhatItHolds(GameTestHelper helper) {
        helper.setBlock(KLYSTRON, AcceleratorRegistry.KLYSTRON.get());
        int[] changes = { 0 };
        // Capacity is 1000, as the fill check below shows. The callback counts every change
        // reported.
        FeSource source = new FeSource(1000, 1000, () -> changes[0]++);

        helper.assertTrue(source.receiveEnergy(100, false) == 0 && !source.canReceive(),
                "nothing pushes into a source");
        // generate returns the amount stored: of 1500 offered to an empty buffer, only 1000 fits.
        helper.assertTrue(source.generate(1500) == 1000, "it fills up to its capacity");

        // Pushes from GENERATOR's position, where nothing is placed, with at most 300 per call.
        // The klystron below is the only neighbour that can receive.
        int sent = source.pushToNeighbours(helper.getLevel(), helper.absolutePos(GENERATOR), 300);
        helper.assertTrue(sent > 0 && sent <= 300, "the klystron below took up to one side's share: " + sent);
        helper.assertTrue(source.getEnergyStored() == 1000 - sent, "and the source holds the rest");
        // After the push, 1000 - sent remain. Extracting 50 leaves 950 - sent; for example, sent =
        // 300 leaves 650.
        helper.assertTrue(source.extractEnergy(50, false) == 50
                && source.getEnergyStored() == 950 - sent, "cables may pull from it");
        // Generating, pushing and extracting are three changes, hence at least three callbacks.
        helper.assertTrue(changes[0] >= 3, "every change is reported to its machine");
        helper.succeed();
    }
}
