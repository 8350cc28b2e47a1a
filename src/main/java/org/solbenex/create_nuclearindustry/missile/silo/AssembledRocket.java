/*
 * Holds the result of one rocket assembly as an immutable record. The compact constructor freezes
 * the base position and copies every list. design(cep) returns the stored design with a different
 * CEP, and missSeed gives a stable random seed for each launch.
 */
package org.solbenex.create_nuclearindustry.missile.silo;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;

import org.solbenex.create_nuclearindustry.missile.flight.Warhead;
import org.solbenex.create_nuclearindustry.missile.physics.GuidanceTier;
import org.solbenex.create_nuclearindustry.missile.physics.MissileDesign;
import org.solbenex.create_nuclearindustry.missile.physics.PropellantModel;

/**
 * What an assembly yields: the rocket's identity, composition, design and payload.
 */
public record AssembledRocket(
        UUID launchId,
        BlockPos base,
        RocketComposition composition,
        MissileDesign design,
        Warhead warhead,
        List<String> visuals,
        List<UUID> identities,
        GuidanceTier guidance,
        List<PropellantModel.Kind> propellants) {

    public AssembledRocket {
        // immutable() makes sure a mutable BlockPos passed in cannot change the record afterwards.
        base = base.immutable();
        // List.copyOf makes unmodifiable copies and throws if any element is null.
        visuals = List.copyOf(visuals);
        identities = List.copyOf(identities);
        propellants = List.copyOf(propellants);
    }

    public int height() {
        return composition.height();
    }

    public MissileDesign design(double cep) {
        // Keeps the stages and payload mass and replaces only the CEP, clamping negatives to zero,
        // so a CEP of -3.0 becomes 0.0.
        return new MissileDesign(design.stages(), design.payloadMass(), Math.max(0.0, cep));
    }

    /** Derived from the launch id, so the same launch always gives the same miss. */
    public long missSeed() {
        // Rotating the low half by 17 bits before the XOR mixes both halves of the UUID, so each
        // launch id always maps to the same seed.
        return launchId.getMostSignificantBits() ^ Long.rotateLeft(launchId.getLeastSignificantBits(), 17);
    }
}
