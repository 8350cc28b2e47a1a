package org.solbenex.create_nuclearindustry.spentfuel;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.fuelcycle.FuelCycleRegistry;

/**
 * Facade over spent fuel: recognises the three spent-fuel items and reads or advances their
 * {@link SpentFuelData}.
 *
 * <p>Decay is computed from the discharge day against the level's game time rather than by ticking
 * every item.
 */
public final class SpentFuel {

    public static final long TICKS_PER_DAY = 24000L;

    private SpentFuel() {
    }

    /** {@code true} for the three spent-fuel items. */
    public static boolean isSpentFuel(ItemStack stack) {
        return stack.is(AllNuclearItems.DEPLETED_URANIUM_REACTOR_FUEL.get())
                || stack.is(AllNuclearItems.DEPLETED_MOX_REACTOR_FUEL.get())
                || stack.is(FuelCycleRegistry.DEPLETED_THORIUM_REACTOR_FUEL.get());
    }

    /** In-game days elapsed at the given game time. */
    public static long day(long gameTime) {
        // floorDiv keeps negative game times on the earlier day instead of rounding toward zero.
        return Math.floorDiv(gameTime, TICKS_PER_DAY);
    }

    /** The stamped data, or {@code null} for a stack that was never given any. */
    @Nullable
    public static SpentFuelData data(ItemStack stack) {
        return stack.get(SpentFuelRegistry.SPENT_FUEL.get());
    }

    /** The stored grade, defaulting to {@link CoolingGrade#WARM} for an unstamped stack. */
    public static CoolingGrade gradeOf(ItemStack stack) {
        SpentFuelData data = data(stack);
        // WARM is the default for unstamped stacks, matching the config note that pre-cooling fuel
        // doses as Warm.
        return data == null ? CoolingGrade.WARM : data.grade();
    }

    /** Stamps a fresh assembly as {@link CoolingGrade#HOT}, dated to {@code gameTime}. */
    public static void stampDischarged(ItemStack stack, long gameTime) {
        stack.set(SpentFuelRegistry.SPENT_FUEL.get(), new SpentFuelData(day(gameTime), CoolingGrade.HOT));
    }

    /**
     * Days an assembly has cooled by {@code gameTime}, scaled by {@link SpentFuelConfig#timeScale}.
     */
    public static double scaledDays(SpentFuelData data, long gameTime) {
        // Uses fractional days from raw game time, not the floored day(), so cooling advances
        // within a day. Clamped at 0 when game time is behind the discharge day. Example: 36000
        // ticks after discharge on day 0 gives 1.5 days, or 3.0 with timeScale 2.
        return Math.max(0.0, gameTime / (double) TICKS_PER_DAY - data.dischargeDay()) * SpentFuelConfig.timeScale;
    }

    /**
     * Advances the age of one assembly to {@code gameTime}.
     *
     * <p>An undated assembly is first given a discharge day in the past that matches the grade it
     * carries.
     *
     * @return {@code true} when the stack changed
     */
    public static boolean refresh(ItemStack stack, long gameTime) {
        if (stack.isEmpty() || !isSpentFuel(stack)) {
            return false;
        }
        SpentFuelData data = data(stack);
        if (data == null) {
            data = SpentFuelData.undated(CoolingGrade.WARM);
        }
        if (!data.dated()) {
            // What the grade it carries is worth, re-expressed as a day in the past.
            long age = (long) Math.ceil(SpentFuelDecay.daysUntil(data.grade()) / SpentFuelConfig.timeScale);
            data = new SpentFuelData(day(gameTime) - age, data.grade());
        }
        // cooler() keeps a stored grade that is already more advanced than the age implies, so
        // refreshing never heats an assembly.
        SpentFuelData updated = data.withGrade(gradeAt(data, gameTime));
        // Compares against the stack's current component, not the locally defaulted data, so a
        // newly dated or first stamp counts as a change.
        if (updated.equals(stack.get(SpentFuelRegistry.SPENT_FUEL.get()))) {
            return false;
        }
        stack.set(SpentFuelRegistry.SPENT_FUEL.get(), updated);
        return true;
    }

    /**
     * The grade an assembly actually presents at {@code gameTime}.
     *
     * <p>The stored grade is only refreshed when something touches the stack, but decay is a
     * function of age, so for a dated assembly the more advanced of the two is what it is.
     */
    public static CoolingGrade currentGrade(ItemStack stack, long gameTime) {
        SpentFuelData data = data(stack);
        if (data == null) {
            return CoolingGrade.WARM;
        }
        // An undated stack has no age yet, so its stored grade stands until refresh dates it.
        return data.dated() ? gradeAt(data, gameTime) : data.grade();
    }

    private static CoolingGrade gradeAt(SpentFuelData data, long gameTime) {
        return CoolingGrade.cooler(data.grade(), SpentFuelDecay.gradeAfter(scaledDays(data, gameTime)));
    }

    /**
     * Live decay heat of a stack of assemblies, in kW, scaled by stack size.
     *
     * <p>Derived from {@link #scaledDays} and the curve's heat fraction instead of the stored grade.
     */
    public static double decayHeat(ItemStack stack, long gameTime) {
        if (stack.isEmpty() || !isSpentFuel(stack)) {
            return 0.0;
        }
        SpentFuelData data = data(stack);
        // Without a date the heat is read at the point on the curve where its grade begins, giving
        // the grade's upper heat bound.
        double days = data == null ? SpentFuelDecay.daysUntil(CoolingGrade.WARM)
                : (data.dated() ? scaledDays(data, gameTime) : SpentFuelDecay.daysUntil(data.grade()));
        // Example: defaults, 0 days, 4 assemblies give 20 × 1.0 × 4 = 80 kW.
        return SpentFuelConfig.assemblyDecayHeat * SpentFuelDecay.heatFraction(days) * stack.getCount();
    }

    /** Dose multiplier for the grade, applied on top of the radioactivity data map entry. */
    public static double doseScale(CoolingGrade grade) {
        return switch (grade) {
            case HOT -> SpentFuelConfig.hotDoseScale;
            case WARM -> SpentFuelConfig.warmDoseScale;
            case COOLED -> SpentFuelConfig.cooledDoseScale;
            case AGED -> SpentFuelConfig.agedDoseScale;
        };
    }

    /**
     * Burn contribution for the common radiation pass, in the data map's heat units.
     *
     * <p>Only Hot fuel burns; every other grade gives none.
     */
    public static double burnHeat(CoolingGrade grade) {
        return grade == CoolingGrade.HOT ? SpentFuelConfig.hotBurnHeat : 0.0;
    }
}
