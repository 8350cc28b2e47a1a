package org.solbenex.create_nuclearindustry.integration.claims;

import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

import net.minecraft.server.level.ServerLevel;

/**
 * Protection comes from the claiming team's own setting for whether explosions may damage terrain.
 * Only claimed chunks count.
 */
final class FtbChunksClaimGuard implements ClaimGuard {

    FtbChunksClaimGuard() {
        // Touch the API once so a build without it fails here and is reported, not per blast.
        FTBChunksAPI.class.getName();
    }

    @Override
    public boolean protectsFromExplosions(ServerLevel level, int chunkX, int chunkZ) {
        // A null API or an unloaded manager means claims cannot be read yet, so the chunk counts
        // as unprotected rather than failing the blast.
        FTBChunksAPI.API api = FTBChunksAPI.api();
        if (api == null || !api.isManagerLoaded()) {
            return false;
        }
        ClaimedChunk claim = api.getManager().getChunk(new ChunkDimPos(level.dimension(), chunkX, chunkZ));
        // The team's setting is inverted: protected means explosions may not damage terrain.
        return claim != null && !claim.getTeamData().canExplosionsDamageTerrain();
    }
}
