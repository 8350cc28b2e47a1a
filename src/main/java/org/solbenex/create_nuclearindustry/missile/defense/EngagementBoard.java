package org.solbenex.create_nuclearindustry.missile.defense;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Engagements reserved against a target but not yet fired, per level and shooter. Each reservation is
 * kept until it is released or its expiry time passes.
 */
public final class EngagementBoard {

    /**
     * Position is part of the key, so holders must store immutable positions; reserve copies it
     * with immutable().
     */
    private record Key(UUID target, BlockPos shooter) {
    }

    /**
     * Weak on the level so unloaded levels drop their reservations without an explicit clear.
     */
    private static final Map<ServerLevel, Map<Key, List<Long>>> LEVELS = new WeakHashMap<>();

    private EngagementBoard() {
    }

    /**
     * Several reservations by one shooter on one target stack in the order they were made.
     */
    public static void reserve(ServerLevel level, UUID target, BlockPos shooter, long expires) {
        LEVELS.computeIfAbsent(level, ignored -> new HashMap<>())
                .computeIfAbsent(new Key(target, shooter.immutable()), ignored -> new ArrayList<>())
                .add(expires);
    }

    /** Drops the oldest reservation this shooter holds on the target. */
    public static void release(ServerLevel level, UUID target, BlockPos shooter) {
        Map<Key, List<Long>> board = LEVELS.get(level);
        if (board == null) {
            return;
        }
        Key key = new Key(target, shooter);
        List<Long> orders = board.get(key);
        if (orders == null || orders.isEmpty()) {
            return;
        }
        // Removes by insertion order, not by soonest expiry; the two differ only if later
        // reservations carry earlier expiry times.
        orders.remove(0);
        if (orders.isEmpty()) {
            board.remove(key);
        }
    }

    /** Unexpired reservations against this target; expired ones are cleared first. */
    public static int reserved(ServerLevel level, UUID target) {
        Map<Key, List<Long>> board = LEVELS.get(level);
        if (board == null) {
            return 0;
        }
        // Clears expired entries for every target, not just this one. An expiry equal to the
        // current game time already counts as expired.
        board.values().forEach(orders -> orders.removeIf(expiry -> expiry <= level.getGameTime()));
        board.values().removeIf(List::isEmpty);
        return board.entrySet().stream().filter(entry -> entry.getKey().target().equals(target))
                .mapToInt(entry -> entry.getValue().size()).sum();
    }
}
