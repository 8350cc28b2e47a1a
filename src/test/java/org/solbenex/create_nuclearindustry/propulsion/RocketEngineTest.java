/*
 * Builds rocket engines in the shared test level and checks how they fire, stop, wear and quench,
 * and what they do to the world around them. line lays out a west-facing controller, a row of
 * X-axis pillar segments west of it and a west-facing nozzle after the last segment. thermal and
 * poweredAntimatterEngine wrap line with fluids or power and tick the host. Most tests fire an
 * engine with a redstone block above the controller and stop it by replacing that block with air.
 * Afterwards they remove the signal, stored antimatter, changed config values or threats, so that
 * later tests in the same level start from the same state.
 */
package org.solbenex.create_nuclearindustry.propulsion;

import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.radiation.contamination.Contamination;
import org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation;
import org.solbenex.create_nuclearindustry.civildefense.ThreatRegistry;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterRegistry;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.phys.Vec3;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterAnnihilation;
import org.solbenex.create_nuclearindustry.energy.EnergyRegistry;
import org.solbenex.create_nuclearindustry.maintenance.MaintenanceKitItem;
import org.solbenex.create_nuclearindustry.propulsion.block.RocketNozzleBlock;
import org.solbenex.create_nuclearindustry.propulsion.blockentity.AntimatterEngineBlockEntity;
import org.solbenex.create_nuclearindustry.propulsion.blockentity.ThermalEngineBlockEntity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Rocket engines on a stand: the controller, segments along the exhaust, a nozzle at the end. */
class RocketEngineTest {

    /**
     * Segments sit at west(1) through west(segments) and the nozzle at west(segments + 1); with 2
     * segments the nozzle is at west(3), which later tests read directly.
     */
    private static void line(BlockPos controller, BlockState engine, BlockState segment, BlockState nozzle, int segments) {
        ServerLevel level = NuclearTestHost.level();
        // The controller faces WEST toward its segments, and the segments lie on the X axis so the
        // whole line runs along that direction.
        level.setBlock(controller, engine.setValue(BlockStateProperties.FACING, Direction.WEST), 3);
        for (int i = 1; i <= segments; i++)
            level.setBlock(controller.west(i), segment.setValue(RotatedPillarBlock.AXIS, Direction.Axis.X), 3);
        level.setBlock(controller.west(segments + 1), nozzle.setValue(BlockStateProperties.FACING, Direction.WEST), 3);
    }

    /**
     * slot picks the test area and the engine sits six blocks above it; hotPrimary sets how much
     * hot coolant goes in, while hydrogen is always 4000.
     */
    private static ThermalEngineBlockEntity thermal(int slot, int hotPrimary) {
        NuclearTestHost.level();
        BlockPos c = NuclearTestHost.area(slot).above(6);
        line(c, PropulsionRegistry.THERMAL_ENGINE.get().defaultBlockState(),
                PropulsionRegistry.THERMAL_EXCHANGER.get().defaultBlockState(),
                PropulsionRegistry.THERMAL_NOZZLE.get().defaultBlockState(), 2);
        ThermalEngineBlockEntity engine = (ThermalEngineBlockEntity) NuclearTestHost.level().getBlockEntity(c);
        // Both tanks are filled through the engine's fluid handler with EXECUTE, so the amounts
        // are stored rather than only simulated.
        engine.fluids().fill(new FluidStack(AllNuclearFluids.HOT_PRIMARY_COOLANT.get(), hotPrimary), IFluidHandler.FluidAction.EXECUTE);
        engine.fluids().fill(new FluidStack(AllNuclearFluids.HYDROGEN.get(), 4000), IFluidHandler.FluidAction.EXECUTE);
        // A redstone block on top of the controller is the firing signal.
        NuclearTestHost.level().setBlock(c.above(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        // Thirty ticks let the line form and start burning before the caller asserts on it.
        NuclearTestHost.tick(30);
        return engine;
    }

    @Test
    void aThermalEngineOnHotCoolantGivesThrustAndStopsWithoutSignal() {
        ThermalEngineBlockEntity engine = thermal(220, 4000);
        BlockPos c = engine.getBlockPos();
        // Two exchangers were placed, so the engine must count exactly 2 segments; the count goes
        // into the message to show what it found instead.
        assertTrue(engine.isFormed() && engine.segments() == 2, "forms with 2 segments: " + engine.segments());
        assertTrue(engine.thrust() > 0, "it fires");
        // Hydrogen below the 4000 filled, together with some cold coolant, shows fuel being burnt
        // and the primary returned cooled.
        assertTrue(engine.propellantTank().getFluidAmount() < 4000 && engine.coldTank().getFluidAmount() > 0,
                "burning propellant and handing the primary back cold");
        // west(3) is the nozzle of a 2-segment line; its LIT property must be true while the
        // engine fires.
        assertTrue(NuclearTestHost.level().getBlockState(c.west(3)).getValue(RocketNozzleBlock.LIT), "nozzle lit");
        assertTrue(NuclearTestHost.level().getBlockState(c).getAnalogOutputSignal(NuclearTestHost.level(), c) > 0,
                "a comparator reads the firing engine");
        // The Display Link source is asked for text as if linked to a target three blocks above
        // the controller, with one row of 32 columns.
        var line = (TranslatableContents) PropulsionRegistry.ENGINE_DISPLAY.get()
                .provideText(new DisplayLinkContext(NuclearTestHost.level(), c, c.above(3)), new DisplayTargetStats(1, 32, null))
                .get(0).getContents();
        // The second argument of the first line is the thrust rounded to a whole number; the root
        // locale keeps the comparison free of the machine's decimal format.
        assertEquals(String.format(java.util.Locale.ROOT, "%.0f", engine.thrust()), line.getArgs()[1], "a Display Link reads its thrust");
        NuclearTestHost.level().setBlock(c.above(), Blocks.AIR.defaultBlockState(), 3);
        // Ten ticks after the signal goes, thrust must be exactly 0.0, not just lower.
        NuclearTestHost.tick(10);
        assertEquals(0.0, engine.thrust(), "without a signal it stops");
    }

    @Test
    void aFiringEngineBrokenLeavesItsNozzleUnlit() {
        ThermalEngineBlockEntity engine = thermal(20500, 4000);
        BlockPos c = engine.getBlockPos();
        assertTrue(NuclearTestHost.level().getBlockState(c.west(3)).getValue(RocketNozzleBlock.LIT), "nozzle lit");
        // The controller is replaced by air while the engine fires; the nozzle three blocks west
        // has to go dark by itself within ten ticks.
        NuclearTestHost.level().setBlock(c, Blocks.AIR.defaultBlockState(), 3);
        NuclearTestHost.tick(10);
        assertTrue(!NuclearTestHost.level().getBlockState(c.west(3)).getValue(RocketNozzleBlock.LIT),
                "a nozzle whose engine is gone no longer glows");
    }

    @Test
    void aComparatorBesideAThermalEngineFallsToZeroWhenItsSignalGoes() {
        ThermalEngineBlockEntity engine = thermal(8271, 4000);
        BlockPos c = engine.getBlockPos();
        // A comparator placed on the north side of the controller reads it.
        var comparator = NuclearTestHost.comparator(c.north(), Direction.SOUTH);
        // Two ticks let the comparator pick up the engine's analog output before it is read.
        NuclearTestHost.tick(2);
        assertTrue(comparator.output() > 0, "it reads the firing engine");
        NuclearTestHost.level().setBlock(c.above(), Blocks.AIR.defaultBlockState(), 3);
        NuclearTestHost.tick(10);
        assertEquals(0.0, engine.thrust(), "without a signal it stops");
        assertEquals(0, comparator.output(), "and the comparator reads it stopped");
    }

    @Test
    void aThermalEngineWithoutHotCoolantDoesNotFire() {
        // With no hot coolant the line still forms, but the signal alone does not start it and all
        // 4000 of hydrogen remains.
        ThermalEngineBlockEntity engine = thermal(221, 0);
        assertTrue(engine.isFormed());
        assertEquals(0.0, engine.thrust());
        assertEquals(4000, engine.propellantTank().getFluidAmount(), "nothing is burnt");
    }

    @Test
    void theMaintenanceKitMendsANozzleOnlyOnceTheEngineHasStopped() {
        ThermalEngineBlockEntity engine = thermal(224, 4000);
        ServerLevel level = NuclearTestHost.level();
        BlockPos c = engine.getBlockPos();
        // The kit, with 0.3 as its amount, is refused with NOT_STOPPED while the engine still
        // fires.
        assertEquals(MaintenanceKitItem.Outcome.NOT_STOPPED, MaintenanceKitItem.service(level, c, 0.3), "not while it fires");
        level.setBlock(c.above(), Blocks.AIR.defaultBlockState(), 3);
        // Eighty ticks after the signal goes are given for the engine to stop before the kit is
        // tried again.
        NuclearTestHost.tick(80);
        // Wear is set to 0.5 at the current nozzle temperature, so the repair starts from a known
        // value.
        engine.wearForTest(0.5, engine.nozzleTemperature());
        assertEquals(MaintenanceKitItem.Outcome.MENDED, MaintenanceKitItem.service(level, c, 0.3));
        // 0.5 - 0.3 = 0.2: the kit's amount comes straight off the wear.
        assertEquals(0.2, engine.wear(), 1e-9);
    }

    @Test
    void anAntimatterEngineBurnsItsChargeIntoHardThrust() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos c = NuclearTestHost.area(222).above(6);
        // Six coils make a longer line than the two-coil antimatter engines in the other tests.
        line(c, PropulsionRegistry.ANTIMATTER_ENGINE.get().defaultBlockState(),
                PropulsionRegistry.MAGNETIC_COIL.get().defaultBlockState(),
                PropulsionRegistry.MAGNETIC_NOZZLE.get().defaultBlockState(), 6);
        // A creative RF generator under the controller supplies the power the coils need.
        level.setBlock(c.below(), EnergyRegistry.CREATIVE_RF_GENERATOR.get().defaultBlockState(), 3);
        AntimatterEngineBlockEntity engine = (AntimatterEngineBlockEntity) level.getBlockEntity(c);
        NuclearTestHost.tick(10);
        assertTrue(engine.powered(), "the generator raises the coils' field");
        // insert returns the amount accepted, and all 2.0 must be taken.
        assertEquals(2.0, engine.insert(2.0, false), 1e-9);
        level.setBlock(c.above(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        NuclearTestHost.tick(20);
        // After 20 firing ticks the thrust must pass 10,000; the value goes into the message when
        // it does not.
        assertTrue(engine.thrust() > 10_000, "an antimatter engine pushes hard: " + engine.thrust());
        assertTrue(engine.stored() < 2.0);
        level.setBlock(c.above(), Blocks.AIR.defaultBlockState(), 3);
        // The signal is removed and the leftover charge pulled out, so no antimatter is left in
        // the shared level.
        engine.extract(engine.stored(), false);
    }

    @Test
    void aStarvedAntimatterEngineQuenchesAndItsChargeAnnihilates() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos c = NuclearTestHost.area(253).above(6);
        line(c, PropulsionRegistry.ANTIMATTER_ENGINE.get().defaultBlockState(),
                PropulsionRegistry.MAGNETIC_COIL.get().defaultBlockState(),
                PropulsionRegistry.MAGNETIC_NOZZLE.get().defaultBlockState(), 2);
        level.setBlock(c.below(), EnergyRegistry.CREATIVE_RF_GENERATOR.get().defaultBlockState(), 3);
        AntimatterEngineBlockEntity engine = (AntimatterEngineBlockEntity) level.getBlockEntity(c);
        NuclearTestHost.tick(10);
        assertTrue(engine.insert(0.5, false) > 0, "the chamber takes antimatter");
        // Removing the generator and draining the stored energy leaves the coils with no power.
        level.setBlock(c.below(), Blocks.AIR.defaultBlockState(), 3);
        engine.drainEnergyForTest();
        // The length of the annihilation queue is recorded first, so exactly one new entry can be
        // told apart.
        int pending = AntimatterAnnihilation.pending(level);
        // The engine is ticked directly, at most 300 times, stopping once a new annihilation is
        // queued or the charge is gone; the cap keeps the loop bounded.
        for (int i = 0; i < 300 && AntimatterAnnihilation.pending(level) == pending && engine.stored() > 0; i++) engine.tick();
        assertEquals(0.0, engine.stored(), "the quench ran out");
        assertEquals(pending + 1, AntimatterAnnihilation.pending(level), "and the chamber's charge annihilates");
    }

    @Test
    void aFiringEnginesExhaustContaminatesTheGroundWhereItLands() {
        ServerLevel level = NuclearTestHost.level();
        // home is the test area's chunk, and the four chunks from home.x - 3 to home.x lie along
        // the westward exhaust.
        ChunkPos home = new ChunkPos(NuclearTestHost.area(5300));
        // A faint puff reads as clean on fresh ground, so the ground the jet can reach starts at 1.
        for (int i = -3; i <= 0; i++) Contamination.set(level.getChunk(home.x + i, home.z), 1f);
        // Four chunks at 1.0 each sum to 4.
        float before = 4f;
        ThermalEngineBlockEntity engine = thermal(5300, 4000);
        float after = 0;
        // Contamination is read back per chunk and summed, so any total above 4 means the exhaust
        // laid activity down.
        for (int i = -3; i <= 0; i++) after += Contamination.get(level, new ChunkPos(home.x + i, home.z));
        assertTrue(after > before, "the exhaust lays its activity down: " + before + " -> " + after);
        level.setBlock(engine.getBlockPos().above(), Blocks.AIR.defaultBlockState(), 3);
    }

    @Test
    void anExhaustAgainstAWallRightBehindTheNozzleLandsOnThatWall() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos c = NuclearTestHost.area(8806).above(6);
        // The nozzle sits at c.west(3); a one-block wall right behind it, in the chunk west of the controller's,
        // and open air beyond it up to the jet's full length, in the chunk after that.
        level.setBlock(c.west(4), Blocks.STONE.defaultBlockState(), 3);
        // The wall's chunk and the chunk 20 blocks west are both seeded at 1, so a rise or its
        // absence can be measured.
        ChunkPos wall = new ChunkPos(c.west(4));
        ChunkPos beyond = new ChunkPos(c.west(20));
        Contamination.set(level.getChunk(wall.x, wall.z), 1f);
        Contamination.set(level.getChunk(beyond.x, beyond.z), 1f);
        ThermalEngineBlockEntity engine = thermal(8806, 4000);
        assertTrue(engine.thrust() > 0, "it fires");
        assertTrue(Contamination.get(level, wall) > 1f, "the exhaust lays its activity on the wall it hits: " + Contamination.get(level, wall));
        // Staying at or below 1 beyond the wall shows the jet stopped at the first solid block
        // behind the nozzle.
        assertTrue(Contamination.get(level, beyond) <= 1f, "and nothing past it: " + Contamination.get(level, beyond));
        level.setBlock(c.above(), Blocks.AIR.defaultBlockState(), 3);
    }

    @Test
    void withContaminationOffAFiringEnginesExhaustLeavesTheGroundAlone() {
        ServerLevel level = NuclearTestHost.level();
        ChunkPos home = new ChunkPos(NuclearTestHost.area(8980));
        for (int i = -3; i <= 0; i++) Contamination.set(level.getChunk(home.x + i, home.z), 1f);
        // The global flag is saved and put back in finally, because Config is shared by every test
        // in the run.
        boolean enabled = Config.contaminationEnabled;
        Config.contaminationEnabled = false;
        try {
            ThermalEngineBlockEntity engine = thermal(8980, 4000);
            assertTrue(engine.thrust() > 0, "it fires");
            float after = 0;
            for (int i = -3; i <= 0; i++) after += Contamination.get(level, new ChunkPos(home.x + i, home.z));
            // A total of at most 4, the seeded amount, means nothing was added.
            assertTrue(after <= 4f, "the exhaust lays nothing down: 4.0 -> " + after);
            level.setBlock(engine.getBlockPos().above(), Blocks.AIR.defaultBlockState(), 3);
        } finally {
            Config.contaminationEnabled = enabled;
        }
    }

    @Test
    void aFiringEngineIsIndexedForTheShipThatCarriesIt() {
        ThermalEngineBlockEntity engine = thermal(5303, 4000);
        // RocketEngines.firing() must include this engine while it fires.
        assertTrue(RocketEngines.firing().contains(engine), "the ship's thrust finds the firing engine");
        // The signal is removed so the engine is no longer firing for later tests.
        NuclearTestHost.level().setBlock(engine.getBlockPos().above(), Blocks.AIR.defaultBlockState(), 3);
    }

    @Test
    void aPipeFillsTheThermalEnginesTanks() {
        NuclearTestHost.level();
        BlockPos c = NuclearTestHost.area(5305).above(6);
        line(c, PropulsionRegistry.THERMAL_ENGINE.get().defaultBlockState(),
                PropulsionRegistry.THERMAL_EXCHANGER.get().defaultBlockState(),
                PropulsionRegistry.THERMAL_NOZZLE.get().defaultBlockState(), 2);
        // fluids looks up the engine's fluid handler from the UP side, as a pipe above the
        // controller would.
        IFluidHandler pipe = NuclearTestHost.fluids(c, Direction.UP);
        assertNotNull(pipe, "a pipe finds the engine's tanks");
        // All 1000 are accepted with no ticks run, so the tank can be reached as soon as the line
        // is placed.
        assertEquals(1000, pipe.fill(new FluidStack(AllNuclearFluids.HOT_PRIMARY_COOLANT.get(), 1000), IFluidHandler.FluidAction.EXECUTE));
    }

    /**
     * A two-coil antimatter engine with a generator underneath, ticked ten times so its coils are
     * powered; it holds no charge and has no signal.
     */
    private static AntimatterEngineBlockEntity poweredAntimatterEngine(int slot) {
        ServerLevel level = NuclearTestHost.level();
        BlockPos c = NuclearTestHost.area(slot).above(6);
        line(c, PropulsionRegistry.ANTIMATTER_ENGINE.get().defaultBlockState(),
                PropulsionRegistry.MAGNETIC_COIL.get().defaultBlockState(),
                PropulsionRegistry.MAGNETIC_NOZZLE.get().defaultBlockState(), 2);
        level.setBlock(c.below(), EnergyRegistry.CREATIVE_RF_GENERATOR.get().defaultBlockState(), 3);
        NuclearTestHost.tick(10);
        return (AntimatterEngineBlockEntity) level.getBlockEntity(c);
    }

    @Test
    void aFiringAntimatterEngineDosesWhoeverStandsInItsExhaust() {
        ServerLevel level = NuclearTestHost.level();
        AntimatterEngineBlockEntity engine = poweredAntimatterEngine(5301);
        BlockPos c = engine.getBlockPos();
        // Stone is placed under the spot eight blocks west of the controller, past the nozzle at
        // west(3), so the player has ground in the exhaust.
        level.setBlock(c.west(8).below(), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer player = NuclearTestHost.player(c.west(8));
        engine.insert(1.0, false);
        level.setBlock(c.above(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        NuclearTestHost.tick(20);
        // The dose is read from the player's attached DOSE data.
        assertTrue(player.getData(AllNuclearRadiation.DOSE) > 0f, "the gamma cone reaches the player in the exhaust");
        level.setBlock(c.above(), Blocks.AIR.defaultBlockState(), 3);
        engine.extract(engine.stored(), false);
        player.discard();
    }

    @Test
    void aMobFarPastTheSicknessThresholdInAnAntimatterExhaustGetsTheStrongerSickness() {
        ServerLevel level = NuclearTestHost.level();
        double threshold = Config.radiationSicknessThreshold;
        // The threshold is lowered to 1e-6, so the engine's dose lies far past twice it; the old
        // value is restored in finally.
        Config.radiationSicknessThreshold = 1e-6;
        try {
            AntimatterEngineBlockEntity engine = poweredAntimatterEngine(13100);
            BlockPos c = engine.getBlockPos();
            level.setBlock(c.west(8).below(), Blocks.STONE.defaultBlockState(), 3);
            // A pig stands on the same spot eight blocks west, in the exhaust.
            Pig pig = EntityType.PIG.create(level);
            pig.setPos(Vec3.atBottomCenterOf(c.west(8)));
            level.addFreshEntity(pig);
            engine.insert(1.0, false);
            level.setBlock(c.above(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
            NuclearTestHost.tick(20);
            assertNotNull(pig.getEffect(AllNuclearRadiation.RADIATION_SICKNESS), "the gamma cone sickens the pig");
            // Amplifier 1 is the effect's second level, counting from 0.
            assertEquals(1, pig.getEffect(AllNuclearRadiation.RADIATION_SICKNESS).getAmplifier(),
                    "past twice the threshold its sickness worsens, as under an annihilation");
            level.setBlock(c.above(), Blocks.AIR.defaultBlockState(), 3);
            engine.extract(engine.stored(), false);
            pig.discard();
        } finally {
            Config.radiationSicknessThreshold = threshold;
        }
    }

    @Test
    void aQuenchingAntimatterEngineRaisesThePlantAlarm() {
        ServerLevel level = NuclearTestHost.level();
        AntimatterEngineBlockEntity engine = poweredAntimatterEngine(5302);
        BlockPos c = engine.getBlockPos();
        // The threat registry is cleared first, so any threat found afterwards can only come from
        // this quench.
        ThreatRegistry.clear(level);
        engine.insert(0.5, false);
        // Removing the generator and draining its energy leaves the charged engine unpowered,
        // which starts the quench.
        level.setBlock(c.below(), Blocks.AIR.defaultBlockState(), 3);
        engine.drainEnergyForTest();
        // Five direct ticks must be enough for the starved engine to register a threat within 16
        // blocks of the controller.
        for (int i = 0; i < 5; i++) engine.tick();
        assertNotNull(ThreatRegistry.threatening(level, c, 16), "the quench sounds the plant alarm");
        engine.extract(engine.stored(), false);
        ThreatRegistry.clear(level);
    }

    @Test
    void aFunnelPutsAVialIntoTheAntimatterEnginesPort() {
        ServerLevel level = NuclearTestHost.level();
        AntimatterEngineBlockEntity engine = poweredAntimatterEngine(5304);
        // The item handler from the UP side is what a funnel above the controller would use.
        IItemHandler funnel = level.getCapability(Capabilities.ItemHandler.BLOCK, engine.getBlockPos(), Direction.UP);
        assertNotNull(funnel, "a funnel above finds the engine's vial port");
        // insertItem returns the leftover stack, and an empty leftover means the whole filled vial
        // was taken.
        assertTrue(funnel.insertItem(0, AntimatterRegistry.ANTIMATTER_VIAL.get().filled(0.5), false).isEmpty());
        NuclearTestHost.tick(40);
        // Forty ticks give the port time to move the vial's 0.5 into the chamber; the check allows
        // a little below 0.5.
        assertTrue(engine.stored() > 0.49, "its charge went into the chamber: " + engine.stored());
        engine.extract(engine.stored(), false);
    }
}
