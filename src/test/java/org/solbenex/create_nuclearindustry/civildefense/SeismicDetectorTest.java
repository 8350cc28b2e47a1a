/*
 * Runs the seismic detector in a live test level and drives it by posting NuclearDetonationEvent
 * on the NeoForge bus and by calling Earthquakes.strike. After each post the test reads the
 * detector's event list, its comparator output and its Display Link text straight away, with no
 * ticks in between. Expected comparator values are recomputed from SeismicModel and
 * CivilDefenseConfig, so the checks follow whatever those are set to. Other tests here log in a
 * player and check which advancement is granted, or shorten the static memory setting and reload
 * the chunk. Both undo their changes in finally blocks, because the level and the config are
 * shared.
 */
package org.solbenex.create_nuclearindustry.civildefense;

import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearDisplaySources;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.civildefense.seismic.SeismicDetectorBlockEntity;
import org.solbenex.create_nuclearindustry.civildefense.seismic.SeismicEvent;
import org.solbenex.create_nuclearindustry.civildefense.seismic.SeismicModel;
import org.solbenex.create_nuclearindustry.explosive.NuclearDetonationEvent;
import org.solbenex.create_nuclearindustry.maintenance.Earthquakes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The seismic detector records each detonation in its level, newest first; its comparator follows the strongest and a Display Link shows the latest. */
class SeismicDetectorTest {

    @Test
    void recordsDetonationsWithBearingAndKeepsTheLastEight() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(303);
        // Flag 3 places the detector with a block update sent to neighbours and clients.
        level.setBlock(pos, CivilDefenseRegistry.SEISMIC_DETECTOR.get().defaultBlockState(), 3);
        // The block entity is fetched only after a couple of ticks have passed.
        NuclearTestHost.tick(2);
        SeismicDetectorBlockEntity detector = (SeismicDetectorBlockEntity) level.getBlockEntity(pos);
        Vec3 here = Vec3.atCenterOf(pos);
        assertTrue(detector.getEvents().isEmpty());
        assertEquals(0, level.getBlockState(pos).getAnalogOutputSignal(level, pos), "no signal before anything happens");

        // The event is handled during the post call, so latest() can be read on the next line
        // without ticking. The source is 300 blocks toward -z.
        NeoForge.EVENT_BUS.post(new NuclearDetonationEvent(level, here.add(0, 0, -300), 100f, 80, false));
        SeismicEvent north = detector.latest().orElseThrow();
        // The distance is measured from the block centre, so it is exactly 300.
        assertEquals(300, north.distance(), 0.01);
        assertEquals(0, north.bearing(), 0.01, "due north is bearing 0");
        // The expected signal is rebuilt from the model with the live config. For a first argument
        // of 100 at 300 blocks, this is the level the block must report.
        int strong = SeismicModel.comparatorSignal(SeismicModel.groundMotion(100.0, 300.0,
                CivilDefenseConfig.seismicFalloff), CivilDefenseConfig.seismicFullScale);
        assertTrue(strong > 0);
        assertEquals(strong, level.getBlockState(pos).getAnalogOutputSignal(level, pos));

        // This second event is 2000 blocks east with a first argument of 5, far weaker than the
        // first. It becomes the latest but not the strongest.
        NeoForge.EVENT_BUS.post(new NuclearDetonationEvent(level, here.add(2000, 0, 0), 5f, 30, true));
        assertEquals("e", SeismicModel.COMPASS[SeismicModel.compassPoint(detector.latest().orElseThrow().bearing())]);
        // The comparator still shows the first, stronger event, not the newest one.
        assertEquals(strong, level.getBlockState(pos).getAnalogOutputSignal(level, pos), "the strongest recent event sets the signal");

        for (int i = 0; i < 10; i++) {
            // Distances run from 1000 to 1009. Together with the two earlier events, that is
            // twelve entries, which overfills the list.
            NeoForge.EVENT_BUS.post(new NuclearDetonationEvent(level, here.add(-1000 - i, 0, 0), 10f, 20, false));
        }
        // Only CAPACITY entries are kept; the oldest are dropped.
        assertEquals(SeismicDetectorBlockEntity.CAPACITY, detector.getEvents().size());
        // Index 0 is the last one posted, i = 9, at 1009 blocks.
        assertEquals(1009, detector.getEvents().get(0).distance(), 0.01, "newest first");

        DisplaySource source = AllNuclearDisplaySources.SEISMIC_DETECTOR.get();
        assertTrue(DisplaySource.getAll(level, pos).contains(source), "a Display Link can read the detector");
        // The context links the detector at pos to a target two blocks above. Only the first line
        // of the returned text is checked.
        MutableComponent line = source.provideText(new DisplayLinkContext(level, pos, pos.above(2)),
                new DisplayTargetStats(1, 32, null)).get(0);
        assertEquals(detector.latest().orElseThrow().describe().getString(), line.getString(), "the latest detonation");
    }

    @Test
    void anEarthquakeOnTheListDoesNotGrantTheDetonationAdvancement() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(25800);
        level.setBlock(pos, CivilDefenseRegistry.SEISMIC_DETECTOR.get().defaultBlockState(), 3);
        // A logged-in player stands 3 blocks off diagonally, so any grant tied to a nearby
        // detection can reach them.
        ServerPlayer near = NuclearTestHost.loggedIn("seismologist", pos.offset(-3, 0, -3));
        try {
            NuclearTestHost.tick(2);
            SeismicDetectorBlockEntity detector = (SeismicDetectorBlockEntity) level.getBlockEntity(pos);
            // A quake 300 blocks south is recorded on the detector, like a detonation.
            Earthquakes.strike(level, pos.south(300), 3.0);
            // A tolerance of one block allows for measuring from the block centre to a block
            // position.
            assertEquals(300, detector.latest().orElseThrow().distance(), 1, "the quake is on the detector's list");
            assertFalse(shook(near), "a quake is not a detonation");

            NeoForge.EVENT_BUS.post(new NuclearDetonationEvent(level, Vec3.atCenterOf(pos).add(0, 0, -300), 100f, 80, false));
            assertTrue(shook(near), "a detonation picked up grants it");
        } finally {
            // The player is removed even if an assertion fails, so later tests in the shared
            // server do not see them.
            near.getServer().getPlayerList().remove(near);
        }
    }

    @Test
    void aComparatorIsToldWhenTheDetonationRanOutOfMemoryWhileTheDetectorWasUnloaded() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(27300);
        level.setBlock(pos, CivilDefenseRegistry.SEISMIC_DETECTOR.get().defaultBlockState(), 3);
        NuclearTestHost.tick(2);
        SeismicDetectorBlockEntity detector = (SeismicDetectorBlockEntity) level.getBlockEntity(pos);
        // The comparator sits east of the detector, facing west, reading it.
        var comparator = NuclearTestHost.comparator(pos.east(), Direction.WEST);
        NeoForge.EVENT_BUS.post(new NuclearDetonationEvent(level, Vec3.atCenterOf(pos).add(0, 0, -300), 100f, 80, false));
        assertTrue(comparator.output() > 0, "the comparator reads the detonation");
        // The static memory setting is saved here so it can be put back. At 1 second it is shorter
        // than the 40 ticks the chunk spends unloaded.
        int memory = CivilDefenseConfig.seismicMemorySeconds;
        CivilDefenseConfig.seismicMemorySeconds = 1;
        try {
            // The detector's chunk is saved and unloaded, and loaded again once the detonation is past its memory.
            SeismicDetectorBlockEntity loaded = NuclearTestHost.reload(detector, () -> NuclearTestHost.tick(40));
            // A further 25 ticks are run after loading before the signal and the comparator are
            // checked.
            NuclearTestHost.tick(25);
            assertEquals(0, loaded.comparatorSignal(), "the detonation is forgotten");
            assertEquals(0, comparator.output(), "and the comparator beside it is told so");
        } finally {
            // Restored in finally, because the config field is static and shared by every test.
            CivilDefenseConfig.seismicMemorySeconds = memory;
        }
    }

    private static boolean shook(ServerPlayer player) {
        // Checks whether the "seismic" advancement has been granted to the player.
        return NuclearTestHost.granted(player, "seismic");
    }
}
