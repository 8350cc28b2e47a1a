package org.solbenex.create_nuclearindustry.gametest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortBlock;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.multiblock.ReactorStructureValidator;
import org.solbenex.create_nuclearindustry.reactor.physics.FuelKind;
import org.solbenex.create_nuclearindustry.reactor.physics.ReactorPhysicsSimulator;
import org.solbenex.create_nuclearindustry.reactor.visual.RodVisualSync;

/**
 * Performance guarantees of the reactor synchronization: the update
 * packet does not grow with the fuel, the interval between updates is
 * honored, and an idle reactor is silent.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class PerformanceReactorSyncTests {

    // A 9×12×9 reactor with a 7×10×7 interior of 490 cells, deep enough
    // to hold a fuel load of hundreds of assemblies.
    private static final BlockPos BIG_ORIGIN = new BlockPos(1, 1, 1);
    private static final int BIG_WIDTH = 9;
    private static final int BIG_HEIGHT = 12;
    /**
     * Controller in the centre of the top layer: x and z of 4 are the middle of 0..8, and y of 11
     * is BIG_HEIGHT - 1.
     */
    private static final BlockPos BIG_CONTROLLER = BIG_ORIGIN.offset(4, 11, 4);

    // Packet budget for a big reactor: low enough to catch a dump of
    // hundreds of assemblies, one by one.
    private static final int STEADY_PACKET_LIMIT = 12288;

    private static void buildBig(GameTestHelper helper) {
        // 9×9 cross-section: casing on the outer ring and on the top and
        // bottom layers, a heat exchanger in the centre column and
        // alternating fuel and control rods everywhere else.
        BlockState casing = AllNuclearBlocks.REACTOR_CASING.get().defaultBlockState();
        for (int x = 0; x < BIG_WIDTH; x++) {
            for (int z = 0; z < BIG_WIDTH; z++) {
                // A column on any edge of the 9×9 footprint is solid casing all the way up.
                boolean wallColumn = x == 0 || z == 0 || x == BIG_WIDTH - 1 || z == BIG_WIDTH - 1;
                // Wall columns never reach the else branch below, so the null here is never
                // placed.
                Block column = wallColumn ? null
                        : x == 4 && z == 4 ? AllNuclearBlocks.HEAT_EXCHANGER.get()
                        : (x + z) % 2 == 0 ? AllNuclearBlocks.URANIUM_ROD.get()
                        : AllNuclearBlocks.CONTROL_ROD.get();
                for (int y = 0; y < BIG_HEIGHT; y++) {
                    BlockPos pos = BIG_ORIGIN.offset(x, y, z);
                    // Interior columns keep casing on the bottom and top layers, leaving 10 inner
                    // layers: 7×10×7 = 490 cells.
                    if (wallColumn || y == 0 || y == BIG_HEIGHT - 1) {
                        helper.setBlock(pos, casing);
                    } else {
                        helper.setBlock(pos, column);
                    }
                }
            }
        }
        // Input port on the west face, output port on the east face.
        helper.setBlock(BIG_ORIGIN.offset(0, 2, 4),
                port(Direction.WEST, ReactorFluidPortMode.INPUT));
        // Offset 8 is BIG_WIDTH - 1, the east wall; the west port is at offset 0, both at y 2 on
        // the centre line z 4.
        helper.setBlock(BIG_ORIGIN.offset(8, 2, 4),
                port(Direction.EAST, ReactorFluidPortMode.OUTPUT));
        helper.setBlock(BIG_CONTROLLER, AllNuclearBlocks.REACTOR_CONTROLLER.get());
    }

    private static BlockState port(Direction facing, ReactorFluidPortMode mode) {
        return AllNuclearBlocks.REACTOR_FLUID_PORT.get().defaultBlockState()
                .setValue(ReactorFluidPortBlock.FACING, facing)
                .setValue(ReactorFluidPortBlock.MODE, mode);
    }

    /**
     * Returns -1 when no packet is produced, so a later "bytes > 0" check also catches a missing
     * packet.
     */
    private static int packetBytes(ReactorBlockEntity reactor) {
        ClientboundBlockEntityDataPacket packet = reactor.getUpdatePacket();
        // Size of the tag alone, without packet framing, which is enough to compare two loads of
        // the same reactor.
        return packet == null ? -1 : packet.getTag().sizeInBytes();
    }

    // A big core holds hundreds of assemblies. The update packet must not
    // grow with them, the save must keep every assembly, and a client must
    // read back the same counts and display snapshot the server shows.
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 100)
    public static void aBigCoresUpdatePacketDoesNotGrowWithItsFuel(GameTestHelper helper) {
        buildBig(helper);
        helper.succeedWhen(() -> {
            ReactorBlockEntity reactor = (ReactorBlockEntity) helper.getBlockEntity(BIG_CONTROLLER);
            helper.assertTrue(reactor != null, "the controller has its block entity");
            helper.assertTrue(reactor.isFormed(),
                    "the big reactor forms: " + reactor.getDisplaySnapshot().validationMessage());

            ReactorPhysicsSimulator physics = reactor.getPhysicsSimulator();
            HolderLookup.Provider registries = helper.getLevel().registryAccess();
            int smallPacket;
            int loadedAssemblies;
            int bigPacket;
            CompoundTag saved;
            ReactorBlockEntity client;
            CompoundTag updateTag;
            ReactorBlockEntity.ReactorDisplaySnapshot shown;
            try {
                // Starts from an empty core so the four-assembly baseline is not inflated by fuel
                // left from formation or an earlier poll.
                physics.clearFuel();
                // One packet request right after clearing the fuel, before
                // the baseline is measured.
                reactor.getUpdatePacket();

                // Four assemblies set the baseline.
                for (int i = 0; i < 4; i++) {
                    physics.loadFuelAssembly(20.0f);
                }
                smallPacket = packetBytes(reactor);

                // Then fill the core to capacity with mixed fuel kinds and
                // enrichments.
                while (physics.canLoadFuelAssembly()) {
                    // Load count modulo 3 and 2 mixes MOX with uranium and 20 % with 5 %
                    // enrichment, so the aggregates are not uniform.
                    physics.loadFuelAssembly(
                            physics.getLoadedAssemblyCount() % 3 == 0 ? FuelKind.MOX : FuelKind.URANIUM,
                            physics.getLoadedAssemblyCount() % 2 == 0 ? 20.0f : 5.0f);
                }
                loadedAssemblies = physics.getLoadedAssemblyCount();
                // Measured on the same reactor after filling, so the only difference from
                // smallPacket is the fuel load; the 64-byte allowance in the check below covers
                // aggregates whose digits grow.
                bigPacket = packetBytes(reactor);
                saved = reactor.saveWithoutMetadata(registries);

                // A client loading the chunk receives the update tag.
                client = new ReactorBlockEntity(reactor.getBlockPos(), reactor.getBlockState());
                updateTag = reactor.getUpdateTag(registries);
                client.handleUpdateTag(updateTag, registries);
                // Read from the server after the client has loaded, so both describe the same full
                // core before the finally block clears it.
                shown = reactor.getDisplaySnapshot();
            } finally {
                // Runs even when an assertion above throws, so the shared controller never keeps
                // hundreds of assemblies into the next succeedWhen poll or another test.
                physics.clearFuel();
            }

            helper.assertTrue(loadedAssemblies >= 100,
                    "the big core holds hundreds of assemblies, " + loadedAssemblies);
            helper.assertTrue(smallPacket > 0 && bigPacket > 0, "update packets are made");
            // Holds only if the packet carries aggregates rather than one entry per assembly; at
            // even a few bytes per assembly, 100 or more would exceed the 64-byte allowance.
            helper.assertTrue(bigPacket <= smallPacket + 64,
                    "the packet does not grow with the fuel: " + smallPacket
                            + " B with 4 assemblies, " + bigPacket + " B with " + loadedAssemblies);
            helper.assertTrue(bigPacket < STEADY_PACKET_LIMIT,
                    "and stays under " + STEADY_PACKET_LIMIT + " B, " + bigPacket + " B");
            // The save, unlike the update packet, must keep the per-assembly list under "physics"
            // / "assemblies".
            int savedAssemblies = saved.getCompound("physics").getList("assemblies", Tag.TAG_COMPOUND).size();
            helper.assertTrue(savedAssemblies == loadedAssemblies,
                    "the save keeps every assembly, " + savedAssemblies + " of " + loadedAssemblies);
            ReactorPhysicsSimulator seen = client.getPhysicsSimulator();
            helper.assertTrue(seen.getLoadedAssemblyCount() == loadedAssemblies,
                    "the client counts the same assemblies, " + seen.getLoadedAssemblyCount()
                            + " of " + loadedAssemblies);
            helper.assertTrue(client.isFormed(), "and sees the reactor formed");

            // The client's packed display snapshot must carry the same
            // aggregates the server shows, not just the formed bit.
            ReactorBlockEntity.ReactorDisplaySnapshot got = client.receivedDisplaySnapshot();
            helper.assertTrue(got != null
                            && got.formed() && got.dimensions().equals(shown.dimensions())
                            && got.statusDisplayName().equals(shown.statusDisplayName())
                            && got.uraniumRodCount() == shown.uraniumRodCount()
                            && got.coolantAmount() == shown.coolantAmount()
                            && got.fuelRemaining() == shown.fuelRemaining()
                            && got.fuelEnrichment() == shown.fuelEnrichment()
                            && got.coreTemperature() == shown.coreTemperature()
                            && got.manualScram() == shown.manualScram(),
                    "the packed display snapshot reads back what the server shows: "
                            + got + " against " + shown);
            // The chunk data carries no list of assemblies either.
            helper.assertTrue(!updateTag.getCompound("physics").contains("assemblies"),
                    "the chunk data carries no list of assemblies either");
            helper.succeed();
        });
    }

    // Every aggregate of the packed client view must match what the
    // server holds, down to the temperature.
    @GameTest(template = "gametest/empty_13x16x13")
    public static void theFuelSummaryReadsBackTheSameTotals(GameTestHelper helper) {
        helper.runAfterDelay(1, () -> {
            ReactorPhysicsSimulator server = new ReactorPhysicsSimulator(40, 4);
            for (int i = 0; i < 30; i++) {
                server.loadFuelAssembly(
                        i % 4 == 0 ? FuelKind.MOX : FuelKind.URANIUM,
                        i % 2 == 0 ? 20.0f : 5.0f);
            }
            // Burns 30 % of what is loaded, so fuel remaining differs from capacity and both must
            // be carried separately.
            server.burnFuel(server.getFuelRemaining() * 0.3); // a partly used load

            CompoundTag packet = new CompoundTag();
            server.serializeForClient(packet);
            // Built with different arguments from the server, so the equal counts can only come
            // from the packet.
            ReactorPhysicsSimulator client = new ReactorPhysicsSimulator(0);
            client.deserializeNBT(packet);

            helper.assertTrue(!packet.contains("assemblies"), "no list of assemblies is sent");
            helper.assertTrue(client.getLoadedAssemblyCount() == server.getLoadedAssemblyCount(),
                    "same assemblies, " + client.getLoadedAssemblyCount() + " against "
                            + server.getLoadedAssemblyCount());
            // Relative tolerance: 1e-6 of the value, but never less than 1e-6 absolute when the
            // value is below 1.
            helper.assertTrue(Math.abs(client.getFuelRemaining() - server.getFuelRemaining())
                            < 1e-6 * Math.max(1.0, server.getFuelRemaining()),
                    "same fuel left, " + client.getFuelRemaining() + " against " + server.getFuelRemaining());
            helper.assertTrue(Math.abs(client.getFuelCapacity() - server.getFuelCapacity())
                            < 1e-6 * Math.max(1.0, server.getFuelCapacity()),
                    "same capacity, " + client.getFuelCapacity() + " against " + server.getFuelCapacity());
            helper.assertTrue(Math.abs(client.getAverageFuelEnrichment() - server.getAverageFuelEnrichment()) < 1e-3,
                    "same average enrichment, " + client.getAverageFuelEnrichment()
                            + " against " + server.getAverageFuelEnrichment());
            helper.assertTrue(Math.abs(client.getCoreTemperature() - server.getCoreTemperature()) < 1e-9,
                    "same core temperature");
            helper.succeed();
        });
    }

    // While a reactor fills, its coolant changes every tick; the clients
    // should still get at most one update per 20-tick sync interval.
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 300)
    public static void aFillingReactorUpdatesAtMostOncePerSyncInterval(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        int[] pumped = {0};
        int[] lastCount = {-1};
        List<Long> sendTicks = new ArrayList<>();
        helper.onEachTick(() -> {
            ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
            // Stops after 100 fills; ticks before the reactor forms neither count nor pump.
            if (reactor == null || !reactor.isFormed() || pumped[0] >= 100) {
                return;
            }
            int count = reactor.clientSyncCount();
            // The first formed tick only records a baseline, so syncs from forming are not taken
            // as sends.
            if (lastCount[0] >= 0) {
                // One recorded tick for each sync since the last tick, so two syncs on the same
                // tick give a gap of 0 and fail the 20-tick check.
                for (int i = lastCount[0]; i < count; i++) {
                    sendTicks.add(helper.getLevel().getGameTime());
                }
            }
            lastCount[0] = count;
            reactor.fillCoolant(new FluidStack(Fluids.WATER, 50), IFluidHandler.FluidAction.EXECUTE);
            pumped[0]++;
        });
        helper.succeedWhen(() -> {
            helper.assertTrue(pumped[0] >= 100, "coolant is pumped in for 100 ticks");
            // Catches both a broadcast every tick and no updates at all.
            helper.assertTrue(sendTicks.size() >= 3,
                    "the clients see the level climb: " + sendTicks.size() + " updates");
            // 100 ticks at one send per 20 ticks allow about 5 sends; 6 leaves room for the
            // boundary ticks.
            helper.assertTrue(sendTicks.size() <= 6,
                    "a few updates, not one every few ticks: " + sendTicks);
            for (int i = 1; i < sendTicks.size(); i++) {
                long gap = sendTicks.get(i) - sendTicks.get(i - 1);
                helper.assertTrue(gap >= 20L,
                        "never two updates within 20 ticks: " + sendTicks);
            }
        });
    }

    // Without a change nothing is broadcast until the forced update.
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 300)
    public static void anIdleReactorStaysQuietUntilTheForcedUpdate(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        // Counting starts after the first ten ticks, so the updates from
        // forming the reactor are not counted.
        int[] start = {-1};
        long[] startTick = {0};
        int[] quiet = {-1};
        helper.onEachTick(() -> {
            ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
            if (reactor == null || !reactor.isFormed()) {
                return;
            }
            long now = helper.getLevel().getGameTime();
            // Runs once: scrams, then records the baseline count and tick, and that tick itself is
            // not sampled.
            if (start[0] < 0 && helper.getTick() > 10) {
                // Scram the reactor so the core stays idle.
                reactor.setManualScram(true);
                start[0] = reactor.clientSyncCount();
                startTick[0] = now;
                return;
            }
            // Sample five ticks before the forced update is due, so it
            // cannot be counted as part of the quiet stretch.
            if (start[0] >= 0 && quiet[0] < 0
                    && now - startTick[0] == ReactorBlockEntity.forcedSyncInterval() - 5) {
                quiet[0] = reactor.clientSyncCount() - start[0];
            }
        });
        helper.succeedWhen(() -> {
            ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
            helper.assertTrue(reactor != null && start[0] >= 0 && quiet[0] >= 0,
                    "the quiet stretch is over");
            helper.assertTrue(quiet[0] == 0,
                    "nothing changed, nothing is sent: " + quiet[0] + " updates in "
                            + (ReactorBlockEntity.forcedSyncInterval() - 5) + " ticks");
            // ...and then the forced update runs.
            helper.assertTrue(reactor.clientSyncCount() - start[0] >= 1,
                    "until the forced update");
        });
    }

    // Trickling coolant in must only be sent once the level moves past
    // the hysteresis, not on every change.
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 400)
    public static void aSlowlyChangingTankSendsOnlyPastItsHysteresis(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        // Counting starts 40 ticks after forming, so the startup updates
        // are not counted.
        long[] formedAt = {-1};
        int[] start = {-1};
        int[] pumped = {0};
        int[] sent = {-1};
        helper.onEachTick(() -> {
            ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
            if (reactor == null || !reactor.isFormed() || sent[0] >= 0) {
                return;
            }
            long now = helper.getLevel().getGameTime();
            if (formedAt[0] < 0) {
                // A first load of coolant.
                formedAt[0] = now;
                // The 8000 mB first load gives the tank a level before counting, and its sync
                // falls inside the 40-tick wait.
                reactor.fillCoolant(new FluidStack(Fluids.WATER, 8000), IFluidHandler.FluidAction.EXECUTE);
                return;
            }
            if (now - formedAt[0] < 40) {
                return;
            }
            if (start[0] < 0) {
                start[0] = reactor.clientSyncCount();
            }
            // After 100 fills the count is taken once; sent then leaves the ≥ 0 state, which also
            // stops the tick handler.
            if (pumped[0] >= 100) {
                sent[0] = reactor.clientSyncCount() - start[0];
                return;
            }
            // A small amount every tick for 100 ticks.
            reactor.fillCoolant(new FluidStack(Fluids.WATER, 8), IFluidHandler.FluidAction.EXECUTE);
            pumped[0]++;
        });
        helper.succeedWhen(() -> {
            helper.assertTrue(sent[0] >= 0, "the tank is topped up slowly for 100 ticks");
            // The level must visibly move...
            helper.assertTrue(sent[0] >= 1, "the clients see the level move");
            // ...but not with an update at every percent.
            helper.assertTrue(sent[0] <= 3,
                    "but not at every percent: " + sent[0] + " updates for 5 % in 100 ticks");
        });
    }

    // The visible key is compared at most once per sync interval, even
    // when the contents change every tick.
    @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 300)
    public static void theVisibleKeyIsComparedAtMostOncePerSyncInterval(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        int[] start = {-1};
        int[] ticks = {0};
        int[] checks = {-1};
        helper.onEachTick(() -> {
            ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
            if (reactor == null || !reactor.isFormed() || checks[0] >= 0) {
                return;
            }
            if (start[0] < 0) {
                start[0] = reactor.visibleKeyCheckCount();
            }
            // One millibucket per tick changes the coolant every tick.
            reactor.fillCoolant(new FluidStack(Fluids.WATER, 1), IFluidHandler.FluidAction.EXECUTE);
            // The count is taken on the 100th fill, and checks ≥ 0 then stops further work.
            if (++ticks[0] == 100) {
                checks[0] = reactor.visibleKeyCheckCount() - start[0];
            }
        });
        helper.succeedWhen(() -> {
            helper.assertTrue(checks[0] >= 0, "the contents change every tick for 100 ticks");
            // The key is still compared, just not every tick.
            helper.assertTrue(checks[0] >= 3,
                    "the key is still compared: " + checks[0] + " times");
            // 100 ticks at one comparison per 20 ticks gives at most 5.
            helper.assertTrue(checks[0] <= 5,
                    "at most once every 20 ticks: " + checks[0] + " times in 100 ticks");
        });
    }

    // Rod channels are rewritten only when the glow step changes, not on
    // every apply.
    @GameTest(template = "gametest/empty_13x16x13")
    public static void fuelChannelsAreOnlyRewrittenWhenTheGlowStepChanges(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        helper.runAfterDelay(5, () -> {
            ReactorBlockEntity reactor = FissionTestBuilder.controller(helper);
            helper.assertTrue(reactor != null && reactor.isFormed(), "the reactor forms");
            ReactorStructureValidator.ReactorStructure structure =
                    reactor.getStructure().orElse(null);
            helper.assertTrue(structure != null, "with a structure");

            RodVisualSync visuals = reactor.getRodVisuals();
            // Two fresh uranium assemblies, so only the power passed to each apply changes between
            // calls.
            List<ReactorPhysicsSimulator.AssemblyView> fuel = List.of(
                    new ReactorPhysicsSimulator.AssemblyView(FuelKind.URANIUM, 0.0),
                    new ReactorPhysicsSimulator.AssemblyView(FuelKind.URANIUM, 0.0));
            int channels = RodVisualSync.rodsOf(structure).size();

            // The first apply sets the starting glow.
            visuals.applyNow(helper.getLevel(), structure, fuel, 0.5, true);
            // Writes and glow after the first apply are the baseline for the calls below.
            int lit = visuals.writes();
            int glow = visuals.glow();

            // Power within the same step: no glow step, no channel is
            // rewritten.
            visuals.applyNow(helper.getLevel(), structure, fuel, 0.6, true);
            visuals.applyNow(helper.getLevel(), structure, fuel, 0.4, true);
            // 0.6, 0.4 and 0.32 must all fall in the same glow step as 0.5; a step boundary
            // between them would fail the check below.
            visuals.applyNow(helper.getLevel(), structure, fuel, 0.32, true);
            helper.assertTrue(visuals.glow() == glow,
                    "power within the step keeps it, " + glow + " -> " + visuals.glow());
            helper.assertTrue(visuals.writes() == lit,
                    "and rewrites no channel: " + (visuals.writes() - lit) + " writes");

            // A real step rewrites every channel once.
            visuals.applyNow(helper.getLevel(), structure, fuel, 0.9, true);
            helper.assertTrue(visuals.glow() == glow + 1,
                    "full power is the next step, " + visuals.glow());
            // One write per rod channel in the structure, no more and no fewer.
            helper.assertTrue(visuals.writes() == lit + channels,
                    "each of the " + channels + " channels is rewritten once: "
                            + (visuals.writes() - lit) + " writes");

            // Reset the visuals with no fuel and no power.
            visuals.applyNow(helper.getLevel(), structure, List.of(), 0.0, false);
            helper.succeed();
        });
    }
}
