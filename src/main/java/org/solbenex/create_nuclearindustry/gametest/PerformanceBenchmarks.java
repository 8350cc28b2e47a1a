/*
 * Game tests that time the mod's tickers and scans and log the costs, failing only when the
 * measured scene is wrong. Each benchmark builds or places its scene, then feeds runs through a
 * Timer that sums nanoTime durations and logs mean, min and max in microseconds. The reactor and
 * tokamak tests time one tick per game tick until succeedWhen sees 100 timed ticks. The
 * containment and flight-tracker tests loop synchronously inside one callback. Both radiation
 * tests share timeUpdates and run in their own batch, whose before and after hooks zero random
 * ticking and restore it through a static saved value.
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.AfterBatch;
import net.minecraft.gametest.framework.BeforeBatch;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;
import org.solbenex.create_nuclearindustry.missile.flight.Flight;
import org.solbenex.create_nuclearindustry.missile.flight.FlightTracker;
import org.solbenex.create_nuclearindustry.multiblock.SealedVolume;
import org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation;
import org.solbenex.create_nuclearindustry.radiation.RadiationEmitter;
import org.solbenex.create_nuclearindustry.radiation.RadiationEmitters;
import org.solbenex.create_nuclearindustry.radiation.RadiationHandler;
import org.solbenex.create_nuclearindustry.radiation.RadiationStats;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.ContainmentShape;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.ContainmentSurvey;
import org.slf4j.Logger;

/**
 * Hand-timed benchmarks of the mod's tickers.
 *
 * <p>Each ticker is driven directly and timed against the nanosecond clock. The numbers are
 * logged; a test fails only when the scene behind a number is not what it should be, so the tests
 * say nothing about whether a cost is acceptable.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class PerformanceBenchmarks {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String BATCH = "benchmark";
    /**
     * A separate batch name, so the before and after hooks change random ticking only around the
     * two radiation tests.
     */
    private static final String RADIATION_BATCH = "benchmark_radiation";
    /** randomTickSpeed as found before the radiation batch, or -1 when none is saved. */
    private static int savedRandomTickSpeed = -1;
    /** Untimed runs before the timed ones. */
    private static final int WARMUP = 5;
    /** How many flights the tracker benchmark ticks at once. */
    private static final int FLIGHTS = 64;
    /** Players warmed up at the spot before the timed standing-still pass. */
    private static final int WARM_PLAYERS = 200;
    /** The radiation update interval, in ticks. */
    private static final int UPDATE_INTERVAL = 20;

    /** One hand-timed cost: count, total, min and max over however many runs it timed. */
    static final class Timer {

        private final String name;
        private long count;
        private long total;
        /**
         * Starts at Long.MAX_VALUE so the first sample always replaces it.
         */
        private long min = Long.MAX_VALUE;
        private long max;

        Timer(String name) {
            this.name = name;
        }

        /**
         * Measures the elapsed wall-clock time of run, pauses included; if run throws, add is
         * skipped and the run is not counted.
         */
        void time(Runnable run) {
            long start = System.nanoTime();
            run.run();
            add(System.nanoTime() - start);
        }

        void add(long nanos) {
            count++;
            total += nanos;
            min = Math.min(min, nanos);
            max = Math.max(max, nanos);
        }

        /**
         * Converts the total to microseconds before dividing, and returns 0.0 rather than NaN when
         * nothing was timed. Example: 3,000,000 ns over 3 runs gives 3000.0 / 3 = 1000.0 us.
         */
        double meanMicros() {
            return count == 0 ? 0.0 : (total / 1e3) / count;
        }

        /**
         * The extra text is appended in parentheses only when non-empty; min and max are printed
         * as microseconds with one decimal.
         */
        void log(String extra) {
            LOGGER.info("[benchmark] {}: mean {} us, min {} us, max {} us over {} runs{}", name,
                String.format("%.1f", meanMicros()), String.format("%.1f", min / 1e3),
                String.format("%.1f", max / 1e3), count, extra.isEmpty() ? "" : " (" + extra + ")");
        }
    }

    /** The fuel-loaded reactor bench, timed tick by tick. */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, required = false, timeoutTicks = 300)
    public static void reactorTick(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
        Timer timer = new Timer("reactor tick");
        // One-element arrays let the tick lambdas update these counters; ticks also serves as a
        // stop flag once set to -1.
        int[] ticks = { 0 };
        int[] syncs = { 0 };

        helper.runAfterDelay(5, () -> {
            reactor.getPhysicsSimulator().loadFuelAssembly(20.0f);
            reactor.getPhysicsSimulator().loadFuelAssembly(20.0f);
        });

        helper.onEachTick(() -> {
            // A negative count means the test has finished. An unformed reactor or one with no
            // loaded assembly has nothing worth timing yet, so the callback waits until the tick-5
            // fuel load has taken.
            if (ticks[0] < 0 || !reactor.isFormed() || reactor.getPhysicsSimulator().getLoadedAssemblyCount() <= 0) {
                return;
            }
            // Baseline taken at the first timed tick, so the logged update count covers only the
            // timed span.
            if (ticks[0] == 0) {
                syncs[0] = reactor.clientSyncCount();
            }
            // Re-topped every tick; the fills are not part of the measured call - tick() is.
            reactor.fillCoolant(new FluidStack(Fluids.WATER, 16000), IFluidHandler.FluidAction.EXECUTE);
            reactor.drainSteam(16000, IFluidHandler.FluidAction.EXECUTE);
            Level level = helper.getLevel();
            BlockPos pos = reactor.getBlockPos();
            timer.time(() -> ReactorBlockEntity.tick(level, pos, level.getBlockState(pos), reactor));
            ticks[0]++;
        });

        helper.succeedWhen(() -> {
            // succeedWhen re-checks every tick until this passes; setting ticks to -1 then stops
            // the per-tick timing.
            helper.assertTrue(ticks[0] >= 100, "the reactor runs for 100 ticks");
            ticks[0] = -1;
            int sent = reactor.clientSyncCount() - syncs[0];
            // Sizes of the update tag and of the second update packet built, with the five
            // largest tag entries.
            CompoundTag full = reactor.getUpdateTag(helper.getLevel().registryAccess());
            reactor.getUpdatePacket();
            ClientboundBlockEntityDataPacket packet = reactor.getUpdatePacket();
            // A null packet is logged as 0 bytes.
            int packetBytes = packet == null ? 0 : packet.getTag().sizeInBytes();
            StringBuilder parts = new StringBuilder();
            // Sorts keys by serialized size, largest first (the comparator puts b before a), and
            // keeps five. Each is appended as ", key N B".
            full.getAllKeys().stream()
                .sorted((a, b) -> Integer.compare(full.get(b).sizeInBytes(), full.get(a).sizeInBytes()))
                .limit(5)
                .forEach(key -> parts.append(", ").append(key).append(' ')
                    .append(full.get(key).sizeInBytes()).append(" B"));
            timer.log(sent + " client updates in 100 ticks; update tag " + full.sizeInBytes()
                + " B" + parts + "; update packet " + packetBytes + " B; "
                + reactor.getReactorState() + ", running " + reactor.getPhysicsSimulator().isRunning()
                + ", " + String.format("%.0f", reactor.getCoreTemperature()) + " C");
            // Scrams the reactor after logging, leaving it shut down.
            reactor.setManualScram(true);
        });
    }

    /** Times the containment survey of a sealed concrete room and the shape analysis of its result. */
    @GameTest(template = "gametest/empty_25x18x25", batch = BATCH, required = false, timeoutTicks = 100)
    public static void containmentSurvey(GameTestHelper helper) {
        BlockPos min = new BlockPos(1, 1, 1);
        // The room spans 23 by 16 by 23 blocks inside the 25x18x25 template, leaving a one-block
        // margin on each side.
        BlockPos max = new BlockPos(23, 16, 23);
        ContainmentTestBuilder.room(helper, min, max, PwrRegistry.CONTAINMENT_CONCRETE.get());

        helper.runAfterDelay(2, () -> {
            Timer timer = new Timer("containment survey");
            Timer analysis = new Timer("containment shape analysis");
            // A start cell inside the room, centred horizontally.
            BlockPos origin = helper.absolutePos(new BlockPos(12, 2, 12));
            SealedVolume[] last = new SealedVolume[1];
            // Five untimed survey-and-analysis rounds run before the 20 timed ones.
            for (int i = 0; i < WARMUP; i++) {
                ContainmentShape.analyze(helper.getLevel(),
                    ContainmentSurvey.measure(helper.getLevel(), origin, 32768));
            }
            for (int i = 0; i < 20; i++) {
                // last holds each survey's result, so the analysis timed next works on the volume
                // just measured. The final one feeds the checks and logs below.
                timer.time(() -> last[0] = ContainmentSurvey.measure(helper.getLevel(), origin, 32768));
                analysis.time(() -> ContainmentShape.analyze(helper.getLevel(), last[0]));
            }
            helper.assertTrue(last[0].state() == SealedVolume.State.SEALED, "the room is sealed");
            timer.log(last[0].volume() + " cells");
            analysis.log(last[0].wallCount() + " walls");
            // The room is cleared before succeeding.
            ContainmentTestBuilder.clear(helper, min, max);
            helper.succeed();
        });
    }

    /** Times the tick of a fuelled and started tokamak. */
    @GameTest(template = "gametest/empty_41x9x41", batch = BATCH, required = false, timeoutTicks = 400)
    public static void tokamakTick(GameTestHelper helper) {
        TokamakTestBuilder.build(helper, 4, true, 256);
        FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, 4);
        TokamakTestBuilder.makeStartable(helper, tokamak, 4, 40.0, new AtomicBoolean(true));

        helper.runAfterDelay(20, () -> {
            TokamakTestBuilder.fuel(tokamak, 8000, 8000, 16000);
            TokamakTestBuilder.primeAndStart(tokamak);
        });

        Timer timer = new Timer("tokamak tick");
        int[] ticks = { 0 };
        helper.onEachTick(() -> {
            // Skips until tick 26, so timing starts after the fuel load and start at tick 20.
            if (ticks[0] < 0 || !tokamak.isFormed() || helper.getTick() <= 25) {
                return;
            }
            Level level = helper.getLevel();
            BlockPos pos = tokamak.getBlockPos();
            timer.time(() -> FusionReactorBlockEntity.tick(level, pos, level.getBlockState(pos), tokamak));
            ticks[0]++;
        });

        helper.succeedWhen(() -> {
            helper.assertTrue(ticks[0] >= 100, "the tokamak runs for 100 ticks");
            ticks[0] = -1;
            timer.log("phase " + tokamak.phase());
            // Runs once the 100 ticks are logged.
            TokamakTestBuilder.leaveSafe(tokamak);
        });
    }

    /** Times radiation updates for players standing among waste barrels, with two emitters nearby. */
    @GameTest(template = "gametest/empty_13x16x13", batch = RADIATION_BATCH, required = false, timeoutTicks = 200)
    public static void radiationUpdate(GameTestHelper helper) {
        Level level = helper.getLevel();
        // A short stone column inside the scene.
        for (int y = 1; y <= 3; y++) {
            helper.setBlock(new BlockPos(5, y, 7), Blocks.STONE);
        }
        // Four barrel cells around the measuring spot at (6.5, 2.0, 6.5), one of them raised to y
        // 3.
        List<BlockPos> barrels = List.of(
            new BlockPos(4, 1, 6), new BlockPos(8, 1, 6),
            new BlockPos(6, 1, 4), new BlockPos(6, 3, 8)
        );
        List<RadiationEmitter> emitters = new ArrayList<>();
        // Both emitters sit inside the 13-wide scene, at opposite corners.
        emitters.add(emitter(level, helper.absoluteVec(new Vec3(2.5, 2.5, 10.5))));
        emitters.add(emitter(level, helper.absoluteVec(new Vec3(10.5, 2.5, 2.5))));
        // Barrels and emitters appear at tick 2, one tick before timeUpdates starts its first pass
        // at tick 3.
        helper.runAfterDelay(2, () -> {
            barrels.forEach(barrel -> helper.setBlock(barrel, AllNuclearBlocks.RADIOACTIVE_WASTE_BARREL.get()));
            emitters.forEach(RadiationEmitters::register);
        });
        // The cleanup unregisters the emitters and removes the barrels. It runs in timeUpdates'
        // final step even if an update throws.
        timeUpdates(helper, "among barrels", 3, () -> {
            emitters.forEach(RadiationEmitters::unregister);
            barrels.forEach(barrel -> helper.setBlock(barrel, Blocks.AIR));
        });
    }

    /** Times radiation updates for players in the open, with three emitters outside the scene. */
    @GameTest(template = "gametest/empty_13x16x13", batch = RADIATION_BATCH, required = false, timeoutTicks = 200)
    public static void radiationUpdateInTheOpen(GameTestHelper helper) {
        Level level = helper.getLevel();
        // This stone column lies on the line from the measuring spot to the first emitter, which
        // shares its z of 6.5.
        for (int y = 1; y <= 4; y++) {
            helper.setBlock(new BlockPos(10, y, 6), Blocks.STONE);
        }
        List<RadiationEmitter> emitters = new ArrayList<>();
        // All three emitters lie outside the 13x13 scene footprint.
        emitters.add(emitter(level, helper.absoluteVec(new Vec3(31.5, 2.5, 6.5))));
        emitters.add(emitter(level, helper.absoluteVec(new Vec3(6.5, 2.5, -13.5))));
        emitters.add(emitter(level, helper.absoluteVec(new Vec3(-8.5, 2.5, 21.5))));
        helper.runAfterDelay(2, () -> emitters.forEach(RadiationEmitters::register));
        timeUpdates(helper, "in the open", 3, () -> emitters.forEach(RadiationEmitters::unregister));
    }

    /** Times the flight tracker's tick over a set of far-launched flights. */
    @GameTest(template = "gametest/empty_13x16x13", batch = BATCH, required = false, timeoutTicks = 100)
    public static void flightTrackerTick(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        FlightTracker tracker = new FlightTracker();
        // A fresh tracker, so only these FLIGHTS flights are ticked.
        List<Flight> flights = MissileFlightTests.launchFar(level, tracker, helper.absolutePos(BlockPos.ZERO), FLIGHTS);

        Timer timer = new Timer("flight tracker tick");
        int[] left = { 0 };
        try {
            // WARMUP * 20 = 100 untimed ticks, then 400 timed ones.
            for (int i = 0; i < WARMUP * 20; i++) {
                tracker.tick(level);
            }
            for (int i = 0; i < 400; i++) {
                timer.time(() -> tracker.tick(level));
            }
            // Counts the flights still tracked after 500 ticks in all.
            left[0] = tracker.flights().size();
        } finally {
            // Removes every launched flight from the tracker even if a tick throws.
            flights.forEach(flight -> tracker.remove(level, flight));
        }
        // Per-flight cost is the mean divided by FLIGHTS. Example: a 128 us mean gives 128 / 64 =
        // 2.00 us each.
        timer.log(FLIGHTS + " flights (" + left[0] + " still flying at the end), "
            + String.format("%.2f", timer.meanMicros() / FLIGHTS) + " us each");
        helper.succeed();
    }

    /** Turns random ticking off for the radiation batch, saving the value found. */
    @BeforeBatch(batch = RADIATION_BATCH)
    public static void beforeRadiationBatch(ServerLevel level) {
        GameRules.IntegerValue randomTicks = level.getGameRules().getRule(GameRules.RULE_RANDOMTICKING);
        // Saved so afterRadiationBatch can put it back; 0 then stops random ticks for the batch.
        savedRandomTickSpeed = randomTicks.get();
        randomTicks.set(0, level.getServer());
    }

    @AfterBatch(batch = RADIATION_BATCH)
    public static void afterRadiationBatch(ServerLevel level) {
        // Restores only a value actually saved, then resets to -1 so a repeated call changes
        // nothing.
        if (savedRandomTickSpeed >= 0) {
            level.getGameRules().getRule(GameRules.RULE_RANDOMTICKING).set(savedRandomTickSpeed, level.getServer());
            savedRandomTickSpeed = -1;
        }
    }

    /**
     * Times radiation updates of players arriving fresh at the spot against those of
     * {@link #WARM_PLAYERS} survival players that have stood there a while, then runs the cleanup
     * and logs both along with {@link RadiationStats#last}.
     */
    private static void timeUpdates(GameTestHelper helper, String scene, int tick, Runnable cleanup) {
        // Three steps follow, 20 ticks apart; with tick 3 they run at ticks 3, 23 and 43, inside
        // the 200-tick timeout.
        Vec3 spot = helper.absoluteVec(new Vec3(6.5, 2.0, 6.5));
        Timer warmTimer = new Timer("radiation update " + scene + ", player standing still");
        Timer coldTimer = new Timer("radiation update " + scene + ", player just arrived");
        List<Player> warm = new ArrayList<>();
        String[] coldStats = { "" };

        helper.runAfterDelay(tick, () -> {
            // The first pass is a discarded warm-up; the second is the one timed.
            for (int pass = 0; pass < 2; pass++) {
                Timer target = pass == 0 ? new Timer("") : coldTimer;
                for (int i = 0; i < 500; i++) {
                    Player cold = helper.makeMockPlayer(GameType.SURVIVAL);
                    cold.setPos(spot);
                    target.time(() -> RadiationHandler.update(cold));
                }
            }
            // Captured right after the last timed cold update, before the warm players' updates
            // overwrite it.
            coldStats[0] = RadiationStats.last().toString();
            // The WARM_PLAYERS players get their first update here and are kept for the two later
            // steps.
            for (int i = 0; i < WARM_PLAYERS; i++) {
                Player player = helper.makeMockPlayer(GameType.SURVIVAL);
                player.setPos(spot);
                RadiationHandler.update(player);
                warm.add(player);
            }
        });

        // One more update each, discarded, before the timed pass.
        helper.runAfterDelay(tick + 20, () -> {
            Timer discard = new Timer("");
            warm.forEach(player -> discard.time(() -> RadiationHandler.update(player)));
        });

        // The timed pass gives each warm player its third update.
        helper.runAfterDelay(tick + 40L, () -> {
            String warmStats;
            double rate;
            try {
                warm.forEach(player -> warmTimer.time(() -> RadiationHandler.update(player)));
                warmStats = RadiationStats.last().toString();
                // Reads the rate stored on the first warm player; an empty list gives 0.0, which
                // fails the check below.
                rate = warm.isEmpty() ? 0.0 : warm.get(0).getData(AllNuclearRadiation.RATE);
            } finally {
                // The cleanup runs before the assertion, so the scene is removed even when the
                // check fails.
                cleanup.run();
            }
            helper.assertTrue(warm.size() == WARM_PLAYERS && rate > 0.0, "the players are exposed");
            warmTimer.log(String.format("%.2f rad/s; ", rate) + warmStats);
            coldTimer.log(coldStats[0]);
            helper.succeed();
        });
    }

    /** A stationary emitter for a benchmark: live level, never removed, fixed origin and strength. */
    static RadiationEmitter emitter(Level level, Vec3 origin) {
        // Returns the captured level and origin on every call. Strength is fixed at 5.0, so
        // emitters in both radiation scenes differ only in position and count.
        return new RadiationEmitter() {
            @Override
            public Level getLevel() {
                return level;
            }

            @Override
            public boolean isRemoved() {
                return false;
            }

            @Override
            public Vec3 radiationOrigin() {
                return origin;
            }

            @Override
            public double radiationStrength() {
                return 5.0;
            }
        };
    }
}
