package org.solbenex.create_nuclearindustry.wastetransport;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.items.IItemHandler;

import org.solbenex.create_nuclearindustry.radiation.RadiationHandler;
import org.solbenex.create_nuclearindustry.spentfuel.CoolingGrade;
import org.solbenex.create_nuclearindustry.spentfuel.SpentFuel;

/**
 * What the two waste containers are allowed to carry, and what is in them.
 */
public final class WasteCargo {

    private WasteCargo() {}

    // ---------------------------------------------------------------- allowed

    /** May {@code stack} be poured into a {@code WasteCisternBlock}? */
    public static boolean acceptsFluid(FluidStack stack) {
        // Empty stacks are refused even when their fluid is in the tag.
        return !stack.isEmpty() && stack.is(WasteTransportTags.RADIOACTIVE_WASTE_FLUIDS);
    }

    /**
     * May {@code stack} be loaded into a {@code WasteCaskBlock}? Spent fuel must
     * not be {@link org.solbenex.create_nuclearindustry.spentfuel.CoolingGrade#HOT}.
     *
     * @param gameTime the current game time, or a negative number to read the
     *                 grade that is stamped on the item instead of computing it
     */
    public static boolean acceptsItem(ItemStack stack, long gameTime) {
        // Only tagged cargo is accepted; an empty stack never is.
        if (stack.isEmpty() || !stack.is(WasteTransportTags.WASTE_CASK_CARGO)) {
            return false;
        }
        // Tagged items that are not spent fuel have no cooling grade and are always accepted.
        if (!SpentFuel.isSpentFuel(stack)) {
            return true;
        }
        // A negative game time means no clock is at hand, so the grade stamped on the item is used
        // as it stands.
        CoolingGrade grade = gameTime >= 0
                ? SpentFuel.currentGrade(stack, gameTime)
                : SpentFuel.gradeOf(stack);
        return grade != CoolingGrade.HOT;
    }

    // ----------------------------------------------------------------- values

    /** Units of radioactivity {@code handler} holds right now. */
    public static double activity(IItemHandler handler) {
        double sum = 0.0;
        // Totals every slot; empty slots are left to stackRate.
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            sum += RadiationHandler.stackRate(handler.getStackInSlot(slot));
        }
        return sum;
    }

    /** Units of radioactivity {@code stack} holds right now. */
    public static double activity(FluidStack stack) {
        return FluidRadioactivity.of(stack);
    }
}
