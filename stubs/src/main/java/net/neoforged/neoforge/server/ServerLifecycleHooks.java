// Stand-in for the host: NeoForge's access to the running server.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Host side: set when the server starts, cleared when it stopped. */
    public static void setCurrentServer(MinecraftServer server) {
        // NeoForge has no public setter here; it sets the server itself in its lifecycle hooks.
        currentServer = server;
    }
}
