/*
 * Reads the controller's getters in a fixed order and turns each reading into one translated,
 * coloured line. Green marks a healthy reading, and yellow or red marks a reading over its
 * threshold. The maintenance component's own lines come after the fixed readings, and an outage
 * line is added last only while the reactor is in outage.
 */
package org.solbenex.create_nuclearindustry.isotope;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrConfig;

/**
 * The radiograph a reactor controller answers with: core damage, cladding, vessel, thermal stress,
 * fuel, control rods, maintenance lines and outage state.
 */
public final class ReactorRadiograph {
    private static final String KEY = "create_nuclearindustry.radiograph.reactor.";

    private ReactorRadiograph() {}

    /** The controller's current picture, one component per line. */
    public static List<Component> of(ReactorBlockEntity reactor) {
        List<Component> lines = new ArrayList<>();
        double coreDamage = reactor.getCoreDamage();
        // Above 0.01, which is 1 %, core damage shows red.
        lines.add(line("core_damage", coreDamage > 0.01 ? ChatFormatting.RED : ChatFormatting.GREEN, percent(coreDamage)));
        // Without a formed structure the rod count is 0, and that count is passed to the cladding
        // damage calculation.
        int rods = reactor.getStructure().map(s -> s.uraniumRodCount).orElse(0);
        double zirconium = reactor.getAccidents().cladding().damage(rods, PwrConfig.zirconiumPerRod);
        lines.add(line("cladding", zirconium > 0.01 ? ChatFormatting.YELLOW : ChatFormatting.GREEN,
                percent(zirconium) + "%"));
        boolean breached = reactor.getAccidents().vessel().breached();
        lines.add(line("vessel", breached ? ChatFormatting.RED : ChatFormatting.GREEN,
                Component.translatable(KEY + (breached ? "vessel_breached" : "vessel_sound"))));
        double thermal = reactor.getThermalStress();
        lines.add(line("stress", thermal > 0.0 ? ChatFormatting.YELLOW : ChatFormatting.GREEN,
                String.format(Locale.ROOT, "%.0f", thermal)));
        double fuelMax = reactor.getFuelCapacity();
        lines.add(line("fuel", ChatFormatting.GRAY,
                fuelMax <= 0 ? "0" : percent(reactor.getFuelRemaining() / fuelMax)));
        lines.add(line("rods", ChatFormatting.GRAY,
                reactor.getInsertedControlRodSegments(), reactor.getExpectedControlRodSegments()));
        lines.addAll(reactor.getMaintenance().lines());
        if (reactor.inOutage()) lines.add(Component.translatable(KEY + "outage").withStyle(ChatFormatting.AQUA));
        return lines;
    }

    private static Component line(String key, ChatFormatting style, Object... args) {
        return Component.translatable(KEY + key, args).withStyle(style);
    }

    private static String percent(double ratio) {
        // Negative ratios are clamped to 0 before scaling and rounding; for example 0.237 becomes
        // 23.7, shown as "24".
        return String.format(Locale.ROOT, "%.0f", Math.max(0.0, ratio) * 100.0);
    }
}
