// Stand-in for the host: Minecraft's SimpleCriterionTrigger (a trigger fired for a player with a test on its instances).
package net.minecraft.advancements.critereon;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.server.level.ServerPlayer;

public abstract class SimpleCriterionTrigger<T extends SimpleCriterionTrigger.SimpleInstance> implements CriterionTrigger<T> {
    private final Map<UUID, Set<CriterionTrigger.Listener<T>>> players = new ConcurrentHashMap<>();
    private volatile BiConsumer<ServerPlayer, CriterionTrigger.Listener<T>> award = (player, listener) -> {
    };

    /** A player waits for this trigger on one criterion of an advancement. */
    public void addPlayerListener(UUID player, CriterionTrigger.Listener<T> listener) {
        players.computeIfAbsent(player, k -> new LinkedHashSet<>()).add(listener);
    }

    public void removePlayerListener(UUID player, CriterionTrigger.Listener<T> listener) {
        Set<CriterionTrigger.Listener<T>> set = players.get(player);
        if (set != null) set.remove(listener);
    }

    public void removePlayerListeners(UUID player) {
        players.remove(player);
    }

    /** What granting a criterion does (the host's advancement tracker). */
    public void onAward(BiConsumer<ServerPlayer, CriterionTrigger.Listener<T>> award) {
        this.award = award;
    }

    /** Grants each waiting criterion of the player whose instance passes the test. */
    protected void trigger(ServerPlayer player, Predicate<T> test) {
        Set<CriterionTrigger.Listener<T>> set = players.get(player.getUUID());
        if (set == null || set.isEmpty()) return;
        List<CriterionTrigger.Listener<T>> matched = new ArrayList<>();
        for (CriterionTrigger.Listener<T> listener : set)
            if (test.test(listener.trigger())) matched.add(listener);
        for (CriterionTrigger.Listener<T> listener : matched) award.accept(player, listener);
    }

    /** The condition of a simple trigger's criterion. */
    public interface SimpleInstance extends CriterionTriggerInstance {
    }
}
