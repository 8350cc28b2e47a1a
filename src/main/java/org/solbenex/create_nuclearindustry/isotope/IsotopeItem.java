package org.solbenex.create_nuclearindustry.isotope;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.solbenex.create_nuclearindustry.isotope.physics.Isotope;
import org.solbenex.create_nuclearindustry.isotope.physics.IsotopeDecay;

/**
 * A radioisotope: its activity decays over game days on its own half-life,
 * and below the isotope's usable line it is reported as decayed.
 */
public class IsotopeItem extends Item {

    /** Langkey prefix: {@code .activity}, {@code .decayed}, {@code .half_life},
     *  {@code .hours}, {@code .days}. */
    static final String KEY = "item.create_nuclearindustry.isotope.";

    private final Isotope isotope;

    /** Bar colour once the activity is below the usable line. */
    private static final int DECAYED = 0xE34B3B;

    public IsotopeItem(Isotope isotope, Properties properties) {
        super(properties);
        this.isotope = isotope;
    }

    public Isotope isotope() {
        return isotope;
    }

    /**
     * Activity for display. While a tooltip time is available it follows that
     * clock; otherwise it reads the stored value.
     */
    static double shownActivity(ItemStack stack) {
        // A negative tooltip time means no live clock is available, so the stored value is used
        // instead.
        long live = Isotopes.tooltipTime();
        return live >= 0 ? Isotopes.activity(stack, live) : Isotopes.storedActivity(stack);
    }

    /** Hidden for stacks without isotope data and for stacks still at (nearly) full activity. */
    @Override
    public boolean isBarVisible(ItemStack stack) {
        // 0.995 hides the bar for rounding noise just below full, so a fresh stack shows no bar.
        return Isotopes.data(stack) != null && Isotopes.storedActivity(stack) < 0.995;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // Activity is clamped to 0..1 and scaled to a 13-pixel bar; for example 0.5 gives
        // round(6.5) = 7.
        return Math.round(13f * (float) Mth.clamp(Isotopes.storedActivity(stack), 0, 1));
    }

    @Override
    public int getBarColor(ItemStack stack) {
        // Red to green by activity, then a fixed colour below the usable line.
        float hue = (float) Mth.clamp(Isotopes.storedActivity(stack), 0, 1);
        // The hue is divided by 3, so activity 1.0 maps to hue 1/3 (green) and 0 to hue 0 (red).
        return hue < isotope.usableAbove() ? DECAYED : Mth.hsvToRgb(hue / 3f, 0.75f, 0.9f);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        // The tooltip can follow a live clock while the bar always uses the stored activity, so
        // the two may briefly differ.
        double activity = shownActivity(stack);
        boolean usable = IsotopeDecay.usable(activity, isotope.usableAbove());

        tooltip.add(Component.translatable(KEY + "activity", IsotopeDecay.percent(activity))
                .withStyle(usable ? ChatFormatting.GRAY : ChatFormatting.RED));
        // Half-life is divided by the time scale before display; for example 30 configured days at
        // scale 2 shows 15 days.
        tooltip.add(Component.translatable(KEY + "half_life",
                days(IsotopeConfig.halfLifeDays(isotope) / IsotopeConfig.timeScale))
                .withStyle(ChatFormatting.DARK_GRAY));
        if (!usable) {
            tooltip.add(Component.translatable(KEY + "decayed").withStyle(ChatFormatting.RED));
        }
    }

    /** Hours below one day, otherwise days. */
    static Component days(double days) {
        // Below one day, hours are shown with one decimal; for example 0.25 days gives "6.0".
        if (days < 1) {
            return Component.translatable(KEY + "hours",
                    String.format(java.util.Locale.ROOT, "%.1f", days * 24));
        }
        // From 1 to under 10 days one decimal is kept; from 10 up the value is rounded to a whole
        // number. Locale.ROOT keeps the decimal point fixed across client locales.
        return Component.translatable(KEY + "days",
                days < 10 ? String.format(java.util.Locale.ROOT, "%.1f", days)
                        : String.valueOf(Math.round(days)));
    }
}
