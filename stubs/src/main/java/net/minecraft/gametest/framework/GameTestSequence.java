// Stand-in for the host: Minecraft's GameTestSequence (steps of a game test, one after another).
package net.minecraft.gametest.framework;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.LongPredicate;

/**
 * Steps run in order, as many in one test tick as are ready. A wait ({@link #thenWaitUntil}) is retried each tick while
 * its check throws a {@link GameTestAssertException}; the last such failure is what a timeout reports.
 */
public class GameTestSequence {
    private final GameTestInfo info;
    private final Deque<Step> steps = new ArrayDeque<>();
    /** The tick at which the previous step finished (or the sequence began). */
    private long lastTick;
    GameTestAssertException lastFailure;

    GameTestSequence(GameTestInfo info) {
        this.info = info;
        this.lastTick = info.getTick();
        info.sequences.add(this);
    }

    public GameTestSequence thenWaitUntil(Runnable condition) {
        steps.add(new Step(since -> {
            try {
                condition.run();
                lastFailure = null;
                return true;
            } catch (GameTestAssertException e) {
                lastFailure = e;
                return false;
            }
        }));
        return this;
    }

    public GameTestSequence thenIdle(int ticks) {
        steps.add(new Step(since -> since >= ticks));
        return this;
    }

    public GameTestSequence thenExecute(Runnable action) {
        steps.add(new Step(since -> {
            action.run();
            return true;
        }));
        return this;
    }

    public void thenSucceed() {
        steps.add(new Step(since -> {
            info.succeed();
            return true;
        }));
    }

    /** Runs the steps that are ready, stopping at the first that is not. */
    void tick() {
        while (!steps.isEmpty() && !info.isDone()) {
            if (!steps.peek().ready.test(info.getTick() - lastTick)) {
                return;
            }
            steps.poll();
            lastTick = info.getTick();
        }
    }

    /** A step: given the ticks since the previous step finished, does its work and says whether it is through. */
    private record Step(LongPredicate ready) {
    }
}
