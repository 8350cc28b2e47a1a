package org.solbenex.create_nuclearindustry.fusion.display;

import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.solbenex.create_nuclearindustry.controlroom.TokamakScales;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakPhase;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakReadings;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockText;

/**
 * Streams the tokamak's readings onto a display, built from the
 * {@link FusionReactorBlockEntity#readings()} snapshot: phase or trip cause, plasma
 * temperature and mode, fusion power and gain, density and ash, the field and magnet
 * temperature, vacuum, heating, fuel, helium inventories, instability and confinement,
 * and tritium breeding.
 */
public class TokamakDisplaySource extends DisplaySource {

    public static final String KEY = "create_nuclearindustry.display_source.tokamak.";

    @Override
    public List<MutableComponent> provideText(DisplayLinkContext context, DisplayTargetStats stats) {
        // Without a reactor as source the display shows a single "none" line rather than failing.
        if (!(context.getSourceBlockEntity() instanceof FusionReactorBlockEntity tokamak))
            return List.of(Component.translatable(KEY + "none"));
        return lines(tokamak.readings(), tokamak.getValidationMessage());
    }

    /**
     * The streamed screen, a pure function of the readings: the unformed hint and validation
     * message when the structure is not formed, otherwise the phase, plasma, power, density,
     * magnet, vacuum, heating, fuel, helium, stability and breeding lines.
     */
    public static List<MutableComponent> lines(TokamakReadings readings, String validation) {
        // An unformed reactor shows only the hint and the validation message; no reading beyond
        // formed() is used.
        if (!readings.formed())
            return List.of(Component.translatable(KEY + "unformed"), MultiblockText.text(validation).copy());
        List<MutableComponent> out = new ArrayList<>();
        // TokamakScales.tripped decides whether the trip cause replaces the phase on the first
        // line.
        if (TokamakScales.tripped(readings.phase(), readings.tripCause()))
            out.add(Component.translatable(KEY + "tripped", Component.translatable(readings.tripCause().langKey())));
        else
            out.add(Component.translatable(KEY + "phase", Component.translatable(readings.phase().langKey())));
        // The mode is "cold" outside BURN; only in BURN does dtMode pick between "dt" and "dd".
        String mode = readings.phase() != TokamakPhase.BURN ? "cold" : readings.dtMode() ? "dt" : "dd";
        out.add(Component.translatable(KEY + "plasma", fmt("%.0f", readings.temperature()), Component.translatable(KEY + "mode." + mode)));
        float gain = TokamakScales.storedGain(readings.gain());
        // Once ignited, the line shows ignition instead of a gain figure.
        out.add(Component.translatable(KEY + "power", fmt("%.0f", readings.fusionPower()),
                TokamakScales.ignited(gain)
                        ? Component.translatable(KEY + "ignited")
                        : Component.literal(TokamakScales.formatGain(gain))));
        // Density and ash are fractions shown as percents, e.g. 0.85 shows as 85 and an ash of
        // 0.034 as 3.4.
        out.add(Component.translatable(KEY + "density", fmt("%.0f", readings.density() * 100.0), fmt("%.1f", readings.ashFraction() * 100.0)));
        out.add(Component.translatable(KEY + "magnets", fmt("%.0f", readings.field() * 100.0),
                // One decimal below 100 K, whole numbers above.
                fmt(readings.magnetTemperature() < 100.0 ? "%.1f" : "%.0f", readings.magnetTemperature())));
        // Vacuum as a formatted pressure.
        out.add(Component.translatable(KEY + "vacuum", TokamakScales.formatPressure(readings.vacuum())));
        out.add(readings.heatingEnabled()
                ? Component.translatable(KEY + "heating", fmt("%.1f", readings.heatingPower()), fmt("%.0f", readings.heatingLevel() * 100.0))
                : Component.translatable(KEY + "heating_off"));
        out.add(Component.translatable(KEY + "fuel", fmt("%.2f", readings.fuelRate()), readings.deuterium(), readings.tritium()));
        out.add(Component.translatable(KEY + "helium", readings.liquidHelium(), readings.warmHelium()));
        out.add(Component.translatable(KEY + "stability", fmt("%.0f", readings.instability()), fmt("%.0f", readings.confinement() * 100.0)));
        out.add(Component.translatable(KEY + "tbr", fmt("%.2f", readings.tritiumBreeding())));
        return out;
    }

    private static String fmt(String format, double value) {
        // Locale.ROOT keeps number formatting the same on every client locale.
        return String.format(java.util.Locale.ROOT, format, value);
    }

    @Override
    public int getPassiveRefreshTicks() {
        // Refreshes every 20 ticks.
        return 20;
    }
}
