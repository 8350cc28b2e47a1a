// Stand-in for the host: Minecraft's GameTestInfo (a running game test: its region and clock).
package net.minecraft.gametest.framework;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;

public class GameTestInfo {
    private final TestFunction function;
    private final ServerLevel level;
    private final BlockPos origin;
    private final Vec3i size;
    private long tick;

    /**
     * A test whose structure stands in the level with its lowest corner at origin.
     */
    public GameTestInfo(TestFunction function, ServerLevel level, BlockPos origin, Vec3i size) {
        this.function = function;
        this.level = level;
        this.origin = origin;
        this.size = size;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public BlockPos getStructureBlockPos() {
        return origin;
    }

    public Vec3i getStructureSize() {
        return size;
    }

    public long getTick() {
        return tick;
    }

    @Override
    public String toString() {
        return function.testName();
    }
}
