package org.solbenex.create_nuclearindustry.missile.terrain;

import net.minecraft.server.level.ServerPlayer;

/**
 * A block entity that may show the terrain around it to a player.
 */
public interface TerrainViewer {
    /**
     * Checked on every request before any tile is built or sent.
     */
    boolean showsTerrainTo(ServerPlayer player);
}
