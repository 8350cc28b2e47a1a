// Stand-in for the host: Minecraft's TestFunction (one game test: its names, limits and body).
package net.minecraft.gametest.framework;

import java.util.function.Consumer;

/**
 * Minecraft's TestFunction also carries the test's rotation, and this stub has none.
 */
public record TestFunction(String batchName, String testName, String structureName, int maxTicks, long setupTicks,
                           boolean required, Consumer<GameTestHelper> function) {
    @Override
    public String toString() {
        return testName;
    }
}
