package org.solbenex.create_nuclearindustry.ruins;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;

/** The ruin types the mod can grow, each gated by its own spawn chance. */
public enum RuinKind implements StringRepresentable {
    POWER_PLANT,
    CIVIL_SHELTER,
    MILITARY_BUNKER;

    public static final Codec<RuinKind> CODEC = StringRepresentable.fromEnum(RuinKind::values);

    /** Whether this config category lets the kind spawn at all. */
    public boolean enabled() {
        // The switch has no default, so adding a constant without a case here fails to compile.
        return switch (this) {
            case POWER_PLANT -> RuinsConfig.powerPlants;
            case CIVIL_SHELTER -> RuinsConfig.civilShelters;
            case MILITARY_BUNKER -> RuinsConfig.militaryBunkers;
        };
    }

    /** 0.0–1.0 chance that a place picked for this kind actually generates. */
    public double chance() {
        return switch (this) {
            case POWER_PLANT -> RuinsConfig.powerPlantChance;
            case CIVIL_SHELTER -> RuinsConfig.civilShelterChance;
            case MILITARY_BUNKER -> RuinsConfig.militaryBunkerChance;
        };
    }

    /**
     * The slope limit for this kind's ground test: power plants use the configured
     * limit, other kinds the structure's own. A negative structure value disables
     * the test for every kind.
     */
    public int maxSlope(int structureMaxSlope) {
        if (structureMaxSlope < 0) return -1;
        // Power plants ignore any non-negative structure value and use the config limit of 0–64
        // instead.
        return this == POWER_PLANT ? RuinsConfig.powerPlantMaxSlope : structureMaxSlope;
    }

    /** Combined gate: the category is enabled and its chance roll passes. */
    public boolean allowed(RandomSource random) {
        if (!enabled()) return false;
        double chance = chance();
        // A chance of 1.0 or higher spawns without drawing a random number, and 0.0 never spawns,
        // so only fractional chances consume a roll.
        return chance >= 1.0 || (chance > 0.0 && random.nextDouble() < chance);
    }

    @Override
    public String getSerializedName() {
        // Gives lowercase names such as "power_plant" and "military_bunker"; the kind field in the
        // JSON must use this form.
        return this.name().toLowerCase(Locale.ROOT);
    }
}
