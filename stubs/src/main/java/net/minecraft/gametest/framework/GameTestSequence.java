// Stand-in for the host: Minecraft's GameTestSequence (steps of a game test, one after another).
package net.minecraft.gametest.framework;

/** Accepts a test's steps; this host does not run game tests, so none is kept. */
public class GameTestSequence {
    GameTestSequence() {
    }

    public GameTestSequence thenWaitUntil(Runnable condition) {
        return this;
    }

    public GameTestSequence thenIdle(int ticks) {
        return this;
    }

    public GameTestSequence thenExecute(Runnable action) {
        return this;
    }

    public GameTestSequence thenExecuteAfter(int ticks, Runnable action) {
        return this;
    }

    public void thenSucceed() {
    }
}
