// Stand-in for the host: Minecraft's GameTestTicker (ticks the running game tests once per server tick).
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

public class GameTestTicker {
    public static final GameTestTicker SINGLETON = new GameTestTicker();

    private final List<GameTestInfo> running = new ArrayList<>();

    public synchronized void add(GameTestInfo info) {
        running.add(info);
    }

    /** Ticks every running test; finished tests leave the list. */
    public synchronized void tick() {
        for (GameTestInfo info : new ArrayList<>(running)) info.tick();
        running.removeIf(GameTestInfo::isDone);
    }

    public synchronized boolean isEmpty() {
        return running.isEmpty();
    }

    public synchronized void clear() {
        running.clear();
    }
}
