// Stand-in for the host: Minecraft's GameTestInfo (a running game test: its region, clock and state).
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;

public class GameTestInfo {
    private final TestFunction function;
    private final ServerLevel level;
    private final BlockPos origin;
    private final Vec3i size;
    private final List<Scheduled> scheduled = new ArrayList<>();
    private final List<Runnable> everyTick = new ArrayList<>();
    final List<GameTestSequence> sequences = new ArrayList<>();
    private long tick;
    private boolean done;

    private record Scheduled(long at, Runnable action) {
    }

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

    void runAt(long at, Runnable action) {
        scheduled.add(new Scheduled(at, action));
    }

    void everyTick(Runnable action) {
        everyTick.add(action);
    }

    public void succeed() {
        if (done) return;
        done = true;
    }

    @Override
    public String toString() {
        return function.testName();
    }
}
