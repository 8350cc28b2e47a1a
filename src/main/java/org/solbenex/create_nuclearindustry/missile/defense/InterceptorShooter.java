/*
 * Contract that a firing block offers to the defense code. It reports identity (position, type,
 * owner) and readiness (operational flag, ready rounds, reaction ticks to a target). It also gives
 * the launch point and an envelope for each threat class. order then fires one round at a track id
 * for an engagement source and reports a FireResult.
 */
package org.solbenex.create_nuclearindustry.missile.defense;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.missile.physics.BallisticModel;
import org.solbenex.create_nuclearindustry.missile.physics.InterceptorEnvelope;
import org.solbenex.create_nuclearindustry.missile.physics.V3;

/**
 * A block that can fire interceptors at tracked threats.
 */
public interface InterceptorShooter {

    /** The block position identifying this shooter. */
    BlockPos shooterPos();

    /**
     * Which kind of shooter this is. A stored name maps back through ShooterType.byName, which
     * never fails.
     */
    ShooterType shooterType();

    /** The owner of this shooter, if any. */
    @Nullable
    UUID shooterOwner();

    /** Whether the shooter is currently able to fire. */
    boolean operational();

    /** Number of rounds ready to fire. */
    int readyRounds();

    /** Ticks needed to react to a target at the given position. */
    int reactionTicks(V3 target);

    /** Where a round departs from. */
    V3 launchPoint();

    /** The interceptor envelope against the given threat class. */
    InterceptorEnvelope envelope(BallisticModel.Params threatClass);

    double seekerFactor();

    /** Orders one round to be fired at the given track. */
    FireResult order(ServerLevel level, UUID track, EngagementSource source);
}
