package org.solbenex.create_nuclearindustry.explosive;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

import org.solbenex.create_nuclearindustry.Config;
import org.solbenex.create_nuclearindustry.radiation.RadiationHandler;

/**
 * Blast and fallout figures of a dirty warhead, derived from the radiation rate of its
 * radiological load.
 */
public final class DirtyWarheadStats {

    /** The base blast of a dirty warhead, in TNT power. */
    public static final float BASE_BLAST = 3.0f;

    /** Hard cap on the total dirty blast. */
    public static final float MAX_BLAST = 10.0f;

    /** Fallout radius floor/ceiling. */
    public static final int MIN_FALLOUT_RADIUS = 24;
    /**
     * Clamp bounds for falloutRadius; the formula already starts at 24, so only the ceiling
     * normally bites.
     */
    public static final int MAX_FALLOUT_RADIUS = 128;

    /** Ground-zero hot spot: its duration in ticks and the cap of its rate. */
    public static final int HOT_SPOT_TICKS = 72000;
    public static final float MAX_HOT_SPOT = 200.0f;

    private DirtyWarheadStats() {}

    /** A non-empty stack that is not a weapons material and has a positive radiation rate. */
    public static boolean isRadiological(ItemStack stack) {
        // Weapons materials are left out so fissile cargo never counts toward the dirty load.
        return !stack.isEmpty()
                && !FissileMaterial.isWeaponsMaterial(stack)
                && RadiationHandler.stackRate(stack) > 0.0;
    }

    /**
     * The summed radiation rate of the radiological stacks in slots {@code [from, to)}.
     */
    public static float load(IItemHandler handler, int from, int to) {
        float load = 0.0f;
        // Slots in [from, to); an empty range gives a load of 0.
        for (int slot = from; slot < to; slot++) {
            ItemStack stack = handler.getStackInSlot(slot);
            if (isRadiological(stack)) {
                load += (float) RadiationHandler.stackRate(stack);
            }
        }
        return load;
    }

    /**
     * The blast a dirty warhead delivers, in TNT power, sqrt-scaled from the load and capped
     * at {@link #MAX_BLAST}.
     */
    public static float blastPower(float load) {
        // E.g. load 100 gives 3 + 10 × 0.3 = 6.0; the cap of 10 is reached at load 2178 and above.
        // A negative load counts as 0.
        return Math.min(MAX_BLAST, BASE_BLAST + (float) Math.sqrt(Math.max(0, load)) * 0.3f);
    }

    /**
     * The fallout radius, sqrt-scaled from the load and clamped to
     * {@link #MIN_FALLOUT_RADIUS}–{@link #MAX_FALLOUT_RADIUS}.
     */
    public static int falloutRadius(float load) {
        // E.g. load 100 gives 24 + 10 × 4 = 64; the ceiling of 128 is reached at load 676.
        int radius = Math.round(24.0f + (float) Math.sqrt(Math.max(0, load)) * 4.0f);
        return Math.max(MIN_FALLOUT_RADIUS, Math.min(MAX_FALLOUT_RADIUS, radius));
    }

    /**
     * The fallout intensity: a floor of 2 plus a share of the load, capped at
     * {@link Config#contaminationMax}.
     */
    public static float falloutIntensity(float load) {
        // E.g. load 100 gives 2 + 5 = 7, unless the config max is lower.
        return (float) Math.min(Config.contaminationMax, 2.0f + Math.max(0, load) * 0.05f);
    }

    /**
     * The ground-zero hot-spot rate, proportional to the load and capped at
     * {@link #MAX_HOT_SPOT}.
     */
    public static float hotSpot(float load) {
        // E.g. load 100 gives 50; the cap of 200 is reached at load 400.
        return Math.min(MAX_HOT_SPOT, Math.max(0, load) * 0.5f);
    }
}
