// Stand-in for the host: Minecraft's GameTestInfo (a running game test: its region, clock, scheduled actions and outcome).
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;

/**
 * The test's clock counts the test's own ticks from 0 (when its function runs). Each {@link #tick} advances it, runs the
 * actions due then ({@code runAfterDelay}, and {@code onEachTick} before the timeout tick), then each sequence as far as
 * it gets, and fails the test once the clock reaches its timeout. An exception thrown anywhere but in a sequence's wait fails the test.
 */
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
    private Throwable error;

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

    // ---- running ----

    /** Runs the test's function at tick 0. */
    public void startTest() {
        run(() -> function.function().accept(new GameTestHelper(this)));
    }

    /** One tick of the test (after the server's tick). */
    public void tick() {
        if (done) {
            return;
        }
        tick++;
        List<Scheduled> due = new ArrayList<>();
        for (Iterator<Scheduled> it = scheduled.iterator(); it.hasNext(); ) {
            Scheduled s = it.next();
            if (s.tick <= tick) {
                due.add(s);
                it.remove();
            }
        }
        for (Scheduled s : due) {
            if (!done) run(s.action);
        }
        // Each-tick actions run up to the tick before the timeout; the sequences get one last look at the timeout tick.
        for (Runnable action : List.copyOf(everyTick)) {
            if (!done && tick < function.maxTicks()) run(action);
        }
        for (GameTestSequence sequence : List.copyOf(sequences)) {
            if (!done) run(sequence::tick);
        }
        if (!done && tick >= function.maxTicks()) {
            String last = null;
            for (GameTestSequence sequence : sequences) {
                if (sequence.lastFailure != null) last = sequence.lastFailure.getMessage();
            }
            // A timeout fails with a GameTestAssertException in this stub, where Minecraft's
            // GameTestInfo uses a GameTestTimeoutException.
            fail(new GameTestAssertException(last != null ? last : "Didn't succeed or fail within " + function.maxTicks() + " ticks"));
        }
    }

    private void run(Runnable action) {
        try {
            action.run();
        } catch (Throwable t) {
            fail(t);
        }
    }

    void runAtTick(long at, Runnable action) {
        scheduled.add(new Scheduled(at, action));
    }

    void runEachTick(Runnable action) {
        everyTick.add(action);
    }

    public void succeed() {
        done = true;
    }

    public void fail(Throwable cause) {
        if (!done) {
            done = true;
            error = cause;
        }
    }

    public boolean isDone() {
        return done;
    }

    /** Null for a passed test, else what failed it. */
    public Throwable getError() {
        return error;
    }

    @Override
    public String toString() {
        return function.testName();
    }

    private record Scheduled(long tick, Runnable action) {
    }
}
