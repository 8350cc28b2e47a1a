// Stand-in for the host: Minecraft's GameTestSequence (steps of a game test, one after another).
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

public class GameTestSequence {
    private final GameTestInfo parent;
    private final List<Step> steps = new ArrayList<>();

    private record Step(long delay, Runnable action, boolean waitUntil) {
    }

    GameTestSequence(GameTestInfo parent) {
        this.parent = parent;
    }

    public GameTestSequence thenWaitUntil(Runnable condition) {
        steps.add(new Step(0, condition, true));
        return this;
    }

    public GameTestSequence thenIdle(int ticks) {
        return thenExecuteAfter(ticks, () -> {
        });
    }

    public GameTestSequence thenExecute(Runnable action) {
        steps.add(new Step(0, action, false));
        return this;
    }

    public GameTestSequence thenExecuteAfter(int ticks, Runnable action) {
        steps.add(new Step(ticks, action, false));
        return this;
    }

    public void thenSucceed() {
        steps.add(new Step(0, parent::succeed, false));
    }
}
