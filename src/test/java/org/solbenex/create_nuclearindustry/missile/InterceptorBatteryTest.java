/*
 * Tests the interceptor battery block entity in the shared test level of `NuclearTestHost`. Each
 * test builds its battery in its own area slot, so that tests do not overlap. Time is driven by
 * ticking the host, and `setSpeed` is called before each tick wherever the battery must be
 * turning. The level's `FlightTracker`, the `EngagementBoard` and `DefenseConfig.trackMinSeconds`
 * are shared state. Tests that change them restore them in `finally` and remove the flights they
 * made. `onAutomaticWithARadar` pairs a battery with a radar on a code, and `inbound` puts an
 * inert missile over it heading its way.
 */
package org.solbenex.create_nuclearindustry.missile;

import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ComparatorBlock;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseConfig;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseRegistry;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseSettings;
import org.solbenex.create_nuclearindustry.missile.defense.Doctrine;
import org.solbenex.create_nuclearindustry.missile.defense.EngagementBoard;
import org.solbenex.create_nuclearindustry.missile.defense.EngagementSource;
import org.solbenex.create_nuclearindustry.missile.defense.FireResult;
import org.solbenex.create_nuclearindustry.missile.defense.battery.InterceptorBatteryEntity;
import org.solbenex.create_nuclearindustry.missile.defense.battery.InterceptorBatteryItem;
import org.solbenex.create_nuclearindustry.missile.defense.battery.InterceptorBatteryMenu;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.missile.flight.Warhead;
import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;
import org.solbenex.create_nuclearindustry.missile.radar.RadarBlockEntity;
import org.solbenex.create_nuclearindustry.missile.radar.RadarRegistry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The interceptor battery: tubes take only rounds; on automatic it fires one at a missile a radar on its code sees heading for its zone; redstone holds it. */
class InterceptorBatteryTest {

    /** A battery built facing north in {@code slot}, its master three blocks in and one up, with {@code rounds} loaded. */
    private static InterceptorBatteryEntity battery(int slot, int rounds) {
        // The master sits at offset (3, 1, 3) inside the slot's area; the other tests find the
        // parts relative to it.
        BlockPos master = NuclearTestHost.area(slot).offset(3, 1, 3);
        InterceptorBatteryItem.build(NuclearTestHost.level(), master, Direction.NORTH);
        InterceptorBatteryEntity b = (InterceptorBatteryEntity) NuclearTestHost.level().getBlockEntity(master);
        // Each `loadOne` puts one round into a tube; a round just loaded is not ready until its
        // tube reloads, as a later test shows.
        for (int i = 0; i < rounds; i++) b.loadOne(new ItemStack(DefenseRegistry.INTERCEPTOR.get()));
        return b;
    }

    @Test
    void tubesTakeOneInterceptorEachAndNothingElse() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos master = NuclearTestHost.area(313).offset(3, 1, 3);
        InterceptorBatteryItem.build(level, master, Direction.NORTH);
        // Asks for the item handler at a part, one block up and diagonal from the master, with no
        // side given.
        IItemHandler tubes = level.getCapability(Capabilities.ItemHandler.BLOCK, master.offset(1, 1, 1), null);
        assertEquals(4, tubes.getSlots(), "a part exposes the four tubes");
        // The stone comes back whole as the remainder, so nothing but interceptors is accepted.
        assertEquals(1, tubes.insertItem(0, new ItemStack(Items.STONE), false).getCount(), "only interceptors go in");
        for (int i = 0; i < 4; i++)
            assertEquals(1, tubes.insertItem(i, new ItemStack(DefenseRegistry.INTERCEPTOR.get(), 2), false).getCount(), "one a tube");
    }

    @Test
    void aPartAcrossAChunkBorderFeedsTheBatteryLoadedAgain() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos master = NuclearTestHost.area(16200).offset(-1, 1, 3); // x: the parts east of it lie in the next chunk
        InterceptorBatteryItem.build(level, master, Direction.NORTH);
        // A funnel or pipe beside a part keeps the handler it found, as the game's capability cache does.
        BlockCapabilityCache<IItemHandler, Direction> funnel = BlockCapabilityCache.create(Capabilities.ItemHandler.BLOCK, level,
                master.east(), Direction.UP, () -> true, () -> { });
        assertEquals(4, funnel.getCapability().getSlots(), "the part exposes the tubes");
        // Only the master's chunk is reloaded, so the part's cached handler must now reach the
        // fresh entity and not the old one.
        InterceptorBatteryEntity reloaded = NuclearTestHost.reload((InterceptorBatteryEntity) level.getBlockEntity(master)); // only the master's chunk
        funnel.getCapability().insertItem(0, new ItemStack(DefenseRegistry.INTERCEPTOR.get()), false);
        assertEquals(1, reloaded.tubeInventory().getStackInSlot(0).getCount(), "the round goes into the battery loaded again");
    }

    @Test
    void aCreativePlayerKeepsTheInterceptorClickedIntoATube() {
        InterceptorBatteryEntity b = battery(13502, 0);
        ServerPlayer player = NuclearTestHost.player(b.getBlockPos().north(3));
        player.setGameMode(GameType.CREATIVE);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(DefenseRegistry.INTERCEPTOR.get(), 2));
        assertFalse(NuclearTestHost.click(player, b.getBlockPos()), "the battery takes the click");
        // The player is discarded so it does not linger in the shared level for other tests.
        player.discard();
        assertEquals(1, b.tubeInventory().getStackInSlot(0).getCount(), "a round goes in");
        assertEquals(2, player.getMainHandItem().getCount(), "a creative player keeps the rounds, as at the other ports");
    }

    @Test
    void pistonsCannotPushAPartOutOfTheBattery() {
        InterceptorBatteryEntity b = battery(26900, 0);
        // The game's pistons refuse the master for its block entity; the seven parts have none.
        assertEquals(PushReaction.BLOCK, NuclearTestHost.level().getBlockState(b.getBlockPos().offset(1, 1, 1)).getPistonPushReaction(),
                "a piston cannot push a part out of the battery, as it cannot a Penning trap's");
    }

    @Test
    void aReloadHalfWayIsMarkedForSaving() {
        ServerLevel level = NuclearTestHost.level();
        InterceptorBatteryEntity b = battery(8411, 1);
        // After 20 ticks the tube has started its reload timer.
        NuclearTestHost.tick(20);
        // An autosave here writes the chunk; the reload goes on after it.
        level.getChunkAt(b.getBlockPos()).setUnsaved(false);
        NuclearTestHost.tick(20);
        int left = b.loadingTicks(0);
        assertTrue(left > 0, "the tube is still reloading");
        assertTrue(level.getChunkAt(b.getBlockPos()).isUnsaved(), "the reload's timer is saved with its chunk");
        // `reload` returns the entity built again from the saved chunk data, so equal ticks show
        // the timer was persisted.
        assertEquals(left, NuclearTestHost.reload(b).loadingTicks(0), "a reload goes on from where the timer stood");
    }

    @Test
    void aFunnelOnTheMasterBlockLoadsItsTubes() {
        BlockPos master = battery(5203, 0).getBlockPos();
        // Queried on the master's top face, where a funnel would sit.
        IItemHandler tubes = NuclearTestHost.level().getCapability(Capabilities.ItemHandler.BLOCK, master, Direction.UP);
        assertNotNull(tubes, "a funnel on the master block reaches the tubes");
        assertTrue(tubes.insertItem(0, new ItemStack(DefenseRegistry.INTERCEPTOR.get()), false).isEmpty(), "a round goes in");
    }

    @Test
    void onAutomaticItEngagesAMissileHeadingForItsZone() {
        ServerLevel level = NuclearTestHost.level();
        InterceptorBatteryEntity b = battery(314, 2);
        BlockPos master = b.getBlockPos();
        // Each test gives its radar a code of its own, so radars from other tests do not feed this
        // battery.
        RadarBlockEntity radar = onAutomaticWithARadar(b, "BTJ1");

        FlightTracker tracker = FlightTracker.get(level);
        Flight missile = inbound(level, master, 250);
        // Saves the tracking delay and sets it to zero, so the missile may be engaged as soon as
        // it is seen.
        int age = DefenseConfig.trackMinSeconds;
        DefenseConfig.trackMinSeconds = 0;
        Flight interceptor = null;
        try {
            // First the zone centre is set 3,000 blocks west of the battery, while the missile
            // comes down 250 blocks east of it.
            b.setSettings(new DefenseSettings(true, Doctrine.SHOOT_LOOK_SHOOT, master.getX() - 3000, master.getZ(), 100));
            // Runs until the battery has had six auto intervals' worth of ticks in which it was
            // not reloading and the radar held the missile, or 300 ticks at most, giving it
            // several chances to fire wrongly.
            for (int t = 0, seen = 0; t < 300 && seen < 6 * DefenseConfig.autoIntervalTicks; t++) {
                // Both rotations are set again before each tick; the battery and radar only work
                // while turning.
                b.setSpeed(64);
                radar.setSpeed((float) MissileConfig.minimumRpm);
                NuclearTestHost.tick(1);
                if (b.status() != InterceptorBatteryEntity.Status.RELOADING && radar.tracks().stream().anyMatch(r -> r.id().equals(missile.id()))) seen++;
            }
            assertTrue(tracker.interceptors().isEmpty(), "a missile seen landing outside its zone is left alone");
            // Now the zone is centred on the battery itself, so the same missile falls inside it.
            b.setSettings(new DefenseSettings(true, Doctrine.SHOOT_LOOK_SHOOT, master.getX(), master.getZ(), 0));
            for (int t = 0; t < 300 && interceptor == null; t++) {
                b.setSpeed(64);
                radar.setSpeed((float) MissileConfig.minimumRpm);
                NuclearTestHost.tick(1);
                // Looks for an interceptor aimed at this missile; the loop stops as soon as one
                // exists.
                interceptor = tracker.interceptors().stream()
                        .filter(f -> f.intercept() != null && f.intercept().target().equals(missile.id())).findFirst().orElse(null);
            }
            assertNotNull(interceptor, "an interceptor goes up, battery " + b.status());
            assertEquals(master, interceptor.intercept().launcher(), "from this battery");
            int loaded = 0;
            for (int i = 0; i < 4; i++) if (!b.tubeInventory().getStackInSlot(i).isEmpty()) loaded++;
            // Two rounds were loaded and one is left, so shoot-look-shoot fired a single round.
            assertEquals(1, loaded, "one round spent under shoot-look-shoot");
        } finally {
            DefenseConfig.trackMinSeconds = age;
            // Removes only the flights this test made, since the tracker belongs to the shared
            // level.
            if (interceptor != null) tracker.remove(level, interceptor);
            if (tracker.get(missile.id()) != null) tracker.remove(level, missile);
        }
    }

    @Test
    void onAutomaticItWaitsTillAMissileHasBeenTrackedItsSetTime() {
        ServerLevel level = NuclearTestHost.level();
        InterceptorBatteryEntity b = battery(4601, 2);
        BlockPos master = b.getBlockPos();
        RadarBlockEntity radar = onAutomaticWithARadar(b, "BTJ2");
        FlightTracker tracker = FlightTracker.get(level);
        Flight missile = inbound(level, master, 250);
        int age = DefenseConfig.trackMinSeconds;
        // Five seconds is 100 ticks of tracking before any engagement may start.
        DefenseConfig.trackMinSeconds = 5;
        try {
            long firstSeen = -1;
            // Stops as soon as the missile is reserved on the board or has an interceptor heading
            // for it, or after 300 ticks.
            for (int t = 0; t < 300 && EngagementBoard.reserved(level, missile.id()) == 0 && tracker.interceptorsToward(missile.id()) == 0; t++) {
                b.setSpeed(64);
                radar.setSpeed((float) MissileConfig.minimumRpm);
                NuclearTestHost.tick(1);
                // Records the radar's first-seen tick once, on the first tick the track appears.
                if (firstSeen < 0) firstSeen = radar.tracks().stream().filter(r -> r.id().equals(missile.id()))
                        .mapToLong(r -> r.firstSeenTick()).findFirst().orElse(-1);
            }
            assertTrue(firstSeen >= 0 && EngagementBoard.reserved(level, missile.id()) + tracker.interceptorsToward(missile.id()) > 0,
                    "the tracked missile is engaged, battery " + b.status());
            // The engagement came at least `trackMinSeconds × 20` ticks after the first sighting,
            // 100 ticks here.
            assertTrue(level.getGameTime() - firstSeen >= DefenseConfig.trackMinSeconds * 20L,
                    "not before it has been tracked for " + DefenseConfig.trackMinSeconds + " s");
        } finally {
            DefenseConfig.trackMinSeconds = age;
            for (Flight f : List.copyOf(tracker.flights()))
                if (f == missile || f.intercept() != null && f.intercept().target().equals(missile.id())) tracker.remove(level, f);
        }
    }

    @Test
    void aSignalIntoAnyPartHoldsItsAutomaticFire() {
        ServerLevel level = NuclearTestHost.level();
        InterceptorBatteryEntity b = battery(328, 1);
        BlockPos master = b.getBlockPos();
        // A redstone block at offset (2, 1, 0) from the master powers one of the parts.
        level.setBlock(master.offset(2, 1, 0), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        for (int t = 0; t < 5; t++) {
            b.setSpeed(64);
            NuclearTestHost.tick(1);
        }
        assertTrue(b.operational(), "it is turning");
        assertEquals(InterceptorBatteryEntity.Status.HOLD, b.status());
        // The order names a random id, so the refusal comes from the hold alone and not from the
        // target.
        assertEquals(FireResult.HOLD, b.order(level, UUID.randomUUID(), EngagementSource.AUTO_BATTERY), "it refuses automatic orders");
        level.setBlock(master.offset(2, 1, 0), Blocks.AIR.defaultBlockState(), 3);
        for (int t = 0; t < 5; t++) {
            b.setSpeed(64);
            NuclearTestHost.tick(1);
        }
        // After the block is replaced with air and five more ticks pass, the status must have
        // moved off HOLD.
        assertNotEquals(InterceptorBatteryEntity.Status.HOLD, b.status(), "released, it holds no more");
    }

    @Test
    void aSignalThatComesWhileItSlewsHoldsTheAutomaticShotAlreadyOrdered() {
        ServerLevel level = NuclearTestHost.level();
        InterceptorBatteryEntity b = battery(2340, 1);
        BlockPos master = b.getBlockPos();
        // Ticks through the full reload time plus one, so the single round is ready before the
        // order is given.
        for (int t = 0; t <= DefenseConfig.batteryReloadSeconds * 20; t++) {
            b.setSpeed(64);
            NuclearTestHost.tick(1);
        }
        FlightTracker tracker = FlightTracker.get(level);
        // With `east` at -250 the missile starts west of the battery and moves at +0.6 in x,
        // toward it.
        Flight missile = inbound(level, master, -250);
        try {
            b.setSettings(b.settings().withAuto(true));
            // The order is only queued; the battery must first slew, as the next tick shows.
            assertEquals(FireResult.QUEUED, b.order(level, missile.id(), EngagementSource.AUTO_BATTERY));
            NuclearTestHost.tick(1);
            assertEquals(InterceptorBatteryEntity.Status.SLEWING, b.status(), "it turns to the threat");
            level.setBlock(master.offset(2, 1, 0), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
            for (int t = 0; t < 100; t++) {
                b.setSpeed(64);
                NuclearTestHost.tick(1);
            }
            // The one round is still ready after 100 ticks, so the queued automatic shot never
            // launched.
            assertEquals(1, b.readyRounds(), "held, it fires no round at the threat it had turned to");
            assertEquals(InterceptorBatteryEntity.Status.HOLD, b.status());
        } finally {
            tracker.interceptors().forEach(f -> tracker.remove(level, f));
            tracker.remove(level, missile);
        }
    }

    @Test
    void turnedToManualWhileItSlewsItFiresNoAutomaticShotAlreadyOrdered() {
        ServerLevel level = NuclearTestHost.level();
        InterceptorBatteryEntity b = battery(20202, 1);
        BlockPos master = b.getBlockPos();
        for (int t = 0; t <= DefenseConfig.batteryReloadSeconds * 20; t++) {
            b.setSpeed(64);
            NuclearTestHost.tick(1);
        }
        FlightTracker tracker = FlightTracker.get(level);
        Flight missile = inbound(level, master, -250);
        try {
            b.setSettings(b.settings().withAuto(true));
            assertEquals(FireResult.QUEUED, b.order(level, missile.id(), EngagementSource.AUTO_BATTERY));
            NuclearTestHost.tick(1);
            assertEquals(InterceptorBatteryEntity.Status.SLEWING, b.status(), "it turns to the threat");
            // Switching auto off mid-slew must cancel the automatic order already queued.
            b.setSettings(b.settings().withAuto(false));
            for (int t = 0; t < 100; t++) {
                b.setSpeed(64);
                NuclearTestHost.tick(1);
            }
            assertEquals(1, b.readyRounds(), "on manual, it fires no round of its own at the threat it had turned to");
        } finally {
            tracker.interceptors().forEach(f -> tracker.remove(level, f));
            tracker.remove(level, missile);
        }
    }

    @Test
    void aComparatorAgainstAPartReadsTheReadyRounds() {
        ServerLevel level = NuclearTestHost.level();
        // Fills every tube.
        InterceptorBatteryEntity b = battery(950, InterceptorBatteryEntity.TUBES);
        BlockPos master = b.getBlockPos();
        // Ticks past the reload without setting speed; the ready count here depends only on the
        // tubes' timers.
        NuclearTestHost.tick(DefenseConfig.batteryReloadSeconds * 20 + 1);
        // Where the battery's Ponder scene stands its comparator: reading the cell east of the master.
        BlockPos comparator = master.offset(1, 0, -1);
        level.setBlock(comparator, Blocks.COMPARATOR.defaultBlockState().setValue(ComparatorBlock.FACING, Direction.SOUTH), 3);
        // Four ready rounds give the full signal of 15.
        assertEquals(15, level.getSignal(comparator, Direction.SOUTH), "four ready rounds read full");
    }

    @Test
    void aComparatorIsToldWhenAQueuedOrderGoesWithoutALaunch() {
        ServerLevel level = NuclearTestHost.level();
        InterceptorBatteryEntity b = battery(25000, 2);
        BlockPos master = b.getBlockPos();
        // Lets both rounds finish reloading before the comparator is read.
        for (int t = 0; t <= DefenseConfig.batteryReloadSeconds * 20; t++) {
            b.setSpeed(64);
            NuclearTestHost.tick(1);
        }
        NuclearTestHost.Comparator comparator = NuclearTestHost.comparator(master.north(), Direction.SOUTH);
        // Two ready rounds of four read 7; one reads 3 further down.
        assertEquals(7, comparator.output(), "two ready rounds");
        FlightTracker tracker = FlightTracker.get(level);
        Flight first = inbound(level, master, -250);
        Flight second = inbound(level, master, -260);
        try {
            assertEquals(FireResult.QUEUED, b.order(level, first.id(), EngagementSource.MANUAL_TABLE));
            assertEquals(FireResult.QUEUED, b.order(level, second.id(), EngagementSource.MANUAL_TABLE));
            b.setSpeed(64);
            NuclearTestHost.tick(1);
            // Rounds promised to queued orders no longer count as ready, so the reading drops to
            // 0.
            assertEquals(0, comparator.output(), "both rounds are promised");
            // The first threat is gone before the battery fired at it: its order is dropped and its round is free again.
            tracker.remove(level, first);
            b.setSpeed(64);
            NuclearTestHost.tick(1);
            // Removing the first missile before launch must not have produced an interceptor.
            assertEquals(0, tracker.interceptors().size(), "nothing was fired yet");
            assertEquals(1, b.readyRounds());
            // One round freed gives a reading of 3, so the comparator was updated when the order
            // was dropped.
            assertEquals(3, comparator.output(), "the comparator reads the round freed, " + b.status());
        } finally {
            tracker.interceptors().forEach(f -> tracker.remove(level, f));
            tracker.remove(level, first);
            tracker.remove(level, second);
        }
    }

    @Test
    void aRoundJustLoadedIsReadyOnlyOnceItsTubeHasReloaded() {
        InterceptorBatteryEntity b = battery(4602, 1);
        // Right after loading, the tube's timer is running, so no round counts as ready.
        assertEquals(0, b.readyRounds(), "the tube is still reloading");
        // The reload time is given in seconds; at 20 ticks a second, one tick more ensures it has
        // elapsed.
        NuclearTestHost.tick(DefenseConfig.batteryReloadSeconds * 20 + 1);
        assertEquals(1, b.readyRounds(), "ready after the reload time");
    }

    @Test
    void toppingUpTheTubesFromTheConsoleKeepsALoadedTubeReady() {
        InterceptorBatteryEntity b = battery(54, 1);
        BlockPos master = b.getBlockPos();
        NuclearTestHost.tick(DefenseConfig.batteryReloadSeconds * 20 + 1);
        assertEquals(0, b.loadingTicks(0), "the first tube is ready");
        ServerPlayer player = NuclearTestHost.player(master.above(3));
        player.getInventory().setItem(0, new ItemStack(DefenseRegistry.INTERCEPTOR.get(), 3));
        InterceptorBatteryMenu menu = new InterceptorBatteryMenu(0, player.getInventory(), b, master);
        // With the tubes first and the 27 main inventory slots after them, slot `TUBES + 27` is
        // the first hotbar slot, which holds the three rounds.
        menu.quickMoveStack(player, InterceptorBatteryEntity.TUBES + 27);
        assertTrue(b.loadingTicks(1) > 0, "a round went into the next tube");
        // Topping up must not restart the timer of a tube that already holds a ready round.
        assertEquals(0, b.loadingTicks(0), "and the loaded tube stays ready");
        player.discard();
    }

    @Test
    void aClientCountsDownTheReloadItsConsoleShows() {
        InterceptorBatteryEntity b = battery(2700, 1);
        // The client gets the loaded tube once; the server sends again only when the tube is ready.
        InterceptorBatteryEntity client = NuclearTestHost.onClient(
                (InterceptorBatteryEntity) b.getType().create(b.getBlockPos(), b.getBlockState()),
                b.getUpdateTag(NuclearTestHost.level().registryAccess()));
        // Ticks the server and the client copy side by side; the client only gets the data it was
        // built with.
        for (int i = 0; i < 40; i++) {
            NuclearTestHost.tick(1);
            client.tick();
        }
        // Equal timers after 40 ticks show the client counts down by itself.
        assertEquals(b.loadingTicks(0), client.loadingTicks(0), "the console's 'loading %ss' counts down on the client too");
    }

    @Test
    void aQueuedOrderOutlastsAChunkReload() {
        ServerLevel level = NuclearTestHost.level();
        InterceptorBatteryEntity b = battery(1253, 1);
        BlockPos master = b.getBlockPos();
        NuclearTestHost.tick(DefenseConfig.batteryReloadSeconds * 20 + 1);
        FlightTracker tracker = FlightTracker.get(level);
        Flight missile = inbound(level, master, 250);
        // The battery is set turning before the order is given.
        b.setSpeed(64);
        assertEquals(FireResult.QUEUED, b.order(level, missile.id(), EngagementSource.MANUAL_TABLE), "a table's order is queued");
        // The chunk is saved and loaded again while the barrel still slews toward the threat.
        InterceptorBatteryEntity copy = NuclearTestHost.reload(b);
        // The order was queued without a reservation on the board, as the board, kept in memory only,
        // has none after a restart: the loaded battery reserves the threat again, so no other shooter doubles it.
        assertEquals(1, EngagementBoard.reserved(level, missile.id()), "the loaded battery holds the threat reserved");
        try {
            // Ticks the reloaded copy up to 80 times until an interceptor heads for the missile.
            for (int t = 0; t < 80 && tracker.interceptorsToward(missile.id()) == 0; t++) {
                copy.setSpeed(64);
                NuclearTestHost.tick(1);
            }
            assertEquals(1, tracker.interceptorsToward(missile.id()), "the loaded battery still fires its order, " + copy.status());
            // The launch clears the reservation, so the board shows nothing left reserved.
            assertEquals(0, EngagementBoard.reserved(level, missile.id()), "and the launch takes the reservation off the board");
        } finally {
            for (Flight f : List.copyOf(tracker.flights()))
                if (f == missile || f.intercept() != null && f.intercept().target().equals(missile.id())) tracker.remove(level, f);
        }
    }

    @Test
    void onAutomaticItEngagesAThreatBeyondTheEightSoonestOnceTheseAreEngaged() {
        ServerLevel level = NuclearTestHost.level();
        InterceptorBatteryEntity b = battery(22100, 2);
        BlockPos master = b.getBlockPos();
        RadarBlockEntity radar = onAutomaticWithARadar(b, "BTJ9");
        // The battery's own auto flag is off, so only the direct `autoEngage` call below can fire
        // it.
        b.setSettings(new DefenseSettings(false, Doctrine.SHOOT_LOOK_SHOOT, master.getX(), master.getZ(), 0));
        FlightTracker tracker = FlightTracker.get(level);
        List<Flight> missiles = new java.util.ArrayList<>();
        for (int i = 0; i < 9; i++) {
            // One above the other, so each has its own time left.
            Vec3 at = Vec3.atBottomCenterOf(master).add(250, 200 + 20 * i, 0), landing = new Vec3(at.x, master.getY() - 1, at.z);
            // Each missile moves west at 0.6 toward a landing point straight below its start.
            missiles.add(tracker.launch(level, new MissileDesign(List.of(), 0.4, 0.0), at, new Vec3(-0.6, 0, 0), landing,
                    BlockPos.containing(landing), Warhead.INERT, UUID.randomUUID()));
        }
        int age = DefenseConfig.trackMinSeconds;
        DefenseConfig.trackMinSeconds = 0;
        try {
            for (int t = 0; t < 60; t++) {
                b.setSpeed(64);
                radar.setSpeed((float) MissileConfig.minimumRpm);
                NuclearTestHost.tick(1);
            }
            List<org.solbenex.create_nuclearindustry.missile.radar.RadarTrack> tracks =
                    org.solbenex.create_nuclearindustry.missile.radar.RadarNetwork.networkTracks(level, "BTJ9", master);
            assertEquals(9, tracks.size(), "the radar tracks all nine");
            // Every missile but the one with the most time left is already engaged by another launcher.
            List<Flight> bySoonest = new java.util.ArrayList<>(missiles);
            // Sorts by ticks to impact, soonest first, so index 8 has the most time left.
            bySoonest.sort(java.util.Comparator.comparingDouble(f -> f.flight().ticksToImpact(MissileConfig.flightParams())));
            assertEquals(missiles.get(8), bySoonest.get(8), "the highest has the most time left");
            // Reserves the eight soonest for a launcher 40 blocks south of the battery, for 200
            // ticks, leaving only the ninth free.
            for (int i = 0; i < 8; i++) EngagementBoard.reserve(level, bySoonest.get(i).id(), master.offset(0, 0, 40), level.getGameTime() + 200L);
            // Calls the automatic engagement once with this battery and the nine tracks; it must
            // look past the eight already reserved.
            org.solbenex.create_nuclearindustry.missile.defense.DefenseCommand.autoEngage(level, tracks, List.of(b),
                    new DefenseSettings(true, Doctrine.SHOOT_LOOK_SHOOT, master.getX(), master.getZ(), 0), f -> false, EngagementSource.AUTO_BATTERY);
            assertTrue(EngagementBoard.reserved(level, bySoonest.get(8).id()) + tracker.interceptorsToward(bySoonest.get(8).id()) > 0,
                    "the ninth missile, the only one not yet engaged, is engaged");
        } finally {
            DefenseConfig.trackMinSeconds = age;
            for (Flight f : List.copyOf(tracker.flights()))
                if (missiles.contains(f) || f.intercept() != null && missiles.stream().anyMatch(m -> m.id().equals(f.intercept().target()))) tracker.remove(level, f);
        }
    }

    /** Sets the battery on automatic, defending itself, with a radar beside it on the given code. */
    private static RadarBlockEntity onAutomaticWithARadar(InterceptorBatteryEntity b, String code) {
        ServerLevel level = NuclearTestHost.level();
        BlockPos master = b.getBlockPos();
        // A random owner is set along with the code before the radar is placed beside the battery.
        b.setOwner(UUID.randomUUID());
        b.setCode(code);
        b.setSettings(new DefenseSettings(true, Doctrine.SHOOT_LOOK_SHOOT, master.getX(), master.getZ(), 0));
        // The radar stands six blocks east and six south of the master.
        BlockPos radarPos = master.offset(6, 0, 6);
        level.setBlock(radarPos, RadarRegistry.RADAR.get().defaultBlockState(), 3);
        RadarBlockEntity radar = (RadarBlockEntity) level.getBlockEntity(radarPos);
        radar.setCode(code);
        return radar;
    }

    /** An inert missile 300 blocks up and {@code east} blocks east of the battery, flying toward it, stepped once. */
    private static Flight inbound(ServerLevel level, BlockPos master, int east) {
        // The missile starts 300 blocks above the master's base and `east` blocks along x; it
        // lands one block below the master.
        Vec3 at = Vec3.atBottomCenterOf(master).add(east, 300, 0);
        Vec3 landing = new Vec3(at.x, master.getY() - 1, at.z);
        // The x velocity is `-signum(east) × 0.6`, so the missile always moves toward the battery:
        // -0.6 from the east, +0.6 from the west.
        Flight missile = FlightTracker.get(level).launch(level, new MissileDesign(List.of(), 0.4, 0.0), at,
                new Vec3(-Math.signum(east) * 0.6, 0, 0), landing, BlockPos.containing(landing), Warhead.INERT, UUID.randomUUID());
        // One step moves it once along its path before the caller uses it.
        missile.flight().step(MissileConfig.flightParams());
        return missile;
    }
}
