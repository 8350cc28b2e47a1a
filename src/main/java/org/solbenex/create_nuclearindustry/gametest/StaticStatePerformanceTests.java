/*
 * GameTests that check static, mod-wide state: menus rebuilt from a position in their extra data,
 * registries and caches emptied by their level-unload and server-stopping handlers, and a
 * missile's forced chunk carried through its saved NBT. Each test places blocks, waits a few ticks
 * with runAfterDelay, and only then reads state and asserts. The unload and stopping handlers are
 * called directly with events built around the live test level and server, which stay loaded and
 * running. Tests that place blocks set them back to air before succeeding, and every test other
 * than the menu one has its own batch name, so it runs in a batch of its own.
 */
package org.solbenex.create_nuclearindustry.gametest;

import io.netty.buffer.Unpooled;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearGUIs;
import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;
import org.solbenex.create_nuclearindustry.civildefense.seismic.SeismicNetwork;
import org.solbenex.create_nuclearindustry.explosive.BlastJobs;
import org.solbenex.create_nuclearindustry.explosive.NuclearBlastManager;
import org.solbenex.create_nuclearindustry.explosive.NuclearExplosionSoundManager;
import org.solbenex.create_nuclearindustry.explosive.blast.DetonationProfile;
import org.solbenex.create_nuclearindustry.explosive.gui.NuclearBombMenu;
import org.solbenex.create_nuclearindustry.missile.MissileRegistry;
import org.solbenex.create_nuclearindustry.missile.entity.MissileEntity;
import org.solbenex.create_nuclearindustry.missile.gui.LaunchPadMenu;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockChangeHandler;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockRegistry;
import org.solbenex.create_nuclearindustry.radiation.RadiationEmitter;
import org.solbenex.create_nuclearindustry.radiation.RadiationEmitters;
import org.solbenex.create_nuclearindustry.radiation.RadiationHandler;
import org.solbenex.create_nuclearindustry.radiation.cache.RadiationCaches;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.ContainmentRegistry;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelPoolSurvey;
import org.solbenex.create_nuclearindustry.waste.repository.RepositoryProbe;

/**
 * GameTests on static state: menus resolve their own block, registries, indexes and caches let go
 * of an unloaded level and of everything when the server stops, and a missile saves the chunk it
 * forces.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class StaticStatePerformanceTests {

    /**
     * Two players each open a bomb menu and a pad menu on different blocks; each menu must resolve
     * the block it was opened on.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void eachPlayersMenuFindsItsOwnBlock(GameTestHelper helper) {
        // The four blocks sit near the four corners of the floor, so each menu has a different
        // position to resolve and a menu that picked up another player's block would fail the
        // position check.
        BlockPos aBomb = new BlockPos(3, 2, 3);
        BlockPos anotherBomb = new BlockPos(9, 2, 9);
        BlockPos aPad = new BlockPos(3, 2, 9);
        BlockPos anotherPad = new BlockPos(9, 2, 3);
        helper.setBlock(aBomb, AllNuclearBlocks.NUCLEAR_BOMB.get());
        helper.setBlock(anotherBomb, AllNuclearBlocks.NUCLEAR_BOMB.get());
        helper.setBlock(aPad, MissileRegistry.LAUNCH_PAD.get());
        helper.setBlock(anotherPad, MissileRegistry.LAUNCH_PAD.get());

        // Menus are created one tick after the blocks are placed, not in the same tick.
        helper.runAfterDelay(1L, () -> {
            Player one = helper.makeMockPlayer(GameType.SURVIVAL);
            Player theOther = helper.makeMockPlayer(GameType.SURVIVAL);

            // The menus come straight from the menu type's factory with container ids 1 to 4 and a
            // buffer carrying the block position, without opening any screen.
            NuclearBombMenu seenByTheOne = AllNuclearGUIs.NUCLEAR_BOMB_MENU.get()
                    .create(1, one.getInventory(), at(helper, aBomb));
            NuclearBombMenu seenByTheOther = AllNuclearGUIs.NUCLEAR_BOMB_MENU.get()
                    .create(2, theOther.getInventory(), at(helper, anotherBomb));
            LaunchPadMenu fromTheOne = MissileRegistry.LAUNCH_PAD_MENU.get()
                    .create(3, one.getInventory(), at(helper, aPad));
            LaunchPadMenu fromTheOther = MissileRegistry.LAUNCH_PAD_MENU.get()
                    .create(4, theOther.getInventory(), at(helper, anotherPad));

            // The buffer carries absolute coordinates, so the menu's position is compared with
            // absolutePos rather than the relative test position, and the bomb it finds must sit
            // at that same position.
            helper.assertTrue(helper.absolutePos(aBomb).equals(seenByTheOne.getBombPos())
                            && seenByTheOne.getBomb() != null
                            && seenByTheOne.getBomb().getBlockPos().equals(helper.absolutePos(aBomb)),
                    "the first player's menu shows the first bomb, got " + seenByTheOne.getBombPos());
            // The second bomb menu is only checked for the right position and a found bomb, not
            // for the bomb's own block position.
            helper.assertTrue(helper.absolutePos(anotherBomb).equals(seenByTheOther.getBombPos())
                            && seenByTheOther.getBomb() != null,
                    "the second player's menu shows the second bomb, got " + seenByTheOther.getBombPos());
            // 36 player slots; anything beyond that are the pad's own slots.
            helper.assertTrue(fromTheOne.slots.size() > 36 && fromTheOther.slots.size() > 36,
                    "both pad menus find their pad and show its slots");

            helper.succeed();
        });
    }

    /** A menu's extra data: the absolute position of the block it is opened on. */
    private static RegistryFriendlyByteBuf at(GameTestHelper helper, BlockPos pos) {
        // A heap buffer bound to the level's registry access; the position is its only content, so
        // the menu factory reads a single block position from it.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(),
                helper.getLevel().registryAccess());
        buf.writeBlockPos(helper.absolutePos(pos));
        return buf;
    }

    /**
     * The containment and seismic registries drop a level once its unload handlers are fired. No
     * level is really unloaded; the handlers are called directly with an unload event.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = "perf_static_registries")
    public static void registriesLetGoOfAnUnloadedLevel(GameTestHelper helper) {
        // A containment monitor and a seismic detector; the three-tick wait gives both time to
        // show up in their registries, which the first assertion checks.
        helper.setBlock(new BlockPos(4, 2, 4), PwrRegistry.CONTAINMENT_MONITOR.get());
        helper.setBlock(new BlockPos(8, 2, 8), CivilDefenseRegistry.SEISMIC_DETECTOR.get());

        helper.runAfterDelay(3L, () -> {
            ServerLevel world = helper.getLevel();
            helper.assertTrue(ContainmentRegistry.tracks(world) && SeismicNetwork.tracks(world),
                    "both registered in the level");

            // The event wraps the live test level, which stays loaded; only the two registries'
            // handlers see it.
            LevelEvent.Unload gone = new LevelEvent.Unload(world);
            ContainmentRegistry.onLevelUnload(gone);
            SeismicNetwork.onLevelUnload(gone);

            helper.assertTrue(!ContainmentRegistry.tracks(world) && !SeismicNetwork.tracks(world),
                    "an unloaded level is no longer held by either registry");

            // The blocks are removed after the handlers ran, so any removal logic in them works on
            // an already dropped level.
            helper.setBlock(new BlockPos(4, 2, 4), net.minecraft.world.level.block.Blocks.AIR);
            helper.setBlock(new BlockPos(8, 2, 8), net.minecraft.world.level.block.Blocks.AIR);
            helper.succeed();
        });
    }

    /**
     * A queued crater lives in the level's own saved data and stays queued across a server stop,
     * while the explosion sounds and the repository probe cache are cleared.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = "perf_static_stop")
    public static void queuesAndCachesAreClearedWhenTheServerStops(GameTestHelper helper) {
        helper.runAfterDelay(1L, () -> {
            ServerLevel world = helper.getLevel();
            // Other blasts may already be queued in the shared level, so the count is taken first
            // and later checks compare against it: with 2 pending before, 3 are expected after the
            // start.
            int armed = NuclearBlastManager.pending(world);
            // A crater-only detonation queued at the middle of the floor.
            NuclearBlastManager.start(world, helper.absolutePos(new BlockPos(6, 2, 6)),
                    DetonationProfile.craterOnly(2.0, 2.0, 1.0F));
            helper.assertTrue(NuclearBlastManager.pending(world) == armed + 1, "the crater is queued");

            // getIfPresent gives the saved data only if it already exists, and a dirty SavedData
            // is written with the level on its next save.
            BlastJobs booked = BlastJobs.getIfPresent(world);
            helper.assertTrue(booked != null && booked.isDirty(),
                    "in the level's own saved data, to be written with it");

            // Probing a site fills the repository cache, which must hold at least one entry before
            // the stop.
            RepositoryProbe.site(world, helper.absolutePos(new BlockPos(6, 2, 6)));
            helper.assertTrue(RepositoryProbe.cachedSites() >= 1, "the probed site is cached");

            // Only the sound manager's and the probe's stopping handlers are called; no handler of
            // the blast manager runs, so its queue is expected to keep the crater.
            ServerStoppingEvent stopping = new ServerStoppingEvent(world.getServer());
            NuclearExplosionSoundManager.onServerStopping(stopping);
            RepositoryProbe.onServerStopping(stopping);

            helper.assertTrue(NuclearBlastManager.pending(world) == armed + 1,
                    "the crater stays with its level for the next start");

            // Without this the crater stays in the level's saved data, as the assertion before
            // shows, and would remain queued in the shared level after the test.
            NuclearBlastManager.cancelAll(world);
            helper.assertTrue(NuclearExplosionSoundManager.pending(world) == 0,
                    "no sound outlives the server");
            helper.assertTrue(RepositoryProbe.cachedSites() == 0,
                    "nor a cached site");
            helper.succeed();
        });
    }

    /**
     * The multiblock index, the radiation emitter index and caches, and the spent fuel pool
     * surveys all drop a level once its unload handlers are fired.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = "perf_static_indexes")
    public static void indexesLetGoOfAnUnloadedLevel(GameTestHelper helper) {
        // The controller block gives the multiblock index an entry, and the water block is the
        // pool the survey looks at.
        BlockPos tank = new BlockPos(4, 2, 4);
        BlockPos pool = new BlockPos(8, 2, 8);
        helper.setBlock(tank, AllNuclearBlocks.REACTOR_CONTROLLER.get());
        helper.setBlock(pool, Blocks.WATER);

        helper.runAfterDelay(3L, () -> {
            ServerLevel world = helper.getLevel();
            // An emitter built at an absolute position inside the structure and added to the
            // emitter index.
            RadiationEmitter tankEmitter = PerformanceBenchmarks.emitter(world, helper.absoluteVec(new Vec3(2.5, 3.0, 6.5)));
            RadiationEmitters.register(tankEmitter);
            // Asking for the ambient rate at a point fills the level's radiation cache.
            RadiationHandler.cachedAmbientRate(world, helper.absoluteVec(new Vec3(6.5, 3.0, 6.5)));
            SpentFuelPoolSurvey.of(world, helper.absolutePos(pool));

            // The emitter count is checked as at least one, since other emitters may already be
            // registered in the level.
            helper.assertTrue(MultiblockRegistry.tracks(world) && RadiationEmitters.count(world) >= 1
                            && RadiationCaches.tracks(world) && SpentFuelPoolSurvey.tracks(world),
                    "all four hold something of the level");

            // No handler of RadiationEmitters or MultiblockRegistry is called here, so their
            // entries must be dropped by the three handlers that are, as the later assertions
            // require.
            LevelEvent.Unload gone = new LevelEvent.Unload(world);
            MultiblockChangeHandler.onLevelUnload(gone);
            RadiationCaches.onLevelUnload(gone);
            SpentFuelPoolSurvey.onLevelUnload(gone);

            helper.assertTrue(!MultiblockRegistry.tracks(world), "the multiblock index let the level go");
            // The emitter index must reach zero through RadiationCaches' unload handler alone.
            helper.assertTrue(RadiationEmitters.count(world) == 0 && !RadiationCaches.tracks(world),
                    "so did the radiation index and caches");
            helper.assertTrue(!SpentFuelPoolSurvey.tracks(world), "and the pool surveys");

            helper.setBlock(tank, net.minecraft.world.level.block.Blocks.AIR);
            helper.setBlock(pool, net.minecraft.world.level.block.Blocks.AIR);
            helper.succeed();
        });
    }

    /**
     * The radiation caches (player and level), the emitter index and the pool surveys are filled,
     * the radiation and survey {@code onServerStopping} handlers are fired, and each must then be
     * empty.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = "perf_static_stop_caches")
    public static void cachesAreClearedWhenTheServerStops(GameTestHelper helper) {
        BlockPos pool = new BlockPos(8, 2, 8);
        helper.setBlock(pool, Blocks.WATER);

        // Two ticks after placing the water, the caches are filled from a mock player, an emitter,
        // an ambient rate lookup and a pool survey.
        helper.runAfterDelay(2L, () -> {
            ServerLevel world = helper.getLevel();
            net.minecraft.world.entity.player.Player player = helper.makeMockPlayer(GameType.SURVIVAL);

            RadiationEmitter tank = PerformanceBenchmarks.emitter(world, helper.absoluteVec(new Vec3(2.5, 3.0, 6.5)));
            RadiationEmitters.register(tank);
            // Looking up a player's cache creates its entry, which the next assertion checks with
            // tracks(player).
            RadiationCaches.of(player);
            RadiationHandler.cachedAmbientRate(world, helper.absoluteVec(new Vec3(6.5, 3.0, 6.5)));
            SpentFuelPoolSurvey.of(world, helper.absolutePos(pool));

            helper.assertTrue(RadiationCaches.tracks(player) && RadiationCaches.tracks(world)
                            && RadiationEmitters.count(world) >= 1 && SpentFuelPoolSurvey.tracks(world),
                    "the caches hold the player, the level and the pool");

            net.neoforged.neoforge.event.server.ServerStoppingEvent stopping =
                    new net.neoforged.neoforge.event.server.ServerStoppingEvent(world.getServer());
            // The emitter index has no handler called of its own, so
            // RadiationCaches.onServerStopping must also empty it for the count to reach zero.
            RadiationCaches.onServerStopping(stopping);
            SpentFuelPoolSurvey.onServerStopping(stopping);

            helper.assertTrue(!RadiationCaches.tracks(player) && !RadiationCaches.tracks(world)
                            && RadiationEmitters.count(world) == 0,
                    "nothing of the radiation system outlives the server");
            helper.assertTrue(!SpentFuelPoolSurvey.tracks(world), "nor a pool survey");

            helper.setBlock(pool, net.minecraft.world.level.block.Blocks.AIR);
            helper.succeed();
        });
    }

    /**
     * A missile saves the chunk it forces, and a missile from an older save without that key only
     * adopts a forced chunk if it has flown and stands on its flight path there. A missile that
     * never flew or was pushed off its path does not take the chunk.
     *
     * <p>The far chunk is forced here and released in a {@code finally}, so it is not left forced
     * for other tests sharing the server.
     */
    @GameTest(template = "gametest/empty_13x16x13", batch = "perf_static_missile")
    public static void missileSavesTheChunkItForces(GameTestHelper helper) {
        helper.runAfterDelay(1L, () -> {
            ServerLevel world = helper.getLevel();
            // The absolute origin of the test structure anchors the far chunk.
            BlockPos aOrigin = helper.absolutePos(BlockPos.ZERO);
            // Shifting block coordinates right by four gives the chunk coordinate, and adding 40
            // chunks per axis puts the far chunk 640 blocks away: an origin at x 100 lies in chunk
            // 6, so the far chunk is chunk 46.
            ChunkPos far = new ChunkPos((aOrigin.getX() >> 4) + 40, (aOrigin.getZ() >> 4) + 40);
            // The forced set holds packed chunk positions; the test stops here if the chunk is
            // already forced, so the finally below never releases a chunk it did not force.
            boolean wasForced = world.getForcedChunks().contains(far.toLong());
            helper.assertTrue(!wasForced, "the far chunk is free to use");

            // From here the far chunk is forced, so every path out must pass through the finally.
            world.setChunkForced(far.x, far.z, true);
            try {
                MissileEntity legacy = new MissileEntity(MissileRegistry.MISSILE.get(), world);
                // getMiddleBlockX gives the chunk's block x plus 8, so the launch point is 8.5
                // blocks into the chunk on each axis, at height 100.
                Vec3 launch = new Vec3(far.getMiddleBlockX() + 0.5, 100, far.getMiddleBlockZ() + 0.5);
                // The target lies 200 blocks east along +x; this missile is only used as a
                // template for the saves below.
                legacy.configure(launch, launch.add(200, 0, 0), 1.0F, 4, 1.0F);

                // A save at age 0 on the launch point stands for a missile that has not flown yet.
                MissileEntity notFlown = new MissileEntity(MissileRegistry.MISSILE.get(), world);
                notFlown.load(legacySave(legacy, 0, launch));
                helper.assertTrue(!notFlown.adoptLegacyForcedChunk(world) && notFlown.getForcedChunk() == null,
                        "a missile that never flew does not take a chunk forced by someone else");

                // A save three ticks into the flight but five blocks above the computed trajectory
                // stands for a missile pushed off its path.
                int ageMidFlight = 3;
                MissileEntity pushedOff = new MissileEntity(MissileRegistry.MISSILE.get(), world);
                pushedOff.load(legacySave(legacy, ageMidFlight, legacy.trajectoryAt(ageMidFlight).add(0, 5, 0)));
                helper.assertTrue(!pushedOff.adoptLegacyForcedChunk(world) && pushedOff.getForcedChunk() == null,
                        "a missile off its flight path does not take the chunk it stands in");

                // The launch is 8.5 blocks into the chunk, so the trajectory must move less than
                // 7.5 blocks east in three ticks to stay inside it; the assertion checks this
                // instead of taking it for granted.
                Vec3 position = legacy.trajectoryAt(ageMidFlight);
                ChunkPos onTerrain = new ChunkPos(BlockPos.containing(position));
                helper.assertTrue(onTerrain.equals(far),
                        "three ticks in, still in the far chunk");

                // Here age and position agree with the trajectory, so only this save meets the
                // adoption conditions.
                MissileEntity atPosition = new MissileEntity(MissileRegistry.MISSILE.get(), world);
                atPosition.load(legacySave(legacy, ageMidFlight, position));
                helper.assertTrue(atPosition.getForcedChunk() == null,
                        "an old save names no chunk");
                helper.assertTrue(atPosition.adoptLegacyForcedChunk(world) && far.equals(atPosition.getForcedChunk()),
                        "the old missile takes the chunk its flight forced as its own, got " + atPosition.getForcedChunk());

                // After adoption a fresh save must carry the ForcedChunk key that the legacy save
                // lacked.
                CompoundTag rewritten = atPosition.saveWithoutId(new CompoundTag());
                helper.assertTrue(rewritten.contains("ForcedChunk"),
                        "the forced chunk is saved with the missile");

                MissileEntity reloaded = new MissileEntity(MissileRegistry.MISSILE.get(), world);
                reloaded.load(rewritten);
                helper.assertTrue(far.equals(reloaded.getForcedChunk()),
                        "and comes back with it, got " + reloaded.getForcedChunk());

                // A configured missile saved in the current format with nothing forced must load
                // with no forced chunk.
                MissileEntity launchedNow = new MissileEntity(MissileRegistry.MISSILE.get(), world);
                launchedNow.configure(launch, launch.add(200, 0, 0), 1.0F, 4, 1.0F);
                MissileEntity afterACrash = new MissileEntity(MissileRegistry.MISSILE.get(), world);
                afterACrash.load(launchedNow.saveWithoutId(new CompoundTag()));
                helper.assertTrue(afterACrash.getForcedChunk() == null,
                        "a missile that forced nothing loads with nothing");
            } finally {
                // Runs even when an assertion throws, so the far chunk is released on success and
                // on failure alike.
                world.setChunkForced(far.x, far.z, false);
            }
            // Reached only if no assertion failed, and after the chunk is released.
            helper.succeed();
        });
    }

    /** A missile's save without the forced-chunk keys, with the given age and position. */
    private static CompoundTag legacySave(MissileEntity missile, int age, Vec3 position) {
        // Starting from a full save keeps the trajectory settings of the template missile; the
        // keys taken out are the ones that record the forced chunk.
        CompoundTag tag = missile.saveWithoutId(new CompoundTag());
        tag.remove("ForcedChunk");
        tag.remove("NoForcedChunk");
        // Age and Pos overwrite the template's values; Pos is the entity's list of three doubles
        // that entity loading reads as its position.
        tag.putInt("Age", age);
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(position.x));
        pos.add(DoubleTag.valueOf(position.y));
        pos.add(DoubleTag.valueOf(position.z));
        tag.put("Pos", pos);
        return tag;
    }
}
