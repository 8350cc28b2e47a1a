// Stand-in for the host: Minecraft's GameTestInfo (a running game test: its region, clock and state).
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.Iterator;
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
    private boolean started;
    private boolean done;
    private Throwable error;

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

    public TestFunction getTestFunction() {
        return function;
    }

    public String getTestName() {
        return function.testName();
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

    public boolean isDone() {
        return done;
    }

    public boolean hasSucceeded() {
        return done && error == null;
    }

    public boolean hasFailed() {
        return error != null;
    }

    public Throwable getError() {
        return error;
    }

    public boolean isRequired() {
        return function.required();
    }

    /** Runs the test body; the runner calls this once the structure is placed. */
    public void startTest() {
        if (started) return;
        started = true;
        try {
            function.run(new GameTestHelper(this));
        } catch (Throwable t) {
            fail(t);
        }
    }

    /** One server tick of this test: scheduled actions, per-tick actions, sequences, timeout. */
    public void tick() {
        if (done) return;
        tick++;
        try {
            List<Scheduled> due = new ArrayList<>();
            for (Iterator<Scheduled> it = scheduled.iterator(); it.hasNext(); ) {
                Scheduled s = it.next();
                if (s.at <= tick) {
                    due.add(s);
                    it.remove();
                }
            }
            for (Scheduled s : due) {
                if (done) return;
                s.action.run();
            }
            for (Runnable r : new ArrayList<>(everyTick)) {
                if (done) return;
                r.run();
            }
            for (GameTestSequence seq : new ArrayList<>(sequences)) {
                if (done) return;
                seq.tickAndContinue(tick);
            }
        } catch (Throwable t) {
            fail(t);
            return;
        }
        if (!done && tick >= function.maxTicks()) {
            String last = lastFailure == null ? "" : ": " + lastFailure.getMessage();
            fail(new GameTestAssertException("Game test timed out after " + function.maxTicks() + " ticks" + last));
        }
    }

    private Throwable lastFailure;

    void setLastFailure(Throwable t) {
        lastFailure = t;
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

    public void fail(Throwable t) {
        if (done) return;
        error = t;
        done = true;
    }

    @Override
    public String toString() {
        return function.testName();
    }
}
