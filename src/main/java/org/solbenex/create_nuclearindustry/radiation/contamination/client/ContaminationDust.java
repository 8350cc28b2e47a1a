/*
 * A client tick handler that spawns dust particles over contaminated chunks near the local player.
 * On each unpaused tick it walks the 3 by 3 chunks around the player, skipping chunks that are not
 * loaded. It turns each chunk's synced severity, scaled by the client's density setting, into a
 * possibly fractional mote count. Each mote spawns at a random column just above the
 * motion-blocking surface. Nothing runs when the particles are turned off or there is no level or
 * player.
 */
package org.solbenex.create_nuclearindustry.radiation.contamination.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.solbenex.create_nuclearindustry.AllNuclearParticles;
import org.solbenex.create_nuclearindustry.ClientConfig;
import org.solbenex.create_nuclearindustry.radiation.contamination.Contamination;

/**
 * Dust rising from contaminated ground round the player, more the higher the chunk's synced severity.
 */
public final class ContaminationDust {
    /** Chunks out from the player's own that show dust: a 3 by 3 area. */
    private static final int RADIUS = 1;
    /** Motes per chunk and tick at the highest severity and a density of 1. */
    private static final double MOTES = 0.5;

    private ContaminationDust() {}

    public static void tick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        LocalPlayer player = minecraft.player;
        // The client tick runs on while the game is paused, but the particles then stand still.
        if (!ClientConfig.contaminationParticles || level == null || player == null || minecraft.isPaused()) {
            return;
        }
        RandomSource random = level.random;
        // Shifting by 4 turns block coordinates into chunk coordinates, and it floors for negative
        // positions as well, so -1 maps to chunk -1.
        int px = player.getBlockX() >> 4;
        int pz = player.getBlockZ() >> 4;
        for (int cx = px - RADIUS; cx <= px + RADIUS; cx++) {
            for (int cz = pz - RADIUS; cz <= pz + RADIUS; cz++) {
                // getChunkNow only returns chunks already loaded on the client. Chunks that are
                // not loaded give no dust instead of forcing a load.
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) {
                    continue;
                }
                // The fraction left over is spawned by chance, so e.g. 0.3 motes a tick come out
                // as one mote on about every third tick.
                double motes = MOTES * ClientConfig.particleDensity * Contamination.syncedSeverity(chunk) / Contamination.MAX_SEVERITY;
                for (int i = (int) (motes + random.nextDouble()); i > 0; i--) {
                    // x and z are spread evenly over the chunk's 16 by 16 columns.
                    double x = chunk.getPos().getMinBlockX() + random.nextDouble() * 16;
                    double z = chunk.getPos().getMinBlockZ() + random.nextDouble() * 16;
                    // Dust starts within half a block above the highest motion-blocking block in
                    // that column, so it rises from the top surface rather than from caves.
                    double y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(x), (int) Math.floor(z)) + random.nextDouble() * 0.5;
                    // The particle is given zero velocity here, so any drift comes from the
                    // particle type itself.
                    level.addParticle(AllNuclearParticles.RADIOACTIVE_DUST.get(), x, y, z, 0, 0, 0);
                }
            }
        }
    }
}
