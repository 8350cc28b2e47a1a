/*
 * Tests of the ground station block, each built on a fresh station placed at AT by station(). A
 * test drives the station, its menu payload, its display source or the tactical linker directly,
 * stores the results in locals, and only then checks them inside succeedWhen, which retries the
 * checks until they pass or the test times out. The satellite test also uses the level's shared
 * SatelliteTracker, so it waits for the station to tick before sampling and removes its satellite
 * afterwards.
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.mojang.authlib.GameProfile;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.link.TacticalLink;
import org.solbenex.create_nuclearindustry.missile.link.TacticalLinkerItem;
import org.solbenex.create_nuclearindustry.missile.orbit.GroundStationBlockEntity;
import org.solbenex.create_nuclearindustry.missile.orbit.GroundStationConfigurePayload;
import org.solbenex.create_nuclearindustry.missile.orbit.GroundStationDisplaySource;
import org.solbenex.create_nuclearindustry.missile.orbit.GroundStationMenu;
import org.solbenex.create_nuclearindustry.missile.orbit.Orbit;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitRegistry;
import org.solbenex.create_nuclearindustry.missile.orbit.Satellite;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteKind;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteTracker;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;

/**
 * The ground station: its code and its pass, the menu's configuration, the linker's link, and the
 * satellites the station counts.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class GroundStationTests {

    private static final String BATCH = "ground_station";
    /**
     * Relative to the test structure; each test's station sits here, and the linker test clicks
     * this same spot.
     */
    private static final BlockPos AT = new BlockPos(4, 2, 4);

    /**
     * Placing the block creates its block entity, which is then cast to the station type; this is
     * the only way the tests get a station.
     */
    private static GroundStationBlockEntity station(GameTestHelper h) {
        h.setBlock(AT, OrbitRegistry.GROUND_STATION.get());
        return (GroundStationBlockEntity) h.getBlockEntity(AT);
    }

  /** The station needs its assembly turning and its code spelled in full, and says so. */
  @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void needsRotationAndCompleteCode(GameTestHelper h) {
        GroundStationBlockEntity station = station(h);

        // A two-letter code with the dish turning at the minimum speed: the test expects
        // operational() to be false here, so speed alone is not enough.
        station.setCode("ab");
        station.setSpeed((float) MissileConfig.minimumRpm);
        boolean incomplete = station.operational();

        station.setCode("ab-12x"); // sanitized to "AB12" — a full code, still no dish turning
        // The code is now complete, so stopping the dish is what keeps the station from running.
        station.setSpeed(0.0F);
        boolean stopped = station.operational();

        // Exactly minimumRpm counts as turning fast enough, since the test expects the station to
        // run now.
        station.setSpeed((float) MissileConfig.minimumRpm);
        boolean working = station.operational();

        List<MutableComponent> lines = new GroundStationDisplaySource().read(station);
        boolean displaysCode = lines.get(1).getContents() instanceof TranslatableContents text
                && Arrays.asList(text.getArgs()).contains("AB12");

        h.succeedWhen(() -> {
            h.assertTrue(!incomplete && !stopped && working, "station needs full code and rotation");
            h.assertTrue(station.code().equals("AB12"), "station sanitizes code");
            h.assertTrue(lines.size() == 4, "display provides status, code, count and pass");
            h.assertTrue(displaysCode, "display names network");
        });
    }

  /** The open menu may set the code, but only from nearby. */
  @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void configurePayloadSanitizesAndChecksDistance(GameTestHelper h) {
        GroundStationBlockEntity station = station(h);
        // A random profile id gives the test its own fake player.
        FakePlayer player = FakePlayerFactory.get(h.getLevel(),
                new GameProfile(UUID.randomUUID(), "station_test"));
        BlockPos pos = station.getBlockPos();
        // Centred one block above the station, well within reach for the nearby edit.
        player.moveTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5);
        // Gives the player an open station menu, which the payload is sent against.
        player.containerMenu = new GroundStationMenu(1, player.getInventory(), station, pos);

        // A nearby edit is applied, sanitized.
        boolean accepted = GroundStationConfigurePayload.apply(player,
                new GroundStationConfigurePayload(pos, "a-b12z"));
        // Read before the distant edit, so the later check shows that the far edit left this value
        // unchanged.
        String code = station.code();

        // An edit from far away is rejected.
        player.moveTo(pos.getX() + 100, pos.getY(), pos.getZ());
        // A hundred blocks away, apply() is expected to return false and keep "AB12".
        boolean remote = GroundStationConfigurePayload.apply(player,
                new GroundStationConfigurePayload(pos, "FAIL"));

        h.succeedWhen(() -> {
            h.assertTrue(accepted && code.equals("AB12"), "nearby menu edit is sanitized");
            h.assertTrue(!remote && station.code().equals("AB12"), "distant edit rejected");
        });
    }

  /** The tactical linker can store a ground station. */
  @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void linkerStoresGroundStation(GameTestHelper h) {
        GroundStationBlockEntity station = station(h);
        ItemStack stack = new ItemStack(SiloRegistry.TACTICAL_LINKER.get());

        // Helpers shared with the linker tests build a player holding the stack and use it on the
        // block at AT.
        Player player = TacticalLinkerTests.player(h, stack);
        TacticalLinkerTests.click(h, player, stack, AT);
        TacticalLink stored = TacticalLinkerItem.getLink(stack);

        h.succeedWhen(() -> {
            h.assertTrue(stored != null, "linker stores station");
            h.assertTrue(stored.kind() == TacticalLink.Kind.GROUND_STATION
                    && stored.target().pos().equals(station.getBlockPos()), "station kind and position preserved");
        });
    }

  /**
   * The station reports the satellites on its code and the next pass, sampled after it has had time
   * to tick.
   */
  @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void stationCountsSatellitesAndShowsCurrentPass(GameTestHelper h) {
        GroundStationBlockEntity station = station(h);
        // Matches the network code given to the satellite below, so the station counts it.
        station.setCode("S2GS");
        ServerLevel level = h.getLevel();
        BlockPos pos = station.getBlockPos();

        // A geostationary satellite above the station.
        Satellite satellite = new Satellite(UUID.randomUUID(), "CM-T", "S2GS", SatelliteKind.COMMS,
                Orbit.geo(pos.getX(), pos.getZ(), 1000.0, level.getGameTime(), Orbit.Bounds.UNBOUNDED),
                null, level.getGameTime());
        // The tracker belongs to the level and outlives this test, which is why the satellite is
        // removed once sampled.
        SatelliteTracker.get(level).add(level, satellite);

        // Both start at -1 so the checks fail until the sequence below has stored real values.
        long[] sample = {-1, -1};
        // Twenty-one idle ticks let the station tick at least once and refresh its count and pass.
        h.startSequence()
                .thenIdle(21)
                .thenExecute(() -> {
                    sample[0] = station.satelliteCount();
                    sample[1] = station.nextPass();
                    // Taken out again so later tests start without it.
                    SatelliteTracker.get(level).remove(level, satellite.id(), SatelliteTracker.Removal.DEORBITED);
                });
        h.succeedWhen(() -> {
            h.assertTrue(sample[0] == 1, "station counts its satellite");
            // A pass of 0 means the geostationary satellite over the station is in view right now.
            h.assertTrue(sample[1] == 0, "station sees the parked satellite now");
        });
    }
}
