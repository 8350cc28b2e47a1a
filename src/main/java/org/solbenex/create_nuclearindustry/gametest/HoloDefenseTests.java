/*
 * Game tests that check how a holo table works with linked interceptor batteries and radars: the
 * linker item, the link limit, defense settings, payload encoding, command results and the
 * automatic fire loop. Private helpers build each fixture in the test level: an eight-block
 * battery, a linked radar, a coasting target flight, and a fake operator with the table's menu
 * open. Commands go straight through HoloCommandPayload.execute on the server instead of over the
 * network. FlightTracker, EngagementBoard and MissileConfig state outlives a single test, so each
 * test removes its flights and reservations, and the radar helper restores the config values it
 * changes.
 */
package org.solbenex.create_nuclearindustry.gametest;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseRegistry;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseSettings;
import org.solbenex.create_nuclearindustry.missile.defense.Doctrine;
import org.solbenex.create_nuclearindustry.missile.defense.EngagementBoard;
import org.solbenex.create_nuclearindustry.missile.defense.InterceptorDesigns;
import org.solbenex.create_nuclearindustry.missile.defense.ShooterType;
import org.solbenex.create_nuclearindustry.missile.defense.battery.InterceptorBatteryEntity;
import org.solbenex.create_nuclearindustry.missile.defense.battery.InterceptorBatteryPartBlock;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.flight.Warhead;
import org.solbenex.create_nuclearindustry.missile.holo.HoloCommandPayload;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTableBlockEntity;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTableMenu;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTracksPayload;
import org.solbenex.create_nuclearindustry.missile.link.TacticalDevice;
import org.solbenex.create_nuclearindustry.missile.link.TacticalLink;
import org.solbenex.create_nuclearindustry.missile.link.TacticalLinkerItem;
import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;
import org.solbenex.create_nuclearindustry.missile.physics.V3;
import org.solbenex.create_nuclearindustry.missile.radar.RadarBlockEntity;
import org.solbenex.create_nuclearindustry.missile.radar.RadarNetwork;
import org.solbenex.create_nuclearindustry.missile.radar.RadarRegistry;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;

/** Integration tests: linker, settings, command authority and table defense loop. */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public final class HoloDefenseTests {
    /**
     * Groups these tests into one batch. BATTERY and RADAR are positions relative to the template
     * origin.
     */
    private static final String BATCH = "holo_defense";
    private static final BlockPos BATTERY = new BlockPos(7, 1, 4);
    private static final BlockPos RADAR = new BlockPos(12, 1, 10);

    /**
     * Builds a battery whose master sits at the given relative position, with seven part blocks
     * filling the rest of a 2x2x2 cube. Flag 2 updates clients without neighbour updates.
     */
    private static InterceptorBatteryEntity battery(GameTestHelper h, BlockPos relative) {
        ServerLevel level = h.getLevel();
        BlockPos pos = h.absolutePos(relative);
        level.setBlock(pos, DefenseRegistry.BATTERY.get().defaultBlockState(), 2);
        // Each index from 1 to 7 gives its three bits as x, y and z offsets. For example, 5
        // (binary 101) gives offset (1,0,1). Index 0 is the master itself, so the cube is covered
        // exactly once, and each part records its index in OFFSET.
        for (int i = 1; i < 8; i++) {
            level.setBlock(pos.offset(i & 1, i >> 1 & 1, i >> 2 & 1),
                    DefenseRegistry.BATTERY_PART.get().defaultBlockState()
                            .setValue(InterceptorBatteryPartBlock.OFFSET, i), 2);
        }
        h.assertTrue(level.getBlockEntity(pos) instanceof InterceptorBatteryEntity, "battery master exists");
        return (InterceptorBatteryEntity) level.getBlockEntity(pos);
    }

    /**
     * The position must be newly accepted. Any other toggle result fails the test.
     */
    private static void link(GameTestHelper h, HoloTableBlockEntity table, BlockPos pos) {
        h.assertTrue(table.toggleLink(GlobalPos.of(h.getLevel().dimension(), pos)) == TacticalDevice.Result.ADDED,
                "link accepted");
    }

    /**
     * Gives the fake player an open HoloTableMenu for this table, so commands run as if from the
     * table's screen.
     */
    private static FakePlayer operator(GameTestHelper h, HoloTableBlockEntity table) {
        FakePlayer player = HoloTableTests.player(h, HoloTableTests.CENTRE);
        player.containerMenu = new HoloTableMenu(1, player.getInventory(), table.getBlockPos());
        return player;
    }

    /**
     * Runs one command synchronously with a zero block position and an empty list, and returns the
     * result enum for the test to assert on.
     */
    private static HoloCommandPayload.Command command(FakePlayer player,
                                                      HoloTableBlockEntity table,
                                                      byte action,
                                                      int x,
                                                      int z,
                                                      int arg,
                                                      UUID flight) {
        return HoloCommandPayload.execute(player, new HoloCommandPayload(table.getBlockPos(), action,
                BlockPos.ZERO, x, z, arg, flight, List.of()));
    }

    /**
     * Launches a target 100 blocks east and 150 up from the table centre, moving west and
     * downward, aimed at the table. After one flight step it must report burned out, so later
     * checks see a coasting track. A null owner leaves it unowned.
     */
    private static Flight coast(GameTestHelper h, HoloTableBlockEntity table, UUID owner) {
        var ground = table.getBlockPos().getCenter();
        Flight flight = FlightTracker.get(h.getLevel()).launch(h.getLevel(),
                new MissileDesign(List.of(), 0.4, 0.0), ground.add(100.0, 150.0, 0.0),
                new Vec3(-0.4, -0.1, 0.0), ground, BlockPos.containing(ground), Warhead.INERT, owner);
        flight.flight().step(MissileConfig.flightParams());
        h.assertTrue(flight.flight().burnedOut(), "target is coasting");
        return flight;
    }

    /**
     * Places a radar at RADAR and links it to the table.
     */
    private static RadarBlockEntity radar(GameTestHelper h, HoloTableBlockEntity table) {
        h.setBlock(RADAR, RadarRegistry.RADAR.get());
        RadarBlockEntity radar = (RadarBlockEntity) h.getBlockEntity(RADAR);
        h.assertTrue(radar != null, "radar exists");
        link(h, table, radar.getBlockPos());
        return radar;
    }

    /**
     * Changes two MissileConfig statics for one refresh. The finally block puts the saved values
     * back even if the refresh throws, so later tests see the original configuration.
     */
    private static void refresh(GameTestHelper h, RadarBlockEntity radar) {
        double base = MissileConfig.radarBaseRange;
        double earth = MissileConfig.radarEarthRadius;
        try {
            MissileConfig.radarBaseRange = 0.0;
            MissileConfig.radarEarthRadius = 0.0;
            // The radar runs at the configured minimum speed before the network refresh, and the
            // network refresh comes before the radar's own refresh.
            radar.setSpeed((float) MissileConfig.minimumRpm);
            RadarNetwork.refresh(h.getLevel());
            radar.refresh();
        } finally {
            MissileConfig.radarBaseRange = base;
            MissileConfig.radarEarthRadius = earth;
        }
    }

    /**
     * Links eight batteries through the linker item, then checks that a ninth is refused, that
     * links survive a save and load, and that single unlink and clear-all work.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void linkerResolvesBatteryPartsAndNinthIsFull(GameTestHelper h) {
        HoloTableBlockEntity table = HoloTableTests.table(h);
        FakePlayer player = operator(h, table);
        ItemStack linker = new ItemStack(SiloRegistry.TACTICAL_LINKER.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, linker);
        for (int i = 0; i < 9; i++) {
            // Lays out a 3x3 grid with a spacing of 3, so each 2x2 battery keeps a one-block gap.
            // For example, i=4 gives (8,1,4) and i=8 gives (11,1,7), whose cube still fits the
            // 13-wide template.
            InterceptorBatteryEntity battery = battery(h, new BlockPos(5 + i % 3 * 3, 1, 1 + i / 3 * 3));
            // The first battery is clicked on its master and the others on the far corner part,
            // offset (1,1,1), so the test checks that a part click stores the master position.
            BlockPos part = i == 0 ? battery.getBlockPos() : battery.getBlockPos().offset(1, 1, 1);
            linker.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(part.getCenter(), Direction.UP, part, false)));
            TacticalLink stored = TacticalLinkerItem.getLink(linker);
            h.assertTrue(stored != null, "linker remembers battery");
            h.assertTrue(stored.kind() == TacticalLink.Kind.INTERCEPTOR_BATTERY
                            && stored.target().pos().equals(battery.getBlockPos()),
                    "part resolves to master");
            // The first eight links go through the item by clicking the table. The ninth is tried
            // directly on the table, which must report FULL.
            if (i < 8) {
                BlockPos centre = table.getBlockPos();
                linker.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                        new BlockHitResult(centre.getCenter(), Direction.UP, centre, false)));
            } else {
                h.assertTrue(table.toggleLink(stored.target()) == TacticalDevice.Result.FULL,
                        "ninth battery is refused");
            }
        }
        h.assertTrue(table.batteries().size() == 8 && table.links().size() == 8, "eight linked batteries");
        // Save, clear, then load, so the count after loading comes only from the saved tag.
        CompoundTag saved = table.saveWithoutMetadata(h.getLevel().registryAccess());
        table.clearLinks();
        table.loadWithComponents(saved, h.getLevel().registryAccess());
        h.assertTrue(table.batteries().size() == 8, "battery links persist");
        GlobalPos first = table.batteries().getFirst();
        h.assertTrue(table.unlink(first) && table.batteries().size() == 7, "individual battery unlinks");
        table.clearLinks();
        h.assertTrue(table.links().isEmpty(), "clear includes batteries");
        h.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void settingsCommandsPersistAndClamp(GameTestHelper h) {
        HoloTableBlockEntity table = HoloTableTests.table(h);
        FakePlayer player = operator(h, table);
        h.assertTrue(command(player, table, (byte) 9, 0, 0, 1, null) == HoloCommandPayload.Command.OK,
                "auto accepted without a silo");
        h.assertTrue(command(player, table, (byte) 10, 0, 0, 1, null)
                == HoloCommandPayload.Command.OK, "doctrine accepted");
        // Extreme integer inputs must be clamped: the zone centre is limited to 100000 blocks from
        // the table on each axis and the radius to 20000. With the table at X=5, for example,
        // zoneX must be 100005.
        h.assertTrue(command(player, table, (byte) 11, Integer.MAX_VALUE, Integer.MIN_VALUE,
                        Integer.MAX_VALUE, null) == HoloCommandPayload.Command.OK, "zone accepted");
        DefenseSettings expected = table.defense();
        h.assertTrue(expected.zoneX() == table.getBlockPos().getX() + 100000
                        && expected.zoneZ() == table.getBlockPos().getZ() - 100000
                        && expected.zoneRadius() == 20000,
                "zone clamped");
        CompoundTag saved = table.saveWithoutMetadata(h.getLevel().registryAccess());
        // Resetting to defaults before loading ensures the equality check proves the saved tag
        // restored the settings.
        table.setDefense(DefenseSettings.defaults(table.getBlockPos()));
        table.loadWithComponents(saved, h.getLevel().registryAccess());
        h.assertTrue(table.defense().equals(expected) && table.defense().auto()
                        && table.defense().doctrine() == Doctrine.SALVO_TWO,
                "settings persist");
        h.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void pictureAndDefensePayloadRoundTrip(GameTestHelper h) {
        HoloTableBlockEntity table = HoloTableTests.table(h);
        InterceptorBatteryEntity battery = battery(h, BATTERY);
        link(h, table, battery.getBlockPos());
        Flight target = coast(h, table, null);
        var tracker = FlightTracker.get(h.getLevel());
        V3 start = battery.launchPoint();
        // Launches an interceptor from the battery's launch point, aimed at the coasting target,
        // with the battery recorded as shooter.
        Flight interceptor = tracker.launchInterceptor(h.getLevel(), UUID.randomUUID(),
                InterceptorDesigns.battery(9.0, 0.5), Flight.vec(start),
                new Vec3(0.0, 1.0, 0.0), 0.0,
                new Flight.Intercept(target.id(), 0.72,
                        start.add(new V3(10.0, 40.0, 0.0)), 80,
                        battery.getBlockPos(), ShooterType.BATTERY, 1L),
                null, InterceptorDesigns.BATTERY_SHAPE, null);
        h.assertTrue(interceptor != null, "interceptor launched");
        // The buffer is released in the finally block, and both flights are removed from the
        // level's tracker even if an assertion fails.
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(),
                h.getLevel().registryAccess());
        try {
            HoloTracksPayload picture = table.picture();
            h.assertTrue(picture.shooters().size() == 1
                            && picture.shooters().getFirst().capacity() == 4,
                    "picture includes battery");
            // No radar is linked here, so the interceptor must show up through the table's own
            // shooter and not through radar tracks.
            h.assertTrue(picture.intercepts().stream().anyMatch(i -> i.interceptor().equals(interceptor.id())
                            && i.target().equals(target.id())),
                    "own interceptor visible without a radar");
            HoloTracksPayload.CODEC.encode(buffer, picture);
            HoloTracksPayload back = HoloTracksPayload.CODEC.decode(buffer);
            h.assertTrue(back.shooters().equals(picture.shooters())
                            && back.intercepts().equals(picture.intercepts())
                            && back.defense().equals(picture.defense()),
                    "new lists round trip");
            // Decoding must read every encoded byte, so the codec's writes and reads stay in step.
            h.assertTrue(!buffer.isReadable(), "payload consumed exactly");
            FakePlayer player = operator(h, table);
            // Action 5 with the interceptor's id must be accepted for the table's own interceptor.
            h.assertTrue(command(player, table, (byte) 5, 0, 0, 0, interceptor.id())
                    == HoloCommandPayload.Command.OK, "own interceptor aborts");
        } finally {
            buffer.release();
            tracker.remove(h.getLevel(), interceptor);
            tracker.remove(h.getLevel(), target);
        }
        h.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void manualRequiresTrackAndRejectsFriendly(GameTestHelper h) {
        HoloTableBlockEntity table = HoloTableTests.table(h);
        FakePlayer player = operator(h, table);
        InterceptorBatteryEntity battery = battery(h, BATTERY);
        // Ownership is set through a tag round trip, so the battery, the player and the target all
        // share one owner UUID.
        CompoundTag tag = battery.saveWithoutMetadata(h.getLevel().registryAccess());
        tag.putUUID("Owner", player.getUUID());
        battery.loadWithComponents(tag, h.getLevel().registryAccess());
        link(h, table, battery.getBlockPos());
        Flight target = coast(h, table, player.getUUID());
        h.assertTrue(command(player, table, (byte) 8, 0, 0, -1, target.id())
                == HoloCommandPayload.Command.NOT_TRACKED, "no radar means not tracked");
        RadarBlockEntity radar = radar(h, table);
        // Waits three ticks before refreshing the radar. Success is reported from inside the
        // delayed task, after the target is removed.
        h.runAfterDelay(3, () -> {
            try {
                refresh(h, radar);
                h.assertTrue(table.tracks().stream().anyMatch(t -> t.id().equals(target.id())),
                        "linked radar tracks own missile");
                h.assertTrue(command(player, table, (byte) 8, 0, 0, -1, target.id())
                                == HoloCommandPayload.Command.FRIENDLY,
                        "friendly refused before shooter check");
            } finally {
                FlightTracker.get(h.getLevel()).remove(h.getLevel(), target);
            }
            h.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH)
    public static void ceaseReleasesEveryLinkedReservation(GameTestHelper h) {
        HoloTableBlockEntity table = HoloTableTests.table(h);
        InterceptorBatteryEntity battery = battery(h, BATTERY);
        link(h, table, battery.getBlockPos());
        Flight target = coast(h, table, null);
        BlockPos foreign = battery.getBlockPos().east(30);
        long expiry = h.getLevel().getGameTime() + 100L;
        EngagementBoard.reserve(h.getLevel(), target.id(), battery.getBlockPos(), expiry);
        EngagementBoard.reserve(h.getLevel(), target.id(), battery.getBlockPos(), expiry);
        EngagementBoard.reserve(h.getLevel(), target.id(), foreign, expiry);
        try {
            table.setDefense(table.defense().withAuto(true));
            h.assertTrue(command(operator(h, table), table, (byte) 13, 0, 0, 0, null)
                    == HoloCommandPayload.Command.OK, "cease accepted");
            h.assertTrue(!table.defense().auto(), "automatic disabled");
            h.assertTrue(EngagementBoard.reserved(h.getLevel(), target.id()) == 1,
                    "both linked reservations released and foreign one retained");
        } finally {
            // Releases all three reservations and removes the target, so the level's engagement
            // board and tracker start empty for other tests.
            EngagementBoard.release(h.getLevel(), target.id(), foreign);
            EngagementBoard.release(h.getLevel(), target.id(), battery.getBlockPos());
            EngagementBoard.release(h.getLevel(), target.id(), battery.getBlockPos());
            FlightTracker.get(h.getLevel()).remove(h.getLevel(), target);
        }
        h.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 200)
    public static void manualEngageOrdersBattery(GameTestHelper h) {
        HoloTableBlockEntity table = HoloTableTests.table(h);
        FakePlayer player = operator(h, table);
        InterceptorBatteryEntity battery = battery(h, BATTERY);
        link(h, table, battery.getBlockPos());
        RadarBlockEntity radar = radar(h, table);
        Flight target = coast(h, table, null);
        h.runAfterDelay(3, () -> {
            try {
                refresh(h, radar);
                prepare(h, battery);
                h.assertTrue(table.tracks().stream().anyMatch(t -> t.id().equals(target.id())),
                        "target tracked");
                h.assertTrue(command(player, table, (byte) 8, 0, 0, 0, target.id())
                        == HoloCommandPayload.Command.OK, "manual creates an order");
                // Either form counts, because by this point the order may still be a reservation
                // or may already have launched an interceptor.
                h.assertTrue(EngagementBoard.reserved(h.getLevel(), target.id()) > 0
                                || FlightTracker.get(h.getLevel()).interceptorsToward(target.id()) > 0,
                        "order or flight exists");
                // Adds a fresh reservation so the cease check covers one that exists at that
                // moment, whatever the order did.
                EngagementBoard.reserve(h.getLevel(), target.id(), battery.getBlockPos(),
                        h.getLevel().getGameTime() + 100L);
                command(player, table, (byte) 13, 0, 0, 0, null);
                h.assertTrue(EngagementBoard.reserved(h.getLevel(), target.id()) == 0,
                        "cease releases reservations");
            } finally {
                clean(h, target);
            }
            h.succeed();
        });
    }

    /**
     * Puts one interceptor in tube slot 0 and overwrites the saved Loading array with four zeros
     * through a save and load. It then powers the battery and requires at least one ready round
     * and an operational state.
     */
    private static void prepare(GameTestHelper h, InterceptorBatteryEntity battery) {
        battery.tubes().insertItem(0, new ItemStack(DefenseRegistry.INTERCEPTOR.get()), false);
        CompoundTag tag = battery.saveWithoutMetadata(h.getLevel().registryAccess());
        tag.putIntArray("Loading", new int[4]);
        battery.loadWithComponents(tag, h.getLevel().registryAccess());
        battery.setSpeed(256.0f);
        h.assertTrue(battery.readyRounds() > 0 && battery.operational(), "loaded powered battery ready");
    }

    /**
     * Removes every interceptor aimed at the target, then the target itself. The loop walks a
     * copy, so removals don't change the collection being iterated.
     */
    private static void clean(GameTestHelper h, Flight target) {
        var tracker = FlightTracker.get(h.getLevel());
        for (Flight flight : java.util.List.copyOf(tracker.interceptors())) {
            if (flight.intercept() != null && flight.intercept().target().equals(target.id())) {
                tracker.remove(h.getLevel(), flight);
            }
        }
        tracker.remove(h.getLevel(), target);
    }

    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, timeoutTicks = 200)
    public static void automaticTableFiresBatteryWithoutCode(GameTestHelper h) {
        HoloTableBlockEntity table = HoloTableTests.table(h);
        InterceptorBatteryEntity battery = battery(h, BATTERY);
        link(h, table, battery.getBlockPos());
        RadarBlockEntity radar = radar(h, table);
        Flight target = coast(h, table, null);
        h.runAfterDelay(3, () -> {
            refresh(h, radar);
            prepare(h, battery);
            h.assertTrue(battery.code().isEmpty() && !battery.settings().auto(),
                    "battery has no independent automatic source");
            table.setDefense(table.defense().withAuto(true));
        });
        // succeedWhen reruns this check each tick until it passes or 200 ticks pass. Any failed
        // assertion simply means try again next tick.
        h.succeedWhen(() -> {
            // Forces retries until at least four ticks after the target's launch, giving the radar
            // time to register it.
            if (h.getLevel().getGameTime() < target.launchedAt() + 4L) {
                h.assertTrue(false, "waiting for radar registration");
            }
            // Refreshes the radar and re-powers the battery on every attempt, so tracking and
            // power stay current while waiting for a launch.
            refresh(h, radar);
            battery.setSpeed(256.0f);
            h.assertTrue(FlightTracker.get(h.getLevel()).interceptorsToward(target.id()) > 0,
                    "table launches interceptor");
            // Ceasing and cleanup run only on the attempt that sees an interceptor.
            table.cease();
            clean(h, target);
        });
    }
}
