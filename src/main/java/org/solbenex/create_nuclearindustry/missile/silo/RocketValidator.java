package org.solbenex.create_nuclearindustry.missile.silo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.Level;

import org.solbenex.create_nuclearindustry.missile.physics.GuidanceTier;

/**
 * <p>Walks up to 18 blocks up from the base, reads each rocket section, and either fails with a
 * reason and the position it applies to, or yields an {@link AssembledRocket}.</p>
 * <ol>
 *   <li>{@link #preview} — like validate, but a charge error still yields a rocket next to the error.</li>
 *   <li>{@link #validate} — the full check, including the charge.</li>
 * </ol>
 */
public final class RocketValidator {
    /**
     * A valid result has a rocket; preview may return a rocket together with a charge error.
     */
    public record Result(AssembledRocket rocket, String error, BlockPos position) {
        public boolean valid() {
            return rocket != null;
        }
    }

    /** The full formation test, including the warhead charge. */
    public static Result validate(Level level, BlockPos base) {
        return validate(level, base, false);
    }

    /**
     * Same checks as {@link #validate}, except that a charge error still returns the rocket
     * together with the error.
     */
    public static Result preview(Level level, BlockPos base) {
        return validate(level, base, true);
    }

    private static Result validate(Level level, BlockPos base, boolean previewOnly) {
        List<RocketSectionEntity> parts = new ArrayList<>();
        List<RocketComposition.Section> sections = new ArrayList<>();
        List<String> visuals = new ArrayList<>();
        List<UUID> identities = new ArrayList<>();
        RocketSectionEntity payload = null;
        GuidanceTier tier = GuidanceTier.BASIC;
        for (int i = 0; i < 18; i++) {
            BlockPos at = base.above(i);
            // An unloaded block fails the walk rather than ending it, so a partly loaded stack is
            // never read as a shorter rocket.
            if (!level.isLoaded(at)) return new Result(null, "unloaded", at);
            // The first non-section block ends the stack; 18 sections are read at most.
            if (!(level.getBlockEntity(at) instanceof RocketSectionEntity part)) break; // stack ends
            parts.add(part);
            sections.add(part.section());
            visuals.add(BuiltInRegistries.BLOCK.getKey(part.getBlockState().getBlock()).toString());
            identities.add(part.identity());
            // With several payload sections the highest one wins; likewise the highest guidance
            // section sets the tier.
            if (RocketComposition.payload(part.section())) payload = part;
            if (part.section() == RocketComposition.Section.GUIDANCE) tier = part.guidanceTier();
        }
        RocketComposition comp;
        try {
            comp = RocketComposition.parse(sections);
        } catch (RocketComposition.Invalid bad) {
            return new Result(null, bad.reason, base.above(bad.index));
        }
        // Per-stage propellant: each stage is built from its own tank sections.
        List<org.solbenex.create_nuclearindustry.missile.physics.PropellantModel.Stage> stages = new ArrayList<>();
        List<Integer> starts = comp.stageStarts();
        for (int s = 0; s < starts.size(); s++) {
            // Assumes each stage's tank sections sit right after its start index, in order.
            int first = starts.get(s) + 1; // first tank section after the stage start
            List<org.solbenex.create_nuclearindustry.missile.physics.PropellantModel.Tank> tanks = new ArrayList<>();
            for (int t = 0; t < comp.tanksPerStage().get(s); t++)
                tanks.add(parts.get(first + t).propellant());
            try {
                stages.add(org.solbenex.create_nuclearindustry.missile.physics.PropellantModel.stage(
                        tanks));
            } catch (org.solbenex.create_nuclearindustry.missile.physics.PropellantModel.Invalid bad) {
                // The tank error index is made relative to the stage's first tank to point at the
                // faulty block.
                return new Result(null, bad.reason, base.above(first + bad.tank));
            }
        }
        boolean interceptor = comp.interceptor();
        // A payload section must exist; interceptors need nothing more, satellites need a
        // satellite item, everything else a valid warhead charge.
        String rule = payload == null ? "warhead"
                : interceptor ? null : comp.satellite()
                        ? (org.solbenex.create_nuclearindustry.missile.orbit.SatelliteItem.kindOf(
                        payload.contents().getStackInSlot(0)) == null ? "satellite" : null)
                        : WarheadBay.validate(payload.contents());
        // Preview still builds the rocket when only the charge is wrong, reporting the error
        // at the payload.
        if (rule != null && rule.startsWith("charge") && previewOnly) {
            // The id is hashed from the ordered section identities, so the same blocks in the same
            // order always yield the same id.
            return new Result(new AssembledRocket(java.util.UUID.nameUUIDFromBytes(
                    identities.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8)), base, comp,
                    new org.solbenex.create_nuclearindustry.missile.physics.MissileDesign(stages.stream()
                            .map(org.solbenex.create_nuclearindustry.missile.physics
                                    .PropellantModel.Stage::design).toList(), payload.payloadMass(), 0),
                    payload.warhead(), visuals, identities, tier,
                    stages.stream().map(org.solbenex.create_nuclearindustry.missile.physics
                            .PropellantModel.Stage::kind).toList()), rule, payload.getBlockPos());
        }
        if (rule != null) return new Result(null, rule,
                payload == null ? base.above(sections.size() - 1) : payload.getBlockPos());
        UUID id = UUID.nameUUIDFromBytes(identities.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // A valid result carries an empty error string and the base position.
        return new Result(new AssembledRocket(id, base, comp,
                new org.solbenex.create_nuclearindustry.missile.physics.MissileDesign(stages.stream()
                        .map(org.solbenex.create_nuclearindustry.missile.physics.PropellantModel.Stage::design)
                        .toList(), payload.payloadMass(), 0), payload.warhead(), visuals, identities, tier,
                stages.stream().map(org.solbenex.create_nuclearindustry.missile.physics.PropellantModel.Stage::kind)
                        .toList()), "", base);
    }
}
