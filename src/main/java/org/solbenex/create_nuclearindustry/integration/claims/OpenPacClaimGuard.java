package org.solbenex.create_nuclearindustry.integration.claims;

import net.minecraft.server.level.ServerLevel;

import xaero.pac.common.claims.player.api.IPlayerChunkClaimAPI;
import xaero.pac.common.server.api.OpenPACServerAPI;
import xaero.pac.common.server.player.config.api.PlayerConfigOptions;

/**
 * "Protect claimed chunks blocks from explosions" is a per-claim player config; an unset value
 * counts as protected.
 */
final class OpenPacClaimGuard implements ClaimGuard {

    OpenPacClaimGuard() {
        // Touch the API once so a build without it fails here and is reported, not per blast.
        OpenPACServerAPI.class.getName();
    }

    @Override
    public boolean protectsFromExplosions(ServerLevel level, int chunkX, int chunkZ) {
        OpenPACServerAPI api = OpenPACServerAPI.get(level.getServer());
        // The claims manager is keyed by the dimension's location plus chunk coordinates; null
        // means nobody claims this chunk.
        IPlayerChunkClaimAPI claim = api.getServerClaimsManager().get(level.dimension().location(), chunkX, chunkZ);
        if (claim == null) {
            return false;
        }
        Boolean protect = api.getChunkProtection().getClaimConfig(claim)
                .getEffective(PlayerConfigOptions.PROTECT_CLAIMED_CHUNKS_BLOCKS_FROM_EXPLOSIONS);
        // A null effective value counts as protected, so an unset option errs toward leaving the
        // claim intact.
        return protect == null || protect;
    }
}
