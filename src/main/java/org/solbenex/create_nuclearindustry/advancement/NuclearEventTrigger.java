/*
 * One criterion trigger serves all of the mod's events. Each criterion stores a single
 * NuclearEvent, and trigger grants every criterion of a player whose stored event is the one
 * fired. Events are saved and loaded as their id strings through EVENT_CODEC.
 */
package org.solbenex.create_nuclearindustry.advancement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.server.level.ServerPlayer;

import java.util.Optional;

/**
 * The one criterion trigger behind every advancement of the mod: a criterion names a
 * {@link NuclearEvent}, and firing that event grants it.
 */
public class NuclearEventTrigger extends SimpleCriterionTrigger<NuclearEventTrigger.TriggerInstance> {

    /**
     * Events are written by their {@link NuclearEvent#id()}; an unknown id fails to load instead
     * of matching nothing.
     */
    private static final Codec<NuclearEvent> EVENT_CODEC = Codec.STRING.comapFlatMap(NuclearEventTrigger::byId,
            NuclearEvent::id);

    @Override
    public Codec<TriggerInstance> codec() {
        return TriggerInstance.CODEC;
    }

    /** Grants every waiting criterion of {@code player} that names {@code event}. */
    public void trigger(ServerPlayer player, NuclearEvent event) {
        // SimpleCriterionTrigger tests each of the player's listening instances with this
        // predicate and grants the ones that pass.
        this.trigger(player, instance -> instance.matches(event));
    }

    private static DataResult<NuclearEvent> byId(String id) {
        // A linear scan over all events; if two shared an id, the first in declaration order would
        // win.
        for (NuclearEvent event : NuclearEvent.values()) {
            if (event.id().equals(id)) return DataResult.success(event);
        }
        return DataResult.error(() -> "Unknown nuclear event: " + id);
    }

    /** The condition of one criterion: the event that grants it. */
    public record TriggerInstance(NuclearEvent event) implements SimpleCriterionTrigger.SimpleInstance {
        public static final Codec<TriggerInstance> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                EVENT_CODEC.fieldOf("event").forGetter(TriggerInstance::event)
        ).apply(instance, TriggerInstance::new));

        /**
         * A criterion on the registered trigger, so advancements built from it are granted by
         * {@link NuclearAdvancements#TRIGGER}.
         */
        public static Criterion<TriggerInstance> of(NuclearEvent event) {
            // Looks up the registered trigger at call time, so the registry must already be
            // filled.
            return NuclearAdvancements.TRIGGER.get().createCriterion(new TriggerInstance(event));
        }

        @Override
        public Optional<ContextAwarePredicate> player() {
            // No player condition, so any player who fires the event qualifies.
            return Optional.empty();
        }

        public boolean matches(NuclearEvent event) {
            // Events are enum constants, so comparing identity is exact.
            return this.event == event;
        }
    }
}
