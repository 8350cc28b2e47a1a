// Stand-in for the host: Minecraft's SimpleCriterionTrigger (a trigger fired for a player with a test on its instances).
package net.minecraft.advancements.critereon;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public abstract class SimpleCriterionTrigger<T extends SimpleCriterionTrigger.SimpleInstance> implements CriterionTrigger<T> {
    private final Map<UUID, Set<CriterionTrigger.Listener<T>>> granted = new ConcurrentHashMap<>();

    /**
     * Grants the player every criterion of the server's advancements that waits for this trigger
     * and whose instance passes the test.
     */
    @SuppressWarnings("unchecked")
    protected void trigger(ServerPlayer player, Predicate<T> test) {
        // Scans every advancement on the server and only records matches in a map, never checking
        // player(), while Minecraft tests the player condition and awards the criteria that player
        // is listening for.
        MinecraftServer server = player.getServer();
        if (server == null) return;
        for (AdvancementHolder holder : server.getAdvancements().getAllAdvancements()) {
            for (Map.Entry<String, Criterion<?>> e : holder.value().criteria().entrySet()) {
                Criterion<?> criterion = e.getValue();
                if (criterion.trigger() != this) continue;
                T instance = (T) criterion.triggerInstance();
                if (test.test(instance))
                    granted.computeIfAbsent(player.getUUID(), k -> Collections.synchronizedSet(new LinkedHashSet<>()))
                            .add(new CriterionTrigger.Listener<>(instance, holder, e.getKey()));
            }
        }
    }

    /** The criteria this trigger has granted the player. */
    public Set<CriterionTrigger.Listener<T>> getGranted(UUID player) {
        return granted.getOrDefault(player, Set.of());
    }

    /** The condition of a simple trigger's criterion. */
    public interface SimpleInstance extends CriterionTriggerInstance {
        /** The condition on the player, if any. */
        Optional<ContextAwarePredicate> player();
    }
}
