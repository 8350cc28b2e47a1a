package org.solbenex.create_nuclearindustry.missile.flight;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.solbenex.create_nuclearindustry.explosive.DirtyWarheadStats;
import org.solbenex.create_nuclearindustry.explosive.ExplosiveConfig;
import org.solbenex.create_nuclearindustry.explosive.NuclearDetonation;
import org.solbenex.create_nuclearindustry.explosive.ThermonuclearLoad;
import org.solbenex.create_nuclearindustry.explosive.ThermonuclearStats;

/**
 * The payload a flying rocket carries and what happens at the impact point when it detonates.
 *
 * <p>{@link #kind} selects the mechanic: {@link Kind#FISSION} runs {@link NuclearDetonation#detonate} with
 * {@link #power}, {@link #hRadius}, {@link #intensity} and {@link #salting}; {@link Kind#DIRTY} runs
 * {@link NuclearDetonation#detonateDirty} with {@link #salting}; {@link Kind#THERMONUCLEAR} runs
 * {@link NuclearDetonation#detonateThermonuclear} from the {@link ThermonuclearLoad}'s stats;
 * {@link Kind#CONVENTIONAL} is a vanilla TNT-style explosion of {@link #power}; {@link Kind#INERT} does
 * nothing. Serialised via {@link #save}/{@link #load}.
 */
public record Warhead(Kind kind, float power, int hRadius, float intensity, float salting, ThermonuclearLoad thermo) {

    /** No warhead — contributes nothing. */
    public static final Warhead INERT = new Warhead(Kind.INERT, 0, 0, 0, 0, ThermonuclearLoad.EMPTY);

    /** Which detonation process this warhead runs. */
    public enum Kind {
        /** No warhead — detonating does nothing. */
        INERT,
        /** Fission warhead — blast + fallout salted by {@link #salting}; see {@link NuclearDetonation}. */
        FISSION,
        /** Dirty bomb — <b>no blast</b>, only {@link #salting}-scaled radioactive fallout; see
         *  {@link NuclearDetonation#detonateDirty}. */
        DIRTY,
        /** Thermonuclear (fusion) warhead — the tiered detonation in {@link ThermonuclearLoad}; see
         *  {@link NuclearDetonation#detonateThermonuclear}. */
        THERMONUCLEAR,
        /** Conventional warhead — a plain explosion of {@link #power}, no fallout. */
        CONVENTIONAL
    }

    /** A fission warhead: blast {@code power}/{@code hRadius} at {@code intensity}, plus {@code salting}
     * feeding the fallout. */
    public static Warhead fission(float power, int hRadius, float intensity, float salting) {
        return new Warhead(Kind.FISSION, power, hRadius, intensity, salting, ThermonuclearLoad.EMPTY);
    }

    /** A dirty bomb: no blast, just {@code salting}-scaled radioactive fallout — {@link Warhead#destructionRadius()} is always 0. */
    public static Warhead dirty(float salting) { return new Warhead(Kind.DIRTY, 0, 0, 0, salting, ThermonuclearLoad.EMPTY); }

    /** A thermonuclear warhead from its carried {@link ThermonuclearLoad}. */
    public static Warhead thermonuclear(ThermonuclearLoad thermo) { return new Warhead(Kind.THERMONUCLEAR, 0, 0, 0, 0, thermo); }

    /** A conventional warhead: no nuclear charge (no fallout), an explosion scaled by {@code power}. */
    public static Warhead conventional(float power) {
        // hRadius/intensity/salting are unused for CONVENTIONAL.
        return new Warhead(Kind.CONVENTIONAL, power, 0, 0, 0, ThermonuclearLoad.EMPTY);
    }

    /** Max ground radius the blast itself can physically affect: {@link #hRadius} for {@link Kind#FISSION},
     * the {@link ThermonuclearStats} radius for {@link Kind#THERMONUCLEAR}, 0 for everything else. */
    public int destructionRadius() {
        return switch (kind) {
            case FISSION -> hRadius;
            // Recomputed from the config caps on each call, so the radius follows the current
            // thermonuclear caps rather than values fixed at build time.
            case THERMONUCLEAR -> thermo.stats(ExplosiveConfig.thermonuclearCaps()).radius();
            case INERT, DIRTY, CONVENTIONAL -> 0;
        };
    }

    /** Max ground radius this warhead threatens, including its fallout:
     * <ul>
     *   <li>{@link Kind#INERT} → 0;</li>
     *   <li>{@link Kind#FISSION} → {@link NuclearDetonation#falloutRadius(int)} of {@code hRadius}, or the
     *       salted fallout radius when {@link #salting} {@code > 0} and it is larger;</li>
     *   <li>{@link Kind#DIRTY} → the {@code salting}-scaled fallout radius;</li>
     *   <li>{@link Kind#THERMONUCLEAR} → the {@link ThermonuclearStats} fallout radius;</li>
     *   <li>{@link Kind#CONVENTIONAL} → {@code power * 1.5}, rounded up.</li>
     * </ul> */
    public int threatRadius() {
        return switch (kind) {
            case INERT -> 0;
            // Salting can only widen the fission threat area; with salting 0 the dirty term is 0
            // and the plain fallout radius stands.
            case FISSION -> Math.max(
                    NuclearDetonation.falloutRadius(hRadius),
                    salting > 0 ? DirtyWarheadStats.falloutRadius(salting) : 0);
            case DIRTY -> DirtyWarheadStats.falloutRadius(salting);
            case THERMONUCLEAR -> thermo.stats(ExplosiveConfig.thermonuclearCaps()).falloutRadius();
            // CONVENTIONAL threat is a flat margin over the explosion power, e.g. power 4 gives
            // ceil(6.0) = 6 and power 3 gives ceil(4.5) = 5.
            case CONVENTIONAL -> (int) Math.ceil(power * 1.5);
        };
    }

    /** Does this warhead carry a nuclear (fission/thermonuclear) charge. */
    public boolean nuclear() { return kind == Kind.FISSION || kind == Kind.THERMONUCLEAR; }

    /** Run the detonation at the impact/burst point (server-only — the caller gates it). {@link Kind#INERT}
     * does nothing. */
    public void detonate(ServerLevel level, Vec3 at) {
        switch (kind) {
            case FISSION -> NuclearDetonation.detonate(level, at, power, hRadius, intensity, salting);
            case DIRTY -> NuclearDetonation.detonateDirty(level, at, salting);
            case THERMONUCLEAR -> {
                // Stats are computed here, at the moment of detonation, under the caps in force
                // then, so they match what destructionRadius and threatRadius report at the same
                // moment.
                ThermonuclearStats.Result stats = thermo.stats(ExplosiveConfig.thermonuclearCaps());
                NuclearDetonation.detonateThermonuclear(level, at, stats);
            }
            // A null source entity means no entity is credited with the blast; TNT interaction
            // means it breaks blocks as TNT does.
            case CONVENTIONAL -> level.explode(null, at.x, at.y, at.z, power, Level.ExplosionInteraction.TNT);
            // INERT lands here and does nothing.
            default -> {}
        }
    }

    /** Serialise into a fresh tag. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // Stored lower-case with Locale.ROOT, so load must upper-case with Locale.ROOT too, or a
        // Turkish-locale round trip of a name containing "I" (INERT, FISSION) fails valueOf and
        // the warhead loads as INERT.
        tag.putString("Kind", kind.name().toLowerCase(Locale.ROOT));
        tag.putFloat("Power", power);
        tag.putInt("HRadius", hRadius);
        tag.putFloat("Intensity", intensity);
        tag.putFloat("Salting", salting);
        if (kind == Kind.THERMONUCLEAR) { CompoundTag t = new CompoundTag(); thermo.write(t); tag.put("Thermonuclear", t); }
        return tag;
    }

    /** Inverse of {@link #save}. An unknown/absent kind decays to {@link Kind#INERT}. */
    public static Warhead load(CompoundTag tag) {
        Kind kind;
        // An absent key reads as an empty string, which matches no constant, so valueOf throws and
        // the catch turns the warhead into INERT; the same happens to any renamed or unknown kind.
        try { kind = Kind.valueOf(tag.getString("Kind").toUpperCase(Locale.ROOT)); }
        catch (IllegalArgumentException e) { kind = Kind.INERT; }
        // The Thermonuclear sub-tag is written only for THERMONUCLEAR, so every other kind gets
        // EMPTY and never reads that key.
        ThermonuclearLoad thermo = kind == Kind.THERMONUCLEAR
                ? ThermonuclearLoad.read(tag.getCompound("Thermonuclear")) : ThermonuclearLoad.EMPTY;
        // Numeric fields are restored for every kind, so an INERT loaded from an unknown kind can
        // still hold nonzero power and radius; nothing reads them because INERT detonates and
        // threatens nothing.
        return new Warhead(kind, tag.getFloat("Power"), tag.getInt("HRadius"),
                tag.getFloat("Intensity"), tag.getFloat("Salting"), thermo);
    }
}
