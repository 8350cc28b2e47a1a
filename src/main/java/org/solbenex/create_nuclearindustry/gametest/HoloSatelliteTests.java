/*
 * Game tests for the holo table's orbital side: uplink ground stations, communications and
 * early-warning satellites, the picture sent to clients, and satellite launches from a silo. The
 * static helpers build fixtures in a fixed pattern: place and link a station, give a fake player
 * the table's menu, run a command payload straight through its server-side handler, and register a
 * satellite with the level's tracker. Each test body runs one tick after start and drives the
 * table through toggleLink, picture() and commands. Satellites, flights and the static
 * MissileConfig value that a test changes are undone in finally blocks, because trackers live on
 * the level and config fields are shared by every test in the batch.
 */
package org.solbenex.create_nuclearindustry.gametest;

import io.netty.buffer.Unpooled;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearDataComponents;
import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.flight.Warhead;
import org.solbenex.create_nuclearindustry.missile.holo.HoloCommandPayload;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTableBlockEntity;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTableMenu;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTracksPayload;
import org.solbenex.create_nuclearindustry.missile.link.TacticalDevice;
import org.solbenex.create_nuclearindustry.missile.link.TacticalLink;
import org.solbenex.create_nuclearindustry.missile.orbit.GroundStationBlockEntity;
import org.solbenex.create_nuclearindustry.missile.orbit.Orbit;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitConfig;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitRegistry;
import org.solbenex.create_nuclearindustry.missile.orbit.Satellite;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteKind;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteTracker;
import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;
import org.solbenex.create_nuclearindustry.missile.radar.RadarNetwork;
import org.solbenex.create_nuclearindustry.missile.silo.RocketSectionEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;

/**
 * Uplink stations, communications satellites, the orbital picture, orbital launches and the shared
 * early-warning picture.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class HoloSatelliteTests {
    /**
     * Every test here names this batch, so all five run together in the same group.
     */
    private static final String BATCH = "holo_satellite";

    /**
     * Places a ground station at relative (11 + index, 1, 11), so indexes 0, 1 and 2 land on
     * adjacent blocks along x. It then sets the code and a running speed and links the station to
     * the table. The toggleLink result is dropped, so a caller that needs to know whether the link
     * took must check the table itself.
     */
    static GroundStationBlockEntity station(GameTestHelper helper, HoloTableBlockEntity table, int index,
                                            String code) {
        BlockPos pos = helper.absolutePos(new BlockPos(11 + index, 1, 11));
        // Flag 2 sends the change to clients without neighbour block updates.
        helper.getLevel().setBlock(pos, OrbitRegistry.GROUND_STATION.get().defaultBlockState(), 2);
        // The cast relies on the ground station block creating this block entity as soon as the
        // block is set.
        var be = (GroundStationBlockEntity) helper.getLevel().getBlockEntity(pos);
        be.setCode(code);
        // A station needs this speed to supply its code: the first test drops it to 0 and the
        // network moves to the next station.
        be.setSpeed((float) MissileConfig.minimumRpm);
        table.toggleLink(GlobalPos.of(helper.getLevel().dimension(), pos));
        return be;
    }

    /**
     * The fake player stands at the shared test centre, and its containerMenu is set to a menu
     * bound to this table's position before any command is sent through it.
     */
    static FakePlayer operator(GameTestHelper helper, HoloTableBlockEntity table) {
        FakePlayer player = HoloTableTests.player(helper, HoloTableTests.CENTRE);
        player.containerMenu = new HoloTableMenu(1, player.getInventory(), table.getBlockPos());
        return player;
    }

    /**
     * Builds the payload with the table's position, the action byte, a target position, x, z, arg,
     * an optional satellite id and an empty list. It calls the server-side execute directly and
     * returns its Command result, so no packet is sent.
     */
    static HoloCommandPayload.Command command(FakePlayer player, HoloTableBlockEntity table, byte action,
                                              BlockPos silo, int x, int z, int arg, java.util.UUID id) {
        return HoloCommandPayload.execute(player, new HoloCommandPayload(table.getBlockPos(), action, silo,
                x, z, arg, id, java.util.List.of()));
    }

    /**
     * Registers a communications satellite whose orbit centres on (x, z), with bounds a square of
     * 10,000 blocks either way. The caller owns removal from the tracker.
     */
    static Satellite satellite(GameTestHelper helper, String code, boolean geo, double x, double z) {
        long now = helper.getLevel().getGameTime();
        // For example, x = 20,000,000 gives a minimum x of 19,990,000 and a maximum x of
        // 20,010,000.
        Orbit.Bounds bounds = new Orbit.Bounds(x - 10_000, z - 10_000, x + 10_000, z + 10_000);
        Orbit orbit = geo ? Orbit.geo(x, z, 8_000, now, bounds)
                : Orbit.leo(x, z, 0, 1_600, now, 0.1, bounds);
        // A random id keeps satellites from separate tests or runs from colliding in the
        // level-wide tracker.
        Satellite sat = new Satellite(UUID.randomUUID(), "CM-S3", code, SatelliteKind.COMMS, orbit, null, now);
        SatelliteTracker.get(helper.getLevel()).add(helper.getLevel(), sat);
        return sat;
    }

    /** Stations uplink: they fill the two slots, the network can fall back, and everything persists. */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void stationsPersistAndSupplyNetwork(GameTestHelper helper) {
        // The body waits one tick so the template is placed before blocks are set and read.
        helper.runAfterDelay(1, () -> {
            HoloTableBlockEntity table = HoloTableTests.table(helper);
            var silo = new SiloTestBuilder().tanks(2).build(helper);
            // Linking the silo lets the test check that the table's network code is passed on to
            // linked silos.
            table.toggleLink(GlobalPos.of(helper.getLevel().dimension(), silo.getBlockPos()));
            var first = station(helper, table, 0, "S3A1");
            var second = station(helper, table, 1, "S3A2");
            var third = station(helper, table, 2, "S3A3");
            // Only the count is checked here, because station() ignored the refusal of the third
            // link. The next assertion checks that refusal explicitly.
            helper.assertTrue(table.stations().size() == 2, "only two stations link");
            helper.assertTrue(table.toggleLink(GlobalPos.of(helper.getLevel().dimension(),
                    third.getBlockPos())) == TacticalDevice.Result.FULL, "third refused");
            // With both stations running, the code comes from the first one linked.
            helper.assertTrue(table.network().equals("S3A1"), "first operational station supplies code");
            first.setSpeed(0);
            // Calling picture() after the speed change is what the following assertion depends on.
            // The table re-evaluates its stations there, then hands the fallback code to the silo.
            table.picture();
            helper.assertTrue(table.network().equals("S3A2") && silo.network().equals("S3A2"),
                    "fallback code reaches silo");
            // Save and load go through the block entity's NBT with registry access. clearLinks()
            // in between proves that the two stations come back from the tag and were not merely
            // left in memory.
            CompoundTag saved = table.saveWithoutMetadata(helper.getLevel().registryAccess());
            table.clearLinks();
            table.loadWithComponents(saved, helper.getLevel().registryAccess());
            helper.assertTrue(table.stations().size() == 2, "stations saved");
            FakePlayer player = operator(helper, table);
            // Aimed at the second station's position, this command must return OK. With the first
            // station stopped, nothing operational is left afterwards.
            helper.assertTrue(command(player, table, (byte) 17,
                    second.getBlockPos(), 0, 0, 0, null) == HoloCommandPayload.Command.OK, "station unlink command");
            table.picture();
            // An empty code on the silo as well shows that picture() also clears the silo when no
            // station runs.
            helper.assertTrue(table.network().isEmpty() && silo.network().isEmpty(),
                    "no operational station clears silo code");
            // The first station is still linked, although stopped, so the same toggle that adds a
            // station now removes it.
            helper.assertTrue(table.toggleLink(GlobalPos.of(helper.getLevel().dimension(),
                    first.getBlockPos())) == TacticalDevice.Result.REMOVED, "toggle removes station");
            helper.succeed();
        });
    }

    /** The picture shows own satellites and catalogued foreign ones only, survives a codec round trip,
     *  and deorbit authorization follows ownership. */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void pictureCatalogueAndOrbitalRoundTrip(GameTestHelper helper) {
        helper.runAfterDelay(1, () -> {
            HoloTableBlockEntity table = HoloTableTests.table(helper);
            // The station's code matches the own satellite's code, and the table uses that match
            // to mark the satellite as its own.
            station(helper, table, 0, "S3PC");
            SatelliteTracker tracker = SatelliteTracker.get(helper.getLevel());
            // Three satellites 1,000 blocks apart along x, far from the test area, so only code
            // and catalogue decide what the picture shows.
            Satellite own = satellite(helper, "S3PC", false, 20_000_000, 20_000_000);
            Satellite known = satellite(helper, "S3FK", false, 20_001_000, 20_000_000);
            Satellite hidden = satellite(helper, "S3FH", false, 20_002_000, 20_000_000);
            // Cataloguing under the table's code is what makes one foreign satellite visible while
            // the other stays hidden.
            tracker.catalogue(known.id(), "S3PC");
            // The buffer is created before try so that finally always releases it.
            var buf = new net.minecraft.network.RegistryFriendlyByteBuf(Unpooled.buffer(),
                    helper.getLevel().registryAccess());
            try {
                HoloTracksPayload view = table.picture();
                var sats = view.orbital().satellites();
                // Exactly two entries: the own satellite sorted first and the catalogued foreign
                // one; the uncatalogued one is absent.
                helper.assertTrue(sats.size() == 2 && sats.getFirst().id().equals(own.id())
                        && sats.getFirst().own(), "own satellites first, hidden foreign excluded");
                helper.assertTrue(sats.stream().anyMatch(s -> s.id().equals(known.id()) && !s.own()),
                        "catalogued foreign visible");
                helper.assertTrue(view.orbital().stations().size() == 1
                        && view.orbital().code().equals("S3PC"), "station picture");
                HoloTracksPayload.CODEC.encode(buf, view);
                HoloTracksPayload back = HoloTracksPayload.CODEC.decode(buf);
                // Equality checks the decoded content, and an unreadable buffer shows the decoder
                // consumed exactly the bytes the encoder wrote.
                helper.assertTrue(back.orbital().equals(view.orbital()) && !buf.isReadable(),
                        "orbital payload round trip");
                FakePlayer player = operator(helper, table);
                // The same command with the foreign id is refused as NOT_OWN. With the own id it
                // returns OK and the tracker no longer holds that satellite.
                helper.assertTrue(command(player, table, (byte) 15, BlockPos.ZERO,
                        0, 0, 0, known.id()) == HoloCommandPayload.Command.NOT_OWN, "foreign cannot deorbit");
                helper.assertTrue(command(player, table, (byte) 15, BlockPos.ZERO,
                        0, 0, 0, own.id()) == HoloCommandPayload.Command.OK && tracker.get(own.id()) == null,
                        "own deorbits");
            } finally {
                buf.release();
                // All three are removed whatever the assertions did, because the tracker belongs
                // to the level and outlives this test.
                for (Satellite sat : java.util.List.of(own, known, hidden))
                    tracker.remove(helper.getLevel(), sat.id(), SatelliteTracker.Removal.DEORBITED);
            }
            helper.succeed();
        });
    }

    /** A communications satellite over the table extends linker range; accepted beyond the base range, the
     *  relay gate passes a remote controller, and losing the satellite closes the range again. */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void communicationsExtendLinkerAndCommandRange(GameTestHelper helper) {
        helper.runAfterDelay(1, () -> {
            HoloTableBlockEntity table = HoloTableTests.table(helper);
            station(helper, table, 0, "S3RL");
            var silo = new SiloTestBuilder().tanks(2).build(helper);
            FakePlayer player = operator(helper, table);
            // A GEO satellite centred on the table's own x and z puts the table under coverage.
            Satellite relay = satellite(helper, "S3RL", true,
                    table.getBlockPos().getX(), table.getBlockPos().getZ());
            SatelliteTracker tracker = SatelliteTracker.get(helper.getLevel());
            // The configured range is static and shared, so the original value is kept for
            // restoring in finally.
            double range = MissileConfig.tacticalLinkRange;
            try {
                // A range of 1 puts the silo out of base reach, so any success below has to come
                // through the satellite.
                MissileConfig.tacticalLinkRange = 1;
                GlobalPos link = GlobalPos.of(helper.getLevel().dimension(), silo.getBlockPos());
                helper.assertTrue(table.inLinkRange(silo.getBlockPos()), "communications relay extends range");
                var stack = new ItemStack(SiloRegistry.TACTICAL_LINKER.get());
                // The linker item carries a link to the silo as a launch controller and is used on
                // the table's top face, as a player would click.
                stack.set(AllNuclearDataComponents.TACTICAL_LINK.get(), new TacticalLink(link,
                        TacticalLink.Kind.LAUNCH_CONTROLLER));
                player.setItemInHand(InteractionHand.MAIN_HAND, stack);
                BlockPos at = table.getBlockPos();
                stack.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                        new BlockHitResult(at.getCenter(), Direction.UP, at, false)));
                helper.assertTrue(table.silos().contains(link),
                        "linker accepts relay beyond normal range");
                // A command aimed at the out-of-range silo still returns OK while the relay is up.
                helper.assertTrue(command(player, table, (byte) 0, silo.getBlockPos(),
                        0, 0, 0, null) == HoloCommandPayload.Command.OK, "relay allows controller command");
                tracker.remove(helper.getLevel(), relay.id(), SatelliteTracker.Removal.DEORBITED);
                // Removing the relay must close the range again, so the extension depends on live
                // coverage.
                helper.assertTrue(!table.inLinkRange(silo.getBlockPos()), "range extension ends without coverage");
            } finally {
                MissileConfig.tacticalLinkRange = range;
                // A second removal covers the case where an assertion failed before the relay was
                // removed.
                tracker.remove(helper.getLevel(), relay.id(), SatelliteTracker.Removal.DEORBITED);
            }
            helper.succeed();
        });
    }

    /** An early-warning satellite, with no radar linked to the table, puts a flight into the table's
     *  tracks exactly once and into its picture. */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void earlyWarningTracksReachTableWithoutLinkedRadar(GameTestHelper helper) {
        helper.runAfterDelay(1, () -> {
            HoloTableBlockEntity table = HoloTableTests.table(helper);
            station(helper, table, 0, "S3EW");
            long now = helper.getLevel().getGameTime();
            // An early-warning satellite with unbounded orbit bounds, on the same network code as
            // the table's station.
            Orbit orbit = Orbit.geo(20_000_000, 20_000_000, 1_600, now, Orbit.Bounds.UNBOUNDED);
            Satellite sat = new Satellite(UUID.randomUUID(), "EW-S3", "S3EW",
                    SatelliteKind.EARLY_WARNING, orbit, null, now);
            SatelliteTracker satellites = SatelliteTracker.get(helper.getLevel());
            satellites.add(helper.getLevel(), sat);
            FlightTracker flights = FlightTracker.get(helper.getLevel());
            var start = new net.minecraft.world.phys.Vec3(20_000_000, 1_000, 20_000_000);
            // The flight starts inside that satellite's area, with zero initial velocity and an
            // inert warhead.
            Flight flight = flights.launch(helper.getLevel(), MissileDesign.LEGACY_PAD, start,
                    net.minecraft.world.phys.Vec3.ZERO, start.add(1_000, -937, 0),
                    net.minecraft.core.BlockPos.containing(start), Warhead.INERT, null);
            try {
                // The refresh is what moves satellite detections into the tables; no radar block
                // is linked here.
                RadarNetwork.refresh(helper.getLevel());
                // Counting matches by flight id catches a track that is merged twice.
                helper.assertTrue(table.tracks().stream().filter(t -> t.id().equals(flight.id())).count() == 1,
                        "network early warning merged once");
                helper.assertTrue(table.picture().tracks().stream().anyMatch(t -> t.id().equals(flight.id())),
                        "network track in picture");
            } finally {
                // The flight and satellite are level-wide state, so both are removed even when an
                // assertion fails.
                flights.remove(helper.getLevel(), flight);
                satellites.remove(helper.getLevel(), sat.id(), SatelliteTracker.Removal.DEORBITED);
            }
            helper.succeed();
        });
    }

    /** A silo with a satellite payload counts down on command once the launch guards pass: station
     *  required, bounds enforced, GEO out of reach of two stages. */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void launchCommandsValidateAndCountDown(GameTestHelper helper) {
        helper.runAfterDelay(1, () -> {
            // A liquid-fuel silo with four tanks and two stages; the GEO refusal below depends on
            // it having only two stages.
            SiloTestBuilder builder = new SiloTestBuilder().liquid().tanks(4).stages(2);
            SiloControllerEntity silo = builder.build(helper);
            // The fairing goes directly above the built stack, and its slot 0 receives a
            // communications satellite as the payload.
            BlockPos payload = SiloTestBuilder.FLOOR.above(builder.height());
            helper.setBlock(payload, SiloRegistry.SATELLITE_FAIRING.get());
            var fairing = (RocketSectionEntity) helper.getBlockEntity(payload);
            fairing.contents().insertItem(0, new ItemStack(OrbitRegistry.COMMS_SATELLITE.get()), false);
            silo.setSpeed((float) MissileConfig.minimumRpm);
            // Speed is set before validate() so the silo checks itself in a running state.
            silo.validate();
            HoloTableBlockEntity table = HoloTableTests.table(helper);
            table.toggleLink(GlobalPos.of(helper.getLevel().dimension(), silo.getBlockPos()));
            FakePlayer player = operator(helper, table);
            BlockPos pos = silo.getBlockPos();
            var bounds = OrbitConfig.bounds(helper.getLevel().getWorldBorder());
            // The target is the centre of the orbit bounds: bounds from -1,000 to 1,000 on x give
            // x = 0.
            int x = (int) ((bounds.minX() + bounds.maxX()) / 2), z = (int) ((bounds.minZ() + bounds.maxZ()) / 2);
            try {
                // No station is linked yet, so the launch is refused. The launcher still appears
                // in the orbital picture.
                helper.assertTrue(command(player, table, (byte) 14, pos, x, z, 0, null)
                        == HoloCommandPayload.Command.NO_STATION, "launch requires station");
                helper.assertTrue(table.picture().orbital().launchers().size() == 1,
                        "launcher visible without station");
                station(helper, table, 0, "S3LA");
                // One block past the maximum x is enough to be refused as OUT_OF_BOUNDS.
                helper.assertTrue(command(player, table, (byte) 14, pos,
                        (int) bounds.maxX() + 1, z, 0, null) == HoloCommandPayload.Command.OUT_OF_BOUNDS,
                        "outside orbit bounds refused");
                // With arg 1 instead of 0, the two-stage silo is refused with NO_ORBIT. The same
                // target with arg 0 is accepted.
                helper.assertTrue(command(player, table, (byte) 14, pos, x, z, 1, null)
                        == HoloCommandPayload.Command.NO_ORBIT, "two stages cannot reach GEO");
                helper.assertTrue(command(player, table, (byte) 14, pos, x, z, 0, null)
                        == HoloCommandPayload.Command.OK, "LEO accepted");
                // An accepted launch puts the silo straight into COUNTDOWN with a non-negative
                // counter.
                helper.assertTrue(silo.state() == SiloControllerEntity.State.COUNTDOWN
                        && silo.countdown() >= 0, "satellite counts down");
            } finally {
                // Disarming in finally stops the countdown from carrying on after the test has
                // ended.
                silo.disarm();
            }
            helper.succeed();
        });
    }
}
