package org.solbenex.create_nuclearindustry.advancement;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;

/**
 * Registration and firing point for every advancement the mod grants, through one shared
 * trigger keyed by {@link NuclearEvent}.
 *
 * <p>Besides the player who caused an event, the players near where it happened can be granted
 * it too, with {@link #awardNearby}.
 */
public final class NuclearAdvancements {
    /** Default witness radius in blocks, used by {@link #awardMachine}. */
    public static final double WITNESS_RADIUS = 24.0;

    private static final DeferredRegister<CriterionTrigger<?>> TRIGGERS =
        DeferredRegister.create(Registries.TRIGGER_TYPE, "create_nuclearindustry");

    public static final DeferredHolder<CriterionTrigger<?>, NuclearEventTrigger> TRIGGER =
        TRIGGERS.register("nuclear_event", NuclearEventTrigger::new);

    private NuclearAdvancements() {}

    /**
     * Registers the trigger. {@code mod} is the mod's own event bus.
     */
    public static void register(IEventBus mod) {
        TRIGGERS.register(mod);
    }

    /** Grants {@code event} to {@code player} alone. A null or client-side player is no-op. */
    public static void award(@Nullable Player player, NuclearEvent event) {
        // Only a server player can hold advancement progress, so client players and null both fall
        // through here.
        if (player instanceof ServerPlayer server) {
            TRIGGER.get().trigger(server, event);
        }
    }

    /**
     * Grants {@code event} to everyone within {@code radius} blocks of {@code pos}, whether they
     * caused it or not: the witnesses.
     */
    public static void awardNearby(@Nullable Level level, BlockPos pos, double radius, NuclearEvent event) {
        if (!(level instanceof ServerLevel server)) return;
        // Squared radius lets the loop compare squared distances without taking a square root; a
        // radius of 24 gives 576.
        double rangeSq = radius * radius;
        // Positions inside a ship are mapped to world space, so the distance check measures
        // against where the block really stands in the world.
        Vec3 spot = ShipSpace.toWorld(server, pos);
        for (ServerPlayer player : server.players()) {
            if (player.distanceToSqr(spot) <= rangeSq) TRIGGER.get().trigger(player, event);
        }
    }

    /**
     * The common case in a handler that knows both ends: grant {@code event} to whoever set it
     * off and to everyone standing near where it happened.
     */
    public static void awardMachine(@Nullable Level level, BlockPos pos, @Nullable Player owner,
                                    NuclearEvent event) {
        // The owner is granted first and is also counted as a witness when standing within range;
        // the trigger then fires twice for that player.
        award(owner, event);
        awardNearby(level, pos, WITNESS_RADIUS, event);
    }
}
