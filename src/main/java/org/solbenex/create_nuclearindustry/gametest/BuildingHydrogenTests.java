/*
 * Checks how a reactor's released hydrogen is held by the space around it. Each test builds a
 * reactor with FissionTestBuilder, sometimes inside a stone or containment concrete room from
 * ContainmentTestBuilder, waits for it to form, then calls releaseHydrogen on its ReactorAccidents
 * directly and reads back the building's seal, hydrogen share, explosion count or saved tag.
 * Timing runs through runAfterDelay, onEachTick and succeedWhen, all counted from the test's
 * start, and each test clears the room or arena it used before succeeding. The four tests share
 * one batch and the fixed positions below but no other state.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.civildefense.ThreatRegistry;
import org.solbenex.create_nuclearindustry.maintenance.incident.Incident;
import org.solbenex.create_nuclearindustry.maintenance.incident.IncidentLog;
import org.solbenex.create_nuclearindustry.maintenance.incident.IncidentType;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;
import org.solbenex.create_nuclearindustry.reactor.pwr.accident.ReactorAccidents;
import org.solbenex.create_nuclearindustry.reactor.pwr.accident.ReactorBuilding;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.ContainmentMonitorBlockEntity;

/**
 * Hydrogen released by a reactor into the building around it.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class BuildingHydrogenTests {

    /**
     * Puts all four tests in one named batch, apart from tests of other batches.
     */
    private static final String BATCH = "contamination_building_hydrogen";

    private static final BlockPos HALL_MIN = new BlockPos(0, 1, 0);
    /**
     * HALL_MIN to HALL_MAX spans 17 blocks on each axis and fits inside the 25x18x25 template; its
     * top layer, y = 17, is the roof.
     */
    private static final BlockPos HALL_MAX = new BlockPos(16, 17, 16);
    private static final BlockPos HALL_REACTOR = new BlockPos(6, 2, 6);
    /** The centre of the roof, which is what the explosion takes with it. */
    private static final BlockPos HALL_ROOF_CENTRE = new BlockPos(8, 17, 8);

    private static final BlockPos ROOM_MIN = new BlockPos(0, 1, 0);
    /**
     * The room spans 13 x 10 x 13 blocks, x and z from 0 to 12, which fills the width of the
     * 13x16x13 template; reactor and monitor both sit inside it.
     */
    private static final BlockPos ROOM_MAX = new BlockPos(12, 10, 12);
    private static final BlockPos ROOM_REACTOR = new BlockPos(4, 2, 4);
    private static final BlockPos ROOM_MONITOR = new BlockPos(2, 2, 2);

    /**
     * A stone hall around the reactor holds the hydrogen until it explodes, tearing open the roof
     * while the walls stand, and the explosion is logged as an incident.
     */
    @GameTest(template = "gametest/empty_25x18x25", batch = BATCH, timeoutTicks = 300)
    public static void hydrogenInAStoneHallBlowsTheRoof(GameTestHelper helper) {
        // The count taken before the reactor exists is handed to cleanFallout at the end.
        int events = ContainmentTestBuilder.falloutEvents(helper);
        ContainmentTestBuilder.room(helper, HALL_MIN, HALL_MAX, Blocks.STONE);
        FissionTestBuilder.build(helper, HALL_REACTOR, true);
        ReactorBlockEntity reactor = (ReactorBlockEntity) helper.getBlockEntity(FissionTestBuilder.controllerAt(HALL_REACTOR));

        // Twenty ticks give the multiblock time to form; the assertion fails the test at once if
        // it has not.
        helper.runAfterDelay(20, () -> {
            helper.assertTrue(reactor.isFormed(), "the reactor formed");
            ReactorAccidents accidents = reactor.getAccidents();

            // Per the assertion after it, this first small release is what makes the building
            // measure the hall and seal.
            accidents.releaseHydrogen(helper.getLevel(), 1.0, 293.15);
            ReactorBuilding building = accidents.building();
            helper.assertTrue(building.sealed() && building.shape() != null,
                    "the first hydrogen measures the stone hall around the reactor");
            // The rating must be 1.5 or lower, so the stone walls count as no stronger than
            // ordinary ones.
            helper.assertTrue(building.shape().weakestRating() <= 1.5, "stone holds no more than an ordinary wall, " + building.shape().weakestRating());

            /* 10% of the hall's air, above the 8% at which it burns for certain. */
            accidents.releaseHydrogen(helper.getLevel(), building.model().totalMoles() * 0.10, 293.15);
            // Checking 0.08 rather than 0.10 leaves margin while still proving the share stayed
            // above the level at which it burns for certain.
            helper.assertTrue(reactor.getBuildingHydrogen() > 0.08, "the hall holds it: " + reactor.getBuildingHydrogen());
        });

        // Polled each tick up to the 300-tick timeout, so the explosion may come on any tick after
        // the release.
        helper.succeedWhen(() -> {
            ReactorBuilding building = reactor.getAccidents().building();
            // Exactly one explosion: the gas burns once, after which the building reports unsealed
            // with no hydrogen left.
            helper.assertTrue(building.explosions() == 1, "above 8% it burns for certain, explosions " + building.explosions());
            helper.assertTrue(!building.sealed() && reactor.getBuildingHydrogen() == 0.0, "the building is gone");
            helper.assertTrue(helper.getBlockState(HALL_ROOF_CENTRE).isAir(), "the roof over the middle of the hall is torn open");
            // Two blocks east of the roof centre, at (10, 17, 8), must be air too, so the hole is
            // wider than one block.
            helper.assertTrue(helper.getBlockState(HALL_ROOF_CENTRE.east(2)).isAir(), "and around it");
            // (0, 2, 0), in the hall's corner one block above HALL_MIN, must still be solid.
            helper.assertTrue(!helper.getBlockState(HALL_MIN.above()).isAir(), "the walls stand");

            /* The incident is logged near the roof centre. */
            BlockPos roof = helper.absolutePos(HALL_ROOF_CENTRE);
            boolean found = false;
            for(Incident incident : IncidentLog.get(helper.getLevel().getServer()).incidents()) {
                // Stops at the first hydrogen explosion logged within 3 blocks of the roof; found
                // is true only if that one is rated INES 3, and later matches are never looked at.
                if(incident.type() == IncidentType.HYDROGEN_EXPLOSION && incident.pos().closerThan(roof, 3.0)) {
                    found = incident.ines() == 3;
                    break;
                }
            }
            helper.assertTrue(found, "logged as a hydrogen explosion, INES 3 with intact cladding");

            /* Clean up the hall, the dropped items, the threats and the fallout. */
            ContainmentTestBuilder.clear(helper, HALL_MIN, HALL_MAX);
            // Item entities left by the broken blocks are removed along with the hall.
            helper.killAllEntitiesOfClass(ItemEntity.class);
            ThreatRegistry.clear(helper.getLevel());
            ContainmentTestBuilder.cleanFallout(helper, events, 2);
        });
    }

    /**
     * With no building around the reactor, the released hydrogen is lost and nothing burns.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 200)
    public static void inTheOpenTheHydrogenIsLost(GameTestHelper helper) {
        // No room is built, so nothing closes over the reactor.
        FissionTestBuilder.build(helper, ROOM_REACTOR, true);
        ReactorBlockEntity reactor = (ReactorBlockEntity) helper.getBlockEntity(FissionTestBuilder.controllerAt(ROOM_REACTOR));

        helper.runAfterDelay(20, () -> {
            helper.assertTrue(reactor.isFormed(), "the reactor formed");
            // Even a large release of 5000 finds no enclosure to fill.
            reactor.getAccidents().releaseHydrogen(helper.getLevel(), 5000.0, 293.15);
        });

        // Both delays count from the test start, so this runs ten ticks after the release.
        helper.runAfterDelay(30, () -> {
            helper.assertTrue(!reactor.getAccidents().building().sealed(), "no roof, no building");
            helper.assertTrue(reactor.getBuildingHydrogen() == 0.0, "the hydrogen went up into the sky: " + reactor.getBuildingHydrogen());
            helper.assertTrue(reactor.getAccidents().building().explosions() == 0, "and nothing burnt");
            ContainmentTestBuilder.clearArena(helper);
            helper.succeed();
        });
    }

    /**
     * A sealed containment around the reactor takes the released hydrogen before the building does.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 400)
    public static void aSealedContainmentTakesItFirst(GameTestHelper helper) {
        ContainmentTestBuilder.room(helper, ROOM_MIN, ROOM_MAX, PwrRegistry.CONTAINMENT_CONCRETE.get());
        FissionTestBuilder.build(helper, ROOM_REACTOR, true);
        // The monitor sits inside the room at (2, 2, 2), near the reactor at (4, 2, 4).
        helper.setBlock(ROOM_MONITOR, PwrRegistry.CONTAINMENT_MONITOR.get());

        ReactorBlockEntity reactor = (ReactorBlockEntity) helper.getBlockEntity(FissionTestBuilder.controllerAt(ROOM_REACTOR));

        /* Release the hydrogen once, as soon as the monitor is sealed and the reactor has found
           its containment. */
        boolean[] injected = new boolean[1];
        // A one-element array serves as the flag because the lambda cannot assign a local; it
        // limits the release to a single tick.
        helper.onEachTick(() -> {
            ContainmentMonitorBlockEntity monitor = ContainmentTestBuilder.monitor(helper, ROOM_MONITOR);
            // All four conditions must hold on the same tick: monitor present, monitor sealed,
            // reactor formed and a containment found for it.
            if(!injected[0] && monitor != null && monitor.sealed() && reactor.isFormed()
                    && reactor.getAccidents().containment(helper.getLevel()) != null) {
                injected[0] = true;
                // The amount is 3% of the monitor's air moles, so the containment's hydrogen share
                // should land near 0.03.
                reactor.getAccidents().releaseHydrogen(helper.getLevel(), ContainmentTestBuilder.airMoles(monitor) * 0.03, 293.15);
            }
        });

        helper.succeedWhen(() -> {
            ContainmentMonitorBlockEntity monitor = ContainmentTestBuilder.monitor(helper, ROOM_MONITOR);
            helper.assertTrue(injected[0] && monitor != null, "the reactor found its containment");
            helper.assertTrue(monitor.getHydrogen() > 0.02, "the containment took the hydrogen: " + monitor.getHydrogen());
            // The building stays unsealed and empty, showing the containment took the gas before
            // any building was measured.
            helper.assertTrue(!reactor.getAccidents().building().sealed() && reactor.getBuildingHydrogen() == 0.0,
                    "the building never measured it: " + reactor.getBuildingHydrogen());
            ContainmentTestBuilder.clear(helper, ROOM_MIN, ROOM_MAX);
        });
    }

    /**
     * The building's seal, hydrogen and bounds survive a save and load, and an empty save restores
     * no building.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 200)
    public static void theBuildingSurvivesSaveAndLoad(GameTestHelper helper) {
        ContainmentTestBuilder.room(helper, ROOM_MIN, ROOM_MAX, Blocks.STONE);
        FissionTestBuilder.build(helper, ROOM_REACTOR, true);
        ReactorBlockEntity reactor = (ReactorBlockEntity) helper.getBlockEntity(FissionTestBuilder.controllerAt(ROOM_REACTOR));

        helper.runAfterDelay(20, () -> {
            helper.assertTrue(reactor.isFormed(), "the reactor formed");
            ReactorAccidents accidents = reactor.getAccidents();

            accidents.releaseHydrogen(helper.getLevel(), 1.0, 293.15);
            helper.assertTrue(accidents.building().sealed(), "the stone room holds hydrogen");
            /* 3%: below the flammability limit, so nothing burns. */
            accidents.releaseHydrogen(helper.getLevel(), accidents.building().model().totalMoles() * 0.03, 293.15);
            // Kept to compare against the loaded copy below.
            double hydrogen = accidents.buildingHydrogen();

            CompoundTag saved = accidents.save();
            // The building is saved under a Building compound with a Sealed boolean.
            helper.assertTrue(saved.getCompound("Building").getBoolean("Sealed"), "saved as sealed");

            /* A fresh instance loaded from the saved tag. */
            ReactorAccidents loaded = new ReactorAccidents();
            loaded.load(saved);
            helper.assertTrue(loaded.building().sealed(), "loaded as sealed, to be measured again");
            // A difference under 1e-6 counts as the same amount.
            helper.assertTrue(Math.abs(loaded.buildingHydrogen() - hydrogen) < 1e-6,
                    "the same hydrogen: " + hydrogen + " -> " + loaded.buildingHydrogen());
            helper.assertTrue(accidents.building().bounds().equals(loaded.building().bounds()), "and the same room");

            /* An empty save loads no building at all. */
            CompoundTag empty = new ReactorAccidents().save();
            // Loading into the already filled instance shows that load replaces the building
            // instead of keeping the old one.
            loaded.load(empty);
            helper.assertTrue(!loaded.building().sealed() && loaded.buildingHydrogen() == 0.0, "an empty save restores no building");
        });

        /* Later, the room is still sealed and its hydrogen has neither burnt nor vanished. */
        helper.runAfterDelay(40, () -> {
            // Runs forty ticks from the start, about twenty after the release.
            helper.assertTrue(reactor.getAccidents().building().sealed(), "still sealed");
            // The window 0.025 to 0.031 brackets the 3% released, so the share neither burnt away
            // to zero nor drained off.
            helper.assertTrue(reactor.getBuildingHydrogen() > 0.025 && reactor.getBuildingHydrogen() < 0.031,
                    "below the flammability limit it neither burns nor vanishes: " + reactor.getBuildingHydrogen());
            ContainmentTestBuilder.clear(helper, ROOM_MIN, ROOM_MAX);
            helper.succeed();
        });
    }
}
