// Stand-in for the host: Minecraft's GameTestServer (a server that runs the game tests).
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;

public class GameTestServer extends MinecraftServer {
    private final List<TestFunction> testFunctions;

    public GameTestServer(RegistryAccess registryAccess, List<TestFunction> testFunctions) {
        super(registryAccess);
        this.testFunctions = new ArrayList<>(testFunctions);
    }
}
