package org.solbenex.create_nuclearindustry.wastetransport;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * The goggle lines for the two waste containers.
 */
public final class WasteTransportText {

    public static final String PREFIX = "create_nuclearindustry.waste_transport.";

    private WasteTransportText() {}

    /**
     * @param breaches      how much of the seal has given way, 0 (intact) to 1 (gone)
     * @param activity      units of radioactivity of the cargo
     * @param transmitted   how much of it is getting out right now, units/s
     */
    public static void addStatus(List<Component> tooltip, float breaches, double activity, double transmitted) {
        // Any breach above zero switches to the breached wording; 0.004 still shows as 0 %,
        // because Math.round(0.4) is 0.
        if (breaches > 0) {
            tooltip.add(line(
                    Component.translatable(PREFIX + "goggles.breached", Math.round(breaches * 100)),
                    ChatFormatting.RED));
            tooltip.add(line(
                    Component.translatable(PREFIX + "goggles.repair_hint"),
                    ChatFormatting.GRAY));
        } else {
            tooltip.add(line(
                    Component.translatable(PREFIX + "goggles.sealed"),
                    ChatFormatting.GREEN));
        }
        tooltip.add(line(
                Component.translatable(PREFIX + "goggles.activity", rate(activity)),
                ChatFormatting.GRAY));
        // Emission is gold while breached and dark green while sealed.
        tooltip.add(line(
                Component.translatable(PREFIX + "goggles.emission", rate(transmitted)),
                breaches > 0 ? ChatFormatting.GOLD : ChatFormatting.DARK_GREEN));
    }

    private static Component line(Component text, ChatFormatting color) {
        // Five leading spaces indent the line under the goggle header, and the colour covers the
        // whole line.
        return Component.literal("     ").append(text).withStyle(color);
    }

    /** Formats a rate with more decimals the smaller it is; zero or less prints as "0". */
    public static String rate(double value) {
        // Returns "0" for zero or less, so a negative rate never shows a minus sign.
        if (value <= 0) return "0";
        // Bands: 150.4 prints as "150", 12.34 prints as "12.3", 0.01234 prints as "0.012".
        // Locale.ROOT keeps the decimal point a dot everywhere.
        if (value >= 100) return String.format(Locale.ROOT, "%.0f", value);
        if (value >= 1) return String.format(Locale.ROOT, "%.1f", value);
        return String.format(Locale.ROOT, "%.3f", value);
    }
}
