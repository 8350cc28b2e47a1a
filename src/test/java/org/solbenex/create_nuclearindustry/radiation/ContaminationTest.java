/*
 * Runs contamination scenarios in NuclearTestHost's shared server level. Each test claims its own
 * area by a distinct number and loads the chunks it reads before acting. Each drives fallout,
 * diffusion, the water queue or a radiation scrubber, then reads per-chunk values back through
 * Contamination. Because the level, saved fallout events and the water queue outlive a test, each
 * test calls clean in finally so later tests start at zero. The client dust test temporarily
 * replaces Minecraft's level, player and private particle state through reflection, and restores
 * them afterwards.
 */
package org.solbenex.create_nuclearindustry.radiation;

import com.mojang.authlib.GameProfile;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.AllNuclearParticles;
import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.radiation.contamination.Contamination;
import org.solbenex.create_nuclearindustry.radiation.contamination.ContaminationData;
import org.solbenex.create_nuclearindustry.radiation.contamination.WaterContamination;
import org.solbenex.create_nuclearindustry.radiation.contamination.client.ContaminationDust;
import org.solbenex.create_nuclearindustry.radiation.contamination.client.RadioactiveDustParticle;
import org.solbenex.create_nuclearindustry.radiation.scrubber.RadiationScrubberBlockEntity;
import org.solbenex.create_nuclearindustry.waste.WasteRegistry;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** Ground contamination: fallout from the command, dose from the ground, water turning, the scrubber. */
class ContaminationTest {

    /**
     * Undoes a test's contamination in three steps. It drops saved fallout events whose x and z
     * equal centre exactly, so events centred elsewhere survive. It zeroes every chunk in the
     * (2r+1)×(2r+1) square around centre's chunk, which is 11×11 for radius 5. It empties the
     * water queue.
     */
    private static void clean(ServerLevel level, BlockPos centre, int radius) {
        ContaminationData.get(level).events().removeIf(e -> e.x() == centre.getX() && e.z() == centre.getZ());
        ChunkPos c = new ChunkPos(centre);
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++)
                Contamination.set(level.getChunk(c.x + dx, c.z + dz), 0f);
        WaterContamination.clear(level);
    }

    @Test
    void falloutFromTheCommandFadesWithDistanceAndDosesPlayers() throws Exception {
        ServerLevel level = NuclearTestHost.level();
        BlockPos centre = NuclearTestHost.area(130).offset(128, 0, 128);
        ChunkPos origin = new ChunkPos(centre);
        try {
            // Loads the 11×11 chunks first, so the fallout lands on loaded chunks and the reads
            // below find them in memory.
            for (int dx = -5; dx <= 5; dx++)
                for (int dz = -5; dz <= 5; dz++) level.getChunk(origin.x + dx, origin.z + dz);
            // Reading 56 as the radius in blocks: two chunks east is about 32 blocks off and
            // inside it. Chunk (5,5) is about 113 blocks off diagonally and outside it.
            assertEquals(1, NuclearTestHost.command("nuclear contamination fallout " + NuclearTestHost.at(centre) + " 56 10"));
            float near = Contamination.get(level, origin);
            float far = Contamination.get(level, new ChunkPos(origin.x + 2, origin.z));
            float out = Contamination.get(level, new ChunkPos(origin.x + 5, origin.z + 5));
            assertTrue(near > 0f, "fallout lands around its centre");
            assertTrue(near > far && far > 0f, "fallout fades with distance: " + near + " then " + far);
            assertEquals(0f, out, "nothing lands beyond the radius");
            ServerPlayer player = NuclearTestHost.player(centre);
            assertTrue(RadiationHandler.exposureRate(player) > 0, "the ground doses a player standing on it");
            // Discarded so the player does not stay in the shared level and dose in other tests.
            player.discard();
        } finally {
            clean(level, centre, 5);
        }
    }

    @Test
    void heavyFalloutTurnsSurfaceWaterWithinATickBudget() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos centre = NuclearTestHost.area(131).offset(128, 0, 128);
        ChunkPos origin = new ChunkPos(centre);
        for (int dx = -3; dx <= 3; dx++)
            for (int dz = -3; dz <= 3; dz++) level.getChunk(origin.x + dx, origin.z + dz);
        // Two stacked layers of water sources. The upper layer is the surface, and the lower one
        // is covered by it.
        for (int x = -1; x <= 1; x++)
            for (int z = -1; z <= 1; z++) {
                level.setBlock(centre.offset(x, 0, z), Blocks.WATER.defaultBlockState(), 3);
                level.setBlock(centre.offset(x, 1, z), Blocks.WATER.defaultBlockState(), 3);
            }
        try {
            WaterContamination.clear(level);
            // Radius 40 and amount 20 count as heavy enough to queue the centre chunk's water,
            // which the next line checks at once, before any tick.
            Contamination.fallout(level, centre, 40, 20.0F);
            assertTrue(WaterContamination.isQueued(level, new ChunkPos(centre)), "heavy fallout queues the water");
            // The queue is worked off during ticks, so 100 ticks give it time to turn sources
            // despite its per-tick budget.
            NuclearTestHost.tick(100);
            int turned = 0;
            for (int x = -1; x <= 1; x++)
                for (int z = -1; z <= 1; z++)
                    if (level.getBlockState(centre.offset(x, 1, z)).is(AllNuclearFluids.CONTAMINATED_WATER_BLOCK.get())) turned++;
            assertTrue(turned > 0, "surface water sources turn contaminated");
            assertTrue(level.getBlockState(centre).is(Blocks.WATER), "the water beneath stays clean");
        } finally {
            clean(level, centre, 4);
        }
    }

    @Test
    void aTurningScrubberCleansItsChunk() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(132).offset(8, 1, 8);
        level.setBlock(pos, AllNuclearBlocks.RADIATION_SCRUBBER.get().defaultBlockState(), 3);
        KineticBlockEntity scrubber = (KineticBlockEntity) level.getBlockEntity(pos);
        try {
            Contamination.set(level.getChunkAt(pos), 1.0f);
            // The same 21-tick wait comes before and after the scrubber is turned, so speed is the
            // only thing that differs between the two readings.
            NuclearTestHost.tick(21);
            assertEquals(1.0f, Contamination.get(level, new ChunkPos(pos)), 1e-3, "a still scrubber does nothing");
            scrubber.setSpeed(256); // the host's kinetics do not propagate: the test turns it as a motor would
            NuclearTestHost.tick(21);
            assertTrue(Contamination.get(level, new ChunkPos(pos)) < 0.99f, "turning, it takes contamination out");
        } finally {
            clean(level, pos, 1);
        }
    }

    @Test
    void whatAScrubberAbsorbsShortOfAUnitOfWasteIsMarkedForSaving() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(13104).offset(8, 1, 8);
        level.setBlock(pos, AllNuclearBlocks.RADIATION_SCRUBBER.get().defaultBlockState(), 3);
        KineticBlockEntity scrubber = (KineticBlockEntity) level.getBlockEntity(pos);
        ChunkPos home = new ChunkPos(pos);
        try {
            // The contamination lies in the next chunk, so draining it does not touch the scrubber's own.
            Contamination.set(level.getChunk(home.x + 1, home.z), 1.0f);
            scrubber.setSpeed(256);
            // An autosave here writes the chunk; the scrubber sweeps after it.
            level.getChunkAt(pos).setUnsaved(false);
            NuclearTestHost.tick(21);
            assertTrue(Contamination.get(level, new ChunkPos(home.x + 1, home.z)) < 0.99f, "it takes contamination out");
            assertTrue(level.getChunkAt(pos).isUnsaved(), "what it absorbed is saved with its chunk");
        } finally {
            clean(level, pos, 1);
        }
    }

    @Test
    void anUnloadedChunkCatchesUpOnTheFalloutWhenItLoads() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos centre = NuclearTestHost.area(133).offset(128, 0, 128);
        ChunkPos origin = new ChunkPos(centre);
        // Only the centre chunk is loaded. Chunk x+2 stays unloaded while the fallout is recorded.
        level.getChunk(origin.x, origin.z);
        ContaminationData data = ContaminationData.get(level);
        Contamination.fallout(level, centre, 64, 10f);
        // Takes the event this fallout just appended, so it can be removed by identity afterwards.
        ContaminationData.FalloutEvent event = data.events().getLast();
        try {
            // Loading the chunk here is what applies its missed share of the fallout.
            LevelChunk later = level.getChunk(origin.x + 2, origin.z);
            // The expected share is the event evaluated at the chunk's middle block.
            float share = event.at(later.getPos().getMiddleBlockX(), later.getPos().getMiddleBlockZ());
            assertTrue(share > 0f);
            assertEquals(share, Contamination.read(later), 0.01f, "loading it applies the fallout it missed");
            // Calling catch-up by hand on a chunk that already caught up must not add the share a
            // second time.
            Contamination.catchUp(level, later);
            assertEquals(share, Contamination.read(later), 0.01f, "and only once");
        } finally {
            data.events().remove(event);
            clean(level, centre, 5);
        }
    }

    @Test
    void aChunkThatAgedUnwatchedComesIntoAnApproachingPlayersViewDecayed() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos at = NuclearTestHost.loadedArea(35700).offset(8, 1, 8);
        LevelChunk chunk = level.getChunkAt(at);
        Contamination.set(chunk, 5f);
        // A half-life has gone by with nobody reading the chunk: 2.5 now, still synced as the 5 it was.
        chunk.setData(AllNuclearRadiation.CHUNK_CONTAMINATION.get(), chunk.getData(AllNuclearRadiation.CHUNK_CONTAMINATION.get())
                .with(5f, level.getGameTime() - Config.contaminationHalfLifeTicks));
        // The player stands five chunks east, outside the range that watches the chunk, so its
        // synced severity is not refreshed.
        ServerPlayer player = NuclearTestHost.player(at.offset(5 * 16, 0, 0));
        try {
            // For contamination 5 the synced severity is 6. The decayed 2.5 maps to 5, the value
            // expected once the chunk is sent again.
            assertEquals(6, Contamination.syncedSeverity(chunk), "five chunks off, the player does not watch it");
            // Moving the player to three chunks away brings the chunk into their view. It is then
            // synced with the decay it gathered while unwatched.
            player.setPos(at.getX() + 3 * 16 + 0.5, at.getY(), at.getZ() + 0.5);
            NuclearTestHost.tick(1);
            assertEquals(5, Contamination.syncedSeverity(chunk), "three chunks off it comes into view with its decay applied");
        } finally {
            player.discard();
            clean(level, at, 0);
        }
    }

    @Test
    void diffusionFromTheCommandSpreadsAndKeepsTheTotal() throws Exception {
        ServerLevel level = NuclearTestHost.level();
        BlockPos centre = NuclearTestHost.area(134).offset(128, 0, 128);
        ChunkPos c = new ChunkPos(centre);
        try {
            for (int dx = -2; dx <= 2; dx++)
                for (int dz = -2; dz <= 2; dz++) level.getChunk(c.x + dx, c.z + dz);
            Contamination.set(level.getChunk(c.x, c.z), 8f);
            // After the position, the arguments are radius 2, one step and a fraction of 0.25. A
            // quarter of 8 is 2, leaving 6 in the centre. The 2 splits evenly over the four edge
            // neighbours, 0.5 each.
            NuclearTestHost.command("nuclear contamination expand " + NuclearTestHost.at(centre) + " 2 1 0.25");
            assertEquals(6f, Contamination.get(level, c), 1e-4f, "one step gives away a quarter");
            assertEquals(0.5f, Contamination.get(level, new ChunkPos(c.x + 1, c.z)), 1e-4f, "an eighth to each neighbour");
            // Steps without a fraction: the default quarter.
            assertTrue(NuclearTestHost.command("nuclear contamination expand " + NuclearTestHost.at(centre) + " 2 5") > 0);
            assertTrue(Contamination.get(level, new ChunkPos(c.x + 1, c.z)) > 0f, "expand carries contamination to the neighbours");
            assertTrue(Contamination.get(level, c) < 8f, "and takes it from the centre");
            // Sums the 5×5 chunks, the radius-2 square the command spreads within. A total still
            // at 8 (within 0.05) means nothing was lost or pushed outside it.
            float total = 0;
            for (int dx = -2; dx <= 2; dx++)
                for (int dz = -2; dz <= 2; dz++) total += Contamination.get(level, new ChunkPos(c.x + dx, c.z + dz));
            assertEquals(8f, total, 0.05f, "spreading keeps the total");
            assertTrue(Contamination.get(level, new ChunkPos(c.x + 2, c.z)) > 0f, "and reaches two chunks out");
        } finally {
            clean(level, centre, 3);
        }
    }

    @Test
    void aClientSeesTheWasteAScrubberMadeAtASteadyRate() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(942).offset(8, 1, 8);
        level.setBlock(pos, AllNuclearBlocks.RADIATION_SCRUBBER.get().defaultBlockState(), 3);
        // A one-element array lets the anonymous subclass hand the captured tag back to the test.
        CompoundTag[] sent = {null};
        // Overrides sendData to keep the update tag it would have sent, so the test can later feed
        // exactly that tag to a client-side entity.
        var scrubber = new RadiationScrubberBlockEntity(pos, level.getBlockState(pos)) {
            @Override
            public void sendData() {
                sent[0] = getUpdateTag(level.registryAccess());
            }
        };
        // Replaces the entity that setBlock created with the capturing subclass.
        level.setBlockEntity(scrubber);
        try {
            Contamination.set(level.getChunkAt(pos), 5.0f);
            // Round-trips the update tag to set Absorbed to 1.92, just short of one unit of waste,
            // so a few sweeps over the chunk's 5.0 finish a unit.
            CompoundTag nearlyWaste = scrubber.getUpdateTag(level.registryAccess());
            nearlyWaste.putFloat("Absorbed", 1.92f);
            scrubber.handleUpdateTag(nearlyWaste, level.registryAccess());
            scrubber.setSpeed(256);
            NuclearTestHost.tick(61);
            assertEquals(1, scrubber.getOutput().getStackInSlot(0).getCount(), "the steady sweeps made a unit of waste");
            // A fresh entity at the same place plays the client's copy. It learns only what the
            // last captured sendData carried.
            var client = new RadiationScrubberBlockEntity(pos, scrubber.getBlockState());
            NuclearTestHost.onClient(client, sent[0]);
            List<Component> goggles = NuclearTestHost.goggles(client);
            assertTrue(goggles.stream().anyMatch(c -> c.getString().equals("  Waste inside: 1")),
                    "the client was told of the waste: " + goggles);
        } finally {
            clean(level, pos, 1);
        }
    }

    @Test
    void aHopperBelowTakesTheWasteOutOfAScrubber() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(4501).offset(8, 1, 8);
        level.setBlock(pos, AllNuclearBlocks.RADIATION_SCRUBBER.get().defaultBlockState(), 3);
        ((RadiationScrubberBlockEntity) level.getBlockEntity(pos)).getOutput()
                .insertItem(0, new ItemStack(WasteRegistry.LOW_LEVEL_WASTE.get(), 5), false);
        // The handler is looked up on the DOWN face, as a hopper beneath would ask. It must reach
        // the output holding the 5 waste.
        IItemHandler hopper = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.DOWN);
        assertNotNull(hopper, "a hopper below finds the scrubber's output");
        // Asking for up to 64 returns exactly the 5 that were inserted.
        assertEquals(5, hopper.extractItem(0, 64, false).getCount(), "it takes the waste out");
    }

    @Test
    void breakingAScrubberDropsTheWasteInside() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(967).offset(8, 1, 8);
        level.setBlock(pos, AllNuclearBlocks.RADIATION_SCRUBBER.get().defaultBlockState(), 3);
        ((RadiationScrubberBlockEntity) level.getBlockEntity(pos)).getOutput()
                .insertItem(0, new ItemStack(WasteRegistry.LOW_LEVEL_WASTE.get(), 5), false);
        // false keeps the block's own loot from dropping, so any waste counted below comes from
        // the scrubber spilling its inventory when it is removed.
        level.destroyBlock(pos, false);
        // Counts only low-level waste items within 2 blocks of the broken scrubber, summing the
        // counts across separate item entities.
        int dropped = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2)).stream()
                .filter(e -> e.getItem().is(WasteRegistry.LOW_LEVEL_WASTE.get())).mapToInt(e -> e.getItem().getCount()).sum();
        assertEquals(5, dropped, "its waste comes out");
    }

    @Test
    void dustDoesNotPileUpWhileTheGameIsPaused() throws Exception {
        ServerLevel level = NuclearTestHost.level();
        BlockPos at = NuclearTestHost.area(23800).offset(8, 1, 8);
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel beforeLevel = minecraft.level;
        LocalPlayer beforePlayer = minecraft.player;
        // Minecraft's private paused flag is set directly later, making the game read as paused
        // without a pause screen.
        Field paused = Minecraft.class.getDeclaredField("paused");
        paused.setAccessible(true);
        Field particles = ParticleEngine.class.getDeclaredField("particles");
        particles.setAccessible(true);
        // Holds the engine's live particle list, so its size reflects particles as dust adds them.
        List<?> live = (List<?>) particles.get(minecraft.particleEngine);
        Field providers = ParticleEngine.class.getDeclaredField("providers");
        providers.setAccessible(true);
        Map<?, ?> provided = (Map<?, ?>) providers.get(minecraft.particleEngine);
        // The client registers the dust's provider at its start; this host starts as a server.
        boolean registered = provided.containsKey(AllNuclearParticles.RADIOACTIVE_DUST.get());
        if (!registered) minecraft.particleEngine.register(AllNuclearParticles.RADIOACTIVE_DUST.get(), RadioactiveDustParticle.Provider::new);
        // A separate client level built from the server level's dimension and registries becomes
        // the current level, so dust spawns into it.
        ClientLevel client = new ClientLevel(level.dimension(), level.registryAccess(), level.getRecipeManager(), null);
        minecraft.level = client;
        // Particles already present are counted first, so only the dust this test adds is compared
        // and later cleared.
        int before = live.size();
        try {
            ChunkPos chunk = new ChunkPos(at);
            // Maximum severity on the 3×3 chunks around the player gives the dust every reason to
            // rise.
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++)
                    client.getChunk(chunk.x + dx, chunk.z + dz).setData(AllNuclearRadiation.CONTAMINATION_SEVERITY.get(),
                            (byte) Contamination.MAX_SEVERITY);
            // A local player with a random profile is placed at the contaminated spot, since dust
            // is raised around the current player.
            minecraft.player = new LocalPlayer(client, new GameProfile(UUID.randomUUID(), "viewer"));
            minecraft.player.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
            // 40 client ticks while unpaused must add particles.
            for (int i = 0; i < 40; i++) ContaminationDust.tick(new ClientTickEvent.Post());
            assertTrue(live.size() > before, "dust rises from the badly contaminated ground round a playing player");
            paused.setBoolean(minecraft, true);
            int atPause = live.size();
            // 200 paused ticks must add none, against a count taken at the moment of pausing.
            for (int i = 0; i < 200; i++) ContaminationDust.tick(new ClientTickEvent.Post());
            assertEquals(atPause, live.size(), "no dust is added while the game is paused and its particles stand still");
        } finally {
            // Restores the shared client in order: unpause, remove the dust provider only if this
            // test registered it, drop particles added since before, then put back the previous
            // level and player.
            paused.setBoolean(minecraft, false);
            if (!registered) provided.remove(AllNuclearParticles.RADIOACTIVE_DUST.get());
            live.subList(before, live.size()).clear();
            minecraft.level = beforeLevel;
            minecraft.player = beforePlayer;
        }
    }
}
