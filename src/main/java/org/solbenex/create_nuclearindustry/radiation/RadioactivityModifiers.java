package org.solbenex.create_nuclearindustry.radiation;

import net.minecraft.world.item.ItemStack;

import org.solbenex.create_nuclearindustry.isotope.Isotopes;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuel;

/**
 * How an item modifies radioactive fluids passed through it: a dose-rate multiplier
 * ({@link #doseScale(ItemStack)}) and extra heat ({@link #extraHeat(ItemStack)}).
 *
 * <p>This class is pure: given a stack it returns the numbers to apply.
 */
public final class RadioactivityModifiers {

    private RadioactivityModifiers() {}

    /** Multiplier this item contributes to the dose rate of any fluid passed through it. */
    public static double doseScale(ItemStack stack) {
        // Isotopes take precedence; spent fuel scales by its grade; anything else leaves the dose unchanged.
        if (Isotopes.isotopeOf(stack) != null) {
            return Isotopes.doseScale(stack);
        } else if (SpentFuel.isSpentFuel(stack)) {
            // Isotope data wins even for a stack that is also spent fuel, since that branch is
            // checked first.
            return SpentFuel.doseScale(SpentFuel.gradeOf(stack));
        } else {
            return 1.0;
        }
    }

    /** Heat this item adds to a fluid passed through it; zero for anything but spent fuel. */
    public static double extraHeat(ItemStack stack) {
        // Isotope stacks add no heat here, unlike in doseScale where they take precedence over
        // spent fuel.
        return SpentFuel.isSpentFuel(stack) ? SpentFuel.burnHeat(SpentFuel.gradeOf(stack)) : 0.0;
    }
}
