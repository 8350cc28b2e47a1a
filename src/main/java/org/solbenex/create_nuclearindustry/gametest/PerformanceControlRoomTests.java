/*
 * Game tests that place control-room blocks in an empty template and use counters on them to bound
 * how much work they do over a span of ticks: client sync counts, cluster scan counts and the hit
 * and miss totals of SharedReadings. Each test schedules steps with runAfterDelay at fixed tick
 * offsets. A typical order links a target around tick 5, reads a baseline later, then asserts
 * after a measured span. Several tests act as clients by building fresh block entities and feeding
 * them tags from getUpdateTag or getUpdatePacket, then compare their histories with the server
 * block. Values passed between steps sit in small arrays, because the lambdas can only capture
 * effectively final locals.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.controlroom.ControlMonitorBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoom2Registry;
import org.solbenex.create_nuclearindustry.controlroom.NuclearAlarmBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.SharedReadings;
import org.solbenex.create_nuclearindustry.controlroom.chart.ChartBuffer;
import org.solbenex.create_nuclearindustry.controlroom.chart.ChartRecorderBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlDeskBlock;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlDeskBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.desk.GaugeReading;

/**
 * Checks that the control-room displays do little work while nothing changes:
 * few client updates, small update packets and no repeated searches for the
 * shape of a screen or console.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class PerformanceControlRoomTests {

    /**
     * Relative spot where every test that needs a machine builds the steam generator, always with
     * the argument 4, before linking displays or alarms to it.
     */
    private static final BlockPos GENERATOR = new BlockPos(9, 1, 9);

    /**
     * Builds the link key that monitors, recorders and alarms are given.
     * SteamGeneratorTestBuilder.controller maps GENERATOR to its controller block, absolutePos
     * moves that into this test's place in the world, and the level's dimension completes the
     * GlobalPos.
     */
    private static GlobalPos generator(GameTestHelper helper) {
        return GlobalPos.of(helper.getLevel().dimension(),
                helper.absolutePos(SteamGeneratorTestBuilder.controller(GENERATOR)));
    }

    /**
     * Every monitor the tests place uses this state, so all blocks of a screen face the same way.
     */
    private static BlockState monitor() {
        return AllNuclearBlocks.CONTROL_MONITOR.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH);
    }

    /**
     * A linked monitor with a reactor at rest keeps sampling, but only the forced
     * updates are sent to the clients.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 400)
    public static void aMonitorAtRestOnlySendsTheForcedUpdates(GameTestHelper helper) {
        // The machine is built at once, so it already exists when the monitor is linked at tick 5.
        SteamGeneratorTestBuilder.build(helper, GENERATOR, 4);
        BlockPos pos = new BlockPos(2, 1, 2);
        helper.setBlock(pos, monitor());

        // Sync count and history size at the start of the measured span.
        int[] before = new int[2];

        // Runs a few ticks after setBlock so the block entity exists. The cast has no null check,
        // so a missing block entity ends the test with an exception rather than an assertion
        // message.
        helper.runAfterDelay(5, () -> {
            ControlMonitorBlockEntity monitor = (ControlMonitorBlockEntity) helper.getBlockEntity(pos);
            monitor.setTarget(generator(helper));
        });

        // Once the link has been broadcast.
        helper.runAfterDelay(60, () -> {
            ControlMonitorBlockEntity monitor = (ControlMonitorBlockEntity) helper.getBlockEntity(pos);
            // Baseline taken at tick 60, after the link broadcast, so the sync that follows a new
            // link is not counted in the span.
            before[0] = monitor.clientSyncCount();
            before[1] = monitor.historySize();
        });

        // Two hundred ticks later: enough for the once-a-second sampling to show.
        helper.runAfterDelay(260, () -> {
            ControlMonitorBlockEntity monitor = (ControlMonitorBlockEntity) helper.getBlockEntity(pos);

            // Only syncs made between ticks 60 and 260 count.
            int sent = monitor.clientSyncCount() - before[0];
            // Two hundred ticks at one sample a second (twenty ticks) add about ten samples. The
            // bound of 9 leaves one for where the span starts against the sampling phase.
            helper.assertTrue(monitor.historySize() - before[1] >= 9,
                    "it kept sampling once a second, history "
                            + before[1] + " -> " + monitor.historySize());
            // One sync per sample would give about ten here, so three or fewer shows that the
            // resting monitor stops sending on each sample.
            helper.assertTrue(sent <= 3,
                    "200 ticks at rest send the forced updates only, not ten: " + sent);
            helper.succeed();
        });
    }

    /**
     * After the first packet, monitor updates carry only the samples taken since,
     * and every client still ends with the server's whole history.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 300)
    public static void monitorUpdatesCarryOnlyTheNewSamples(GameTestHelper helper) {
        // Same setup as the resting test: generator, one monitor, a link at tick 5.
        SteamGeneratorTestBuilder.build(helper, GENERATOR, 4);
        BlockPos pos = new BlockPos(2, 1, 2);
        helper.setBlock(pos, monitor());

        // Two client-side copies built at different times, tick 70 and tick 130, so one update tag
        // at tick 130 can be checked against two starting states.
        ControlMonitorBlockEntity[] clients = new ControlMonitorBlockEntity[2];

        helper.runAfterDelay(5, () -> {
            ControlMonitorBlockEntity monitor = (ControlMonitorBlockEntity) helper.getBlockEntity(pos);
            monitor.setTarget(generator(helper));
        });

        helper.runAfterDelay(70, () -> {
            ControlMonitorBlockEntity monitor = (ControlMonitorBlockEntity) helper.getBlockEntity(pos);

            // Read at tick 70, the first packet since the link at tick 5, which must be the whole
            // history under HistoryA rather than an append.
            ClientboundBlockEntityDataPacket packet = monitor.getUpdatePacket();
            helper.assertTrue(packet != null && packet.getTag().contains("HistoryA"),
                    "the first packet after a new link carries the history");

            // The client has to start from this state, because it knows nothing.
            clients[0] = new ControlMonitorBlockEntity(
                    AllNuclearEntities.CONTROL_MONITOR.get(), monitor.getBlockPos(), monitor.getBlockState());
            // handleUpdateTag on a freshly built block entity loads the full state, and the size
            // check confirms it took the whole history.
            clients[0].handleUpdateTag(packet.getTag(), helper.getLevel().registryAccess());
            helper.assertTrue(clients[0].historySize() == monitor.historySize(),
                    "the client has the history");
        });

        // Sixty ticks after the first client, about three more samples have been taken at one a
        // second.
        helper.runAfterDelay(130, () -> {
            RegistryAccess registries = helper.getLevel().registryAccess();
            ControlMonitorBlockEntity monitor = (ControlMonitorBlockEntity) helper.getBlockEntity(pos);

            // A second client that starts from the chunk's update tag.
            clients[1] = new ControlMonitorBlockEntity(
                    AllNuclearEntities.CONTROL_MONITOR.get(), monitor.getBlockPos(), monitor.getBlockState());
            // The chunk's update tag is the full state, and it is also the size the later packet
            // is compared with.
            CompoundTag chunk = monitor.getUpdateTag(registries);
            clients[1].handleUpdateTag(chunk, registries);

            // getUpdatePacket is called again at tick 130, so its tag holds what was sampled since
            // the earlier packet.
            ClientboundBlockEntityDataPacket packet = monitor.getUpdatePacket();
            helper.assertTrue(packet != null, "an update packet is made");

            CompoundTag update = packet.getTag();
            helper.assertTrue(!update.contains("HistoryA") && update.contains("AppendA"),
                    "a later packet carries new samples only");
            // No third series is configured on this monitor.
            helper.assertTrue(!update.contains("AppendC"),
                    "and nothing for a third line the screen does not have");

            // About three samples fall in the sixty ticks since tick 70, hence the lower bound of
            // 3. Being below historySize shows the append does not resend the whole history.
            int fresh = update.getIntArray("AppendA").length;
            helper.assertTrue(fresh >= 3 && fresh < monitor.historySize(),
                    "the samples since the broadcast before the last, not the whole history: "
                            + fresh + " of " + monitor.historySize());

            // sizeInBytes on both tags compares the append against the full state for the same
            // block at the same tick.
            helper.assertTrue(update.sizeInBytes() < chunk.sizeInBytes(),
                    "and is smaller, " + update.sizeInBytes()
                            + " B against " + chunk.sizeInBytes() + " B");

            // Both clients, whatever they had before, must end in sync.
            for (ControlMonitorBlockEntity client : clients) {
                // clients[0] lacks the recent samples, while clients[1] already has them from the
                // chunk tag. The same update must fill the first one's gap without adding
                // duplicates to the second, which the size check catches.
                client.handleUpdateTag(update, registries);

                helper.assertTrue(client.historySize() == monitor.historySize(),
                        "every client ends with the server's history, " + client.historySize()
                                + " of " + monitor.historySize());
                // The newest index, where a missing or doubled append would show first.
                int last = monitor.historySize() - 1;
                helper.assertTrue(client.historyA(last) == monitor.historyA(last)
                                && client.historyB(last) == monitor.historyB(last),
                        "down to the newest sample");
            }
            helper.succeed();
        });
    }

    /**
     * A packet made for a single player must not move the point the next
     * broadcast starts from, or the other clients would miss samples.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void aPacketForOnePlayerDoesNotMakeTheOthersSkipSamples(GameTestHelper helper) {
        SteamGeneratorTestBuilder.build(helper, GENERATOR, 4);
        BlockPos pos = new BlockPos(2, 1, 2);
        helper.setBlock(pos, monitor());

        // Filled at tick 30. Both copies must end identical to the server even though only one
        // receives the single-player packet at tick 50.
        ControlMonitorBlockEntity[] clients = new ControlMonitorBlockEntity[2];

        helper.runAfterDelay(5, () -> {
            ControlMonitorBlockEntity monitor = (ControlMonitorBlockEntity) helper.getBlockEntity(pos);
            // An assertion here fails with a message instead of the cast silently giving null to
            // setTarget.
            helper.assertTrue(monitor != null, "the monitor is there");
            monitor.setTarget(generator(helper));
        });

        // Both clients start from the chunk data and take the next broadcast.
        helper.runAfterDelay(30, () -> {
            RegistryAccess registries = helper.getLevel().registryAccess();
            ControlMonitorBlockEntity monitor = (ControlMonitorBlockEntity) helper.getBlockEntity(pos);

            // Both copies start from the same full tag, so any difference between them later comes
            // only from the packet at tick 50.
            CompoundTag chunk = monitor.getUpdateTag(registries);
            for (int i = 0; i < clients.length; i++) {
                clients[i] = new ControlMonitorBlockEntity(
                        AllNuclearEntities.CONTROL_MONITOR.get(), monitor.getBlockPos(), monitor.getBlockState());
                clients[i].handleUpdateTag(chunk, registries);
            }

            // The test treats the tag read straight after sendData as what that broadcast
            // delivered, and gives it to both copies.
            monitor.sendData();
            CompoundTag broadcast = monitor.getUpdatePacket().getTag();
            for (ControlMonitorBlockEntity client : clients) {
                client.handleUpdateTag(broadcast, registries);
            }
        });

        // Another broadcast at tick 31. Its content is read one tick later and applied to both
        // copies, so both stand at the same point.
        helper.runAfterDelay(31, () -> {
            ControlMonitorBlockEntity monitor = (ControlMonitorBlockEntity) helper.getBlockEntity(pos);
            monitor.sendData();
        });
        helper.runAfterDelay(32, () -> {
            RegistryAccess registries = helper.getLevel().registryAccess();
            ControlMonitorBlockEntity monitor = (ControlMonitorBlockEntity) helper.getBlockEntity(pos);

            CompoundTag broadcast = monitor.getUpdatePacket().getTag();
            // After the broadcast at tick 30 has already sent the full state, this one must be an
            // append.
            helper.assertTrue(broadcast.contains("AppendA"), "a later broadcast carries the new samples only");
            for (ControlMonitorBlockEntity client : clients) {
                client.handleUpdateTag(broadcast, registries);
            }
        });

        // A packet for one player only, which only the second client gets.
        helper.runAfterDelay(50, () -> {
            RegistryAccess registries = helper.getLevel().registryAccess();
            ControlMonitorBlockEntity monitor = (ControlMonitorBlockEntity) helper.getBlockEntity(pos);

            // At one sample every twenty ticks, one falls between the broadcast at tick 31 and
            // this step at tick 50, so the server is ahead of both copies.
            helper.assertTrue(monitor.historySize() > clients[0].historySize(),
                    "a sample was taken since, at about tick 46");

            // Two packets made back to back with no broadcast between them. If making a packet
            // moved the broadcast start point, the second would lack the append the first carried.
            CompoundTag stray = monitor.getUpdatePacket().getTag();
            CompoundTag again = monitor.getUpdatePacket().getTag();
            helper.assertTrue(stray.equals(again),
                    "making a packet changes nothing: the second is the same, " + stray + " / " + again);
            // The append holds the sample taken since tick 31, as the history check above showed
            // one exists.
            helper.assertTrue(stray.contains("AppendA"), "a packet carries the samples since the last broadcast");
            // Only the second copy gets it, so at tick 52 one copy already has that sample and the
            // other does not.
            clients[1].handleUpdateTag(stray, registries);
        });

        // The broadcast that follows still brings every client up to date.
        helper.runAfterDelay(51, () -> {
            ControlMonitorBlockEntity monitor = (ControlMonitorBlockEntity) helper.getBlockEntity(pos);
            // The next broadcast. Its tag, read at tick 52, must still carry the sample from about
            // tick 46 that only clients[1] has seen.
            monitor.sendData();
        });
        helper.runAfterDelay(52, () -> {
            RegistryAccess registries = helper.getLevel().registryAccess();
            ControlMonitorBlockEntity monitor = (ControlMonitorBlockEntity) helper.getBlockEntity(pos);

            // The same tag goes to both copies. It must fill clients[0] and must not duplicate the
            // sample in clients[1].
            CompoundTag broadcast = monitor.getUpdatePacket().getTag();
            for (ControlMonitorBlockEntity client : clients) {
                client.handleUpdateTag(broadcast, registries);

                helper.assertTrue(client.historySize() == monitor.historySize(),
                        "every client ends with the server's history, " + client.historySize()
                                + " of " + monitor.historySize());
                // Every index is compared, not only the newest, so a gap or shift anywhere in the
                // history fails the test.
                for (int i = 0; i < monitor.historySize(); i++) {
                    helper.assertTrue(client.historyA(i) == monitor.historyA(i)
                                    && client.historyB(i) == monitor.historyB(i),
                            "sample " + i + " matches");
                }
            }
            helper.succeed();
        });
    }

    /**
     * A third series is carried in the whole state and in the later updates,
     * and the client ends with the same values as the server.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 300)
    public static void aThirdLineReachesEveryClient(GameTestHelper helper) {
        SteamGeneratorTestBuilder.build(helper, GENERATOR, 4);
        BlockPos pos = new BlockPos(2, 1, 2);
        helper.setBlock(pos, monitor());

        // One-element array so the copy built at tick 70 can be reached again at tick 130.
        ControlMonitorBlockEntity[] client = new ControlMonitorBlockEntity[1];

        helper.runAfterDelay(5, () -> {
            ControlMonitorBlockEntity monitor = (ControlMonitorBlockEntity) helper.getBlockEntity(pos);
            // Checked before setTarget and setConfig so a missing block entity gives a message.
            helper.assertTrue(monitor != null, "the monitor is there");
            monitor.setTarget(generator(helper));
            // Adds a third series reading SG_HEAT. The earlier test asserts AppendC is absent when
            // no third series is set.
            monitor.setConfig(monitor.getConfig().withSeriesC(GaugeReading.SG_HEAT));
        });

        helper.runAfterDelay(70, () -> {
            ControlMonitorBlockEntity monitor = (ControlMonitorBlockEntity) helper.getBlockEntity(pos);

            ClientboundBlockEntityDataPacket packet = monitor.getUpdatePacket();
            // The first packet after the link must hold the full history of the third series as
            // well.
            helper.assertTrue(packet != null && packet.getTag().contains("HistoryC"),
                    "the whole state carries the third line");
            client[0] = new ControlMonitorBlockEntity(AllNuclearEntities.CONTROL_MONITOR.get(),
                    monitor.getBlockPos(), monitor.getBlockState());
            client[0].handleUpdateTag(packet.getTag(), helper.getLevel().registryAccess());
        });

        helper.runAfterDelay(130, () -> {
            RegistryAccess registries = helper.getLevel().registryAccess();
            ControlMonitorBlockEntity monitor = (ControlMonitorBlockEntity) helper.getBlockEntity(pos);

            ClientboundBlockEntityDataPacket packet = monitor.getUpdatePacket();
            helper.assertTrue(packet != null, "an update packet is made");

            CompoundTag update = packet.getTag();
            // Equal lengths mean the third series is sampled at the same moments as series A, so
            // the copy can append both in step.
            helper.assertTrue(update.contains("AppendC")
                            && update.getIntArray("AppendC").length
                                    == update.getIntArray("AppendA").length,
                    "a later packet carries the third line's new samples beside the others");

            client[0].handleUpdateTag(update, registries);

            // The copy started from the tick-70 full state, so matching sizes show the append
            // covered the whole gap.
            helper.assertTrue(client[0].historySize() == monitor.historySize(),
                    "the client has the whole history");
            for (int i = 0; i < monitor.historySize(); i++) {
                // Compares raw float bits rather than using ==. NaN never equals itself under ==,
                // so bit comparison lets NaN samples match each other and still tells 0.0 from
                // -0.0.
                helper.assertTrue(Float.floatToIntBits(client[0].historyC(i))
                                == Float.floatToIntBits(monitor.historyC(i)),
                        "third line sample " + i + " matches");
            }
            // And it is the gauge asked for, not a NaN the screen skips.
            helper.assertTrue(
                    !Float.isNaN(monitor.historyC(monitor.historySize() - 1)),
                    "and it plots the heat");
            helper.succeed();
        });
    }

    /**
     * Making an update packet for one player must not take the pending samples
     * away from the broadcast that follows.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 200)
    public static void aChartPacketForOnePlayerDoesNotMakeTheOthersSkipSamples(GameTestHelper helper) {
        // The chart recorder counterpart of the single-player packet test for monitors.
        SteamGeneratorTestBuilder.build(helper, GENERATOR, 4);
        BlockPos pos = new BlockPos(2, 1, 2);
        helper.setBlock(pos, ControlRoom2Registry.CHART_RECORDER.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));

        // Holds drawn() at the tick-30 broadcast, the point the final check counts samples from.
        long[] drawnAt = new long[1];

        helper.runAfterDelay(5, () -> {
            ChartRecorderBlockEntity recorder = (ChartRecorderBlockEntity) helper.getBlockEntity(pos);
            helper.assertTrue(recorder != null, "the recorder is there");
            recorder.setTarget(generator(helper));
            // Speed 0 and paper, as in aFastChartSendsOneUpdateASecond, which asserts a sample
            // every tick at this setting.
            recorder.setSpeed(0);
            recorder.insertPaper(new ItemStack(Items.PAPER, 8), false);
        });

        // A broadcast, remembering how much had been drawn by then.
        helper.runAfterDelay(30, () -> {
            ChartRecorderBlockEntity recorder = (ChartRecorderBlockEntity) helper.getBlockEntity(pos);
            // sendData followed by a packet read marks the broadcast. drawn() is taken right
            // after, so the samples counted later all come after this point.
            recorder.sendData();
            recorder.getUpdatePacket();
            drawnAt[0] = recorder.drawn();
        });

        // Packets made for a single player must not change anything.
        helper.runAfterDelay(40, () -> {
            ChartRecorderBlockEntity recorder = (ChartRecorderBlockEntity) helper.getBlockEntity(pos);

            // Two packets back to back with no broadcast between them must match. A difference
            // would mean making one consumed the pending samples.
            CompoundTag stray = recorder.getUpdatePacket().getTag();
            CompoundTag again = recorder.getUpdatePacket().getTag();
            helper.assertTrue(stray.equals(again),
                    "making a packet changes nothing: the second is the same");
        });

        // And the broadcast that follows can still carry them all.
        helper.runAfterDelay(41, () -> {
            ChartRecorderBlockEntity recorder = (ChartRecorderBlockEntity) helper.getBlockEntity(pos);
            // The broadcast is sent at tick 41 and its content read at tick 42.
            recorder.sendData();
        });
        helper.runAfterDelay(42, () -> {
            ChartRecorderBlockEntity recorder = (ChartRecorderBlockEntity) helper.getBlockEntity(pos);

            CompoundTag broadcast = recorder.getUpdatePacket().getTag();
            // Length of the appended byte array, one entry per sample as compared below.
            int carried = broadcast.getByteArray("Append0").length;
            // Samples drawn between the tick-30 broadcast and now. The append must hold at least
            // this many, so none were lost to the packets made at tick 40.
            long since = recorder.drawn() - drawnAt[0];
            helper.assertTrue(broadcast.contains("Append0") && carried >= since,
                    "the broadcast carries every sample since the one at tick 30, "
                            + carried + " for " + since + " drawn");
            helper.succeed();
        });
    }

    /** A fast drum samples every tick but sends only about one update a second. */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 300)
    public static void aFastChartSendsOneUpdateASecond(GameTestHelper helper) {
        SteamGeneratorTestBuilder.build(helper, GENERATOR, 4);
        BlockPos pos = new BlockPos(2, 1, 2);
        helper.setBlock(pos, ControlRoom2Registry.CHART_RECORDER.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));

        // Sync count and drawn total at tick 20, the start of the measured hundred ticks.
        int[] before = new int[2];

        new ChartBuffer();

        helper.runAfterDelay(5, () -> {
            ChartRecorderBlockEntity recorder = (ChartRecorderBlockEntity) helper.getBlockEntity(pos);
            recorder.setTarget(generator(helper));
            recorder.setSpeed(0);
            recorder.insertPaper(new ItemStack(Items.PAPER, 8), false);
        });

        // The first update carries the trace, so the client gets one.
        helper.runAfterDelay(20, () -> {
            ChartRecorderBlockEntity recorder = (ChartRecorderBlockEntity) helper.getBlockEntity(pos);
            // Baseline taken before the packet below is made, so any count it causes is not part
            // of the span.
            before[0] = recorder.clientSyncCount();
            before[1] = (int) recorder.drawn();

            ClientboundBlockEntityDataPacket packet = recorder.getUpdatePacket();
            // The first packet after linking must carry the whole trace under Trace0 rather than
            // an append.
            helper.assertTrue(packet != null && packet.getTag().contains("Trace0"),
                    "the first packet carries the trace");
        });

        helper.runAfterDelay(120, () -> {
            ChartRecorderBlockEntity recorder = (ChartRecorderBlockEntity) helper.getBlockEntity(pos);

            // Syncs and samples between ticks 20 and 120.
            int sent = recorder.clientSyncCount() - before[0];
            int drawn = (int) recorder.drawn() - before[1];
            // One sample per tick over a hundred ticks. The bound of 95 leaves slack for where the
            // span falls against the drum's ticks.
            helper.assertTrue(drawn >= 95, "a sample every tick, drew " + drawn);
            // About five updates for a hundred samples; a sync for every sample
            // would send a hundred.
            helper.assertTrue(sent >= 4 && sent <= 6,
                    "100 ticks send about five updates, not a hundred: " + sent);

            // Made after the span, so this packet holds only what is pending since the last sync.
            ClientboundBlockEntityDataPacket packet = recorder.getUpdatePacket();
            helper.assertTrue(packet != null, "an update packet is made");

            CompoundTag update = packet.getTag();
            helper.assertTrue(!update.contains("Trace0") && update.contains("Append0"),
                    "a later packet carries the new samples only");
            // The append must hold at least one sample and at most 60, even though about a hundred
            // were drawn since tick 20.
            int fresh = update.getByteArray("Append0").length;
            helper.assertTrue(fresh >= 1 && fresh <= 60,
                    "and at most the visible part, got " + fresh);
            helper.succeed();
        });
    }

    /**
     * A screen of monitors searches for its shape only when one of its blocks
     * changes, not on every tick.
     */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 400)
    public static void aScreenWorksOutItsShapeOnlyWhenABlockChanges(GameTestHelper helper) {
        // A filled 4x4 screen of monitors.
        for (int x = 4; x <= 7; x++) {
            // Sixteen monitors in the plane z = 9, x from 4 to 7 and y from 1 to 4, which
            // assertScreen and totalScans also walk.
            for (int y = 1; y <= 4; y++) {
                helper.setBlock(new BlockPos(x, y, 9), monitor());
            }
        }
        // The screen's origin is expected at x 7, y 1. The corner that is broken lies diagonally
        // opposite, at x 4, y 4.
        BlockPos origin = new BlockPos(7, 1, 9);
        BlockPos corner = new BlockPos(4, 4, 9);

        // Scan-count baseline, reset before each change so each check measures one span.
        int[] scans = new int[1];

        helper.runAfterDelay(10, () -> {
            // By tick 10 the sixteen blocks must already form one 4x4 screen. Scans made while
            // forming it go into the baseline, not the measured span.
            assertScreen(helper, origin, 4, 4);
            scans[0] = totalScans(helper);
        });

        helper.runAfterDelay(210, () -> {
            // Any scan in the two hundred idle ticks means the screen searched with no block
            // changed.
            int searched = totalScans(helper) - scans[0];
            helper.assertTrue(searched == 0,
                    "200 ticks with nothing changed need no search, made " + searched);

            // New baseline taken before the corner is broken, so the searches counted at tick 220
            // cover only the break and the replacement.
            scans[0] = totalScans(helper);

            // Breaking a corner takes the screen apart.
            helper.setBlock(corner, Blocks.AIR);
        });

        helper.runAfterDelay(215, () -> {
            // Five ticks after the corner goes, each remaining monitor must be its own origin one
            // block wide. The removed corner is skipped because it holds no monitor.
            for (int x = 4; x <= 7; x++) {
                for (int y = 1; y <= 4; y++) {
                    BlockPos pos = new BlockPos(x, y, 9);
                    if (pos.equals(corner)) continue;

                    ControlMonitorBlockEntity monitor =
                            (ControlMonitorBlockEntity) helper.getBlockEntity(pos);
                    helper.assertTrue(monitor.isOrigin() && monitor.screenWidth() == 1,
                            "without a corner the screen splits up");
                }
            }

            // Putting it back joins them again.
            helper.setBlock(corner, monitor());
        });

        helper.runAfterDelay(220, () -> {
            // Five ticks after the corner is put back, all sixteen must again share the origin at
            // x 7, y 1 in a 4x4 screen.
            assertScreen(helper, origin, 4, 4);

            int searched = totalScans(helper) - scans[0];
            // Two block changes must cause at least one search and no more than four, against the
            // one per tick that a search on every tick would give.
            helper.assertTrue(searched >= 1 && searched <= 4,
                    "taking a corner off and back took a few searches, made " + searched);
            helper.succeed();
        });
    }

    /**
     * Walks the fixed sixteen positions and checks that each monitor's origin() resolves to the
     * block at origin. It then checks the recorded size on the origin block. w and h only enter
     * the size check, not the loop bounds.
     */
    private static void assertScreen(GameTestHelper helper, BlockPos origin, int w, int h) {
        BlockPos absolute = helper.absolutePos(origin);
        for (int x = 4; x <= 7; x++) {
            for (int y = 1; y <= 4; y++) {
                ControlMonitorBlockEntity monitor =
                        (ControlMonitorBlockEntity) helper.getBlockEntity(new BlockPos(x, y, 9));
                ControlMonitorBlockEntity screen =
                        (ControlMonitorBlockEntity) monitor.origin().orElse(null);
                helper.assertTrue(screen != null && screen.getBlockPos().equals(absolute),
                        "every monitor shares the origin");
            }
        }

        ControlMonitorBlockEntity screen = (ControlMonitorBlockEntity) helper.getBlockEntity(origin);
        helper.assertTrue(screen.screenWidth() == w && screen.screenHeight() == h,
                "a " + w + "x" + h + " screen, got " + screen.screenWidth() + "x" + screen.screenHeight());
    }

    /**
     * Sums clusterScanCount over the sixteen screen positions. It reads the level directly and
     * tests with instanceof, so a position with no monitor adds nothing instead of failing a cast.
     */
    private static int totalScans(GameTestHelper helper) {
        int total = 0;
        for (int x = 4; x <= 7; x++) {
            for (int y = 1; y <= 4; y++) {
                if (helper.getLevel().getBlockEntity(helper.absolutePos(new BlockPos(x, y, 9)))
                        instanceof ControlMonitorBlockEntity monitor) {
                    total += monitor.clusterScanCount();
                }
            }
        }
        return total;
    }

    /** The same for the desks of a console. */
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 300)
    public static void aConsoleWorksOutItsDesksOnlyWhenABlockChanges(GameTestHelper helper) {
        // Six control panels in a row along x at z = 9, all facing north.
        for (int x = 3; x <= 8; x++) {
            helper.setBlock(new BlockPos(x, 1, 9), AllNuclearBlocks.REACTOR_CONTROL_PANEL.get()
                    .defaultBlockState().setValue(ControlDeskBlock.FACING, Direction.NORTH));
        }

        int[] scans = new int[1];

        // By tick 10 all six must report one console of six. Their scan counts so far are summed
        // as the baseline.
        helper.runAfterDelay(10, () -> {
            for (int x = 3; x <= 8; x++) {
                ControlDeskBlockEntity desk =
                        (ControlDeskBlockEntity) helper.getBlockEntity(new BlockPos(x, 1, 9));
                helper.assertTrue(desk.consoleSize() == 6,
                        "six desks make one console, got " + desk.consoleSize());
                scans[0] += desk.clusterScanCount();
            }
        });

        helper.runAfterDelay(210, () -> {
            int total = 0;
            for (int x = 3; x <= 8; x++) {
                ControlDeskBlockEntity desk =
                        (ControlDeskBlockEntity) helper.getBlockEntity(new BlockPos(x, 1, 9));
                total += desk.clusterScanCount();
            }
            // An unchanged sum over the same six desks means no desk searched during the two
            // hundred idle ticks.
            helper.assertTrue(total == scans[0],
                    "200 ticks with nothing changed need no search, made " + (total - scans[0]));

            // Removes the end desk at x 8, leaving x 3 to 7 connected.
            helper.setBlock(new BlockPos(8, 1, 9), Blocks.AIR);
        });

        helper.runAfterDelay(215, () -> {
            // Only the five remaining desks are checked, and each must now report a console of
            // five.
            for (int x = 3; x <= 7; x++) {
                ControlDeskBlockEntity desk =
                        (ControlDeskBlockEntity) helper.getBlockEntity(new BlockPos(x, 1, 9));
                helper.assertTrue(desk.consoleSize() == 5,
                        "a desk taken away leaves five, got " + desk.consoleSize());
            }
            helper.succeed();
        });
    }

    /**
     * Several alarms on one machine share one sample instead of each taking
     * their own.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void alarmsOnOneMachineShareItsSample(GameTestHelper helper) {
        // Two alarms side by side, both linked at tick 5 to the same generator controller.
        SteamGeneratorTestBuilder.build(helper, GENERATOR, 4);
        BlockPos first = new BlockPos(2, 1, 2);
        BlockPos second = new BlockPos(3, 1, 2);
        helper.setBlock(first, AllNuclearBlocks.NUCLEAR_ALARM.get());
        helper.setBlock(second, AllNuclearBlocks.NUCLEAR_ALARM.get());

        helper.runAfterDelay(5, () -> {
            NuclearAlarmBlockEntity a = (NuclearAlarmBlockEntity) helper.getBlockEntity(first);
            NuclearAlarmBlockEntity b = (NuclearAlarmBlockEntity) helper.getBlockEntity(second);
            GlobalPos target = generator(helper);
            a.setTarget(target);
            b.setTarget(target);
        });

        helper.runAfterDelay(15, () -> {
            NuclearAlarmBlockEntity a = (NuclearAlarmBlockEntity) helper.getBlockEntity(first);
            NuclearAlarmBlockEntity b = (NuclearAlarmBlockEntity) helper.getBlockEntity(second);

            // The SharedReadings counters are read as totals, so deltas around the three checks
            // below isolate what those checks did.
            long misses = SharedReadings.misses();
            long hits = SharedReadings.hits();

            // Three checks in the same tick on one target: a first miss can take the sample, and
            // the other two must reuse it.
            a.check(true);
            b.check(true);
            a.check(true);

            long sampled = SharedReadings.misses() - misses;
            long shared = SharedReadings.hits() - hits;
            // At most one new sample and at least two reuses for the three checks, since each
            // alarm taking its own reading would give three misses.
            helper.assertTrue(sampled <= 1 && shared >= 2,
                    "one sample for three checks, sampled " + sampled + ", shared " + shared);
            helper.succeed();
        });
    }
}
