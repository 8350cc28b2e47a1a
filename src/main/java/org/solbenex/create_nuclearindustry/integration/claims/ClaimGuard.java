package org.solbenex.create_nuclearindustry.integration.claims;

import net.minecraft.server.level.ServerLevel;

/**
 * One claim mod's "this chunk is protected from explosions" question, behind a stable seam so that
 * {@link ClaimGuards} can ask it without knowing which mod answers and can disable a question whose
 * API misbehaves. A guard is installed per mod only when that mod is deployed, so a server with no
 * claim mod runs none.
 */
public interface ClaimGuard {
    /** {@code true} when the chunk at this position is claimed against terrain-damaging explosions. */
    boolean protectsFromExplosions(ServerLevel level, int chunkX, int chunkZ);
}
