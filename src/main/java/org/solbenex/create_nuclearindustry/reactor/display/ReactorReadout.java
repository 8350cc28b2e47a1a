package org.solbenex.create_nuclearindustry.reactor.display;

import java.util.Locale;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.solbenex.create_nuclearindustry.controlroom.ControlRoomDevice;
import org.solbenex.create_nuclearindustry.controlroom.LinkedTarget;
import org.solbenex.create_nuclearindustry.controlroom.MonitorReading;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorRedstonePortBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorTemperatureSensorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.physics.kinetics.ReactivityModel;
import org.solbenex.create_nuclearindustry.reactor.pwr.PlantReadings;

/**
 * The reactor readouts ({@code <id, number-or-text, reading>}), declared once.
 *
 * <p>A Display-Link source resolves the device handed to it ({@code context.getSourceBlockEntity()})
 * to the reactor behind it (via {@link #reactorOf}) and lets the readout compute the line.
 */
public enum ReactorReadout {
    /**
     * Rounded to the nearest whole degree with Math.round, so 349.5 reads "350°C" rather than
     * being truncated.
     */
    TEMPERATURE("reactor_temperature", true, r -> Component.literal(Math.round(r.getCoreTemperature()) + "°C")),
    POWER("reactor_power", true, r -> Component.literal(Math.round(r.getPowerOutput()) + " MW")),
    /**
     * The percent helper guards a zero or negative capacity, so an empty core reads "0%" instead
     * of NaN or Infinity.
     */
    FUEL("reactor_fuel", true, r -> Component.literal(percent(r.getFuelRemaining(), r.getFuelCapacity()) + "%")),
    /**
     * The insertion ratio is scaled by 100 before rounding, so a ratio of 0.456 reads "46%".
     */
    CONTROL_RODS("reactor_control_rods", true, r -> Component.literal(Math.round(r.getControlRodInsertionRatio() * 100F) + "%")),
    COOLANT("reactor_coolant", true, r -> Component.literal(r.getCoolantAmount() + " mB")),
    STEAM("reactor_steam", true, r -> Component.literal(r.getSteamAmount() + " mB")),
    /**
     * The xenon penalty is a fraction; 0.125 reads "13%" after scaling and rounding.
     */
    XENON("reactor_xenon", true, r -> Component.literal(Math.round(r.getXenonPenalty() * 100D) + "%")),
    DECAY_HEAT("reactor_decay_heat", true, r -> Component.literal(Math.round(r.getDecayHeatPower()) + " MW")),
    /**
     * Locale.ROOT keeps the decimal point a dot on every client locale, so 1.0034 always reads
     * "x1.00".
     */
    REACTIVITY("reactor_reactivity", true, r -> Component.literal(String.format(Locale.ROOT, "x%.2f", r.getReactivity()))),
    // Plant signals: PWR-specific, "-" for a non-PWR core.
    PRESSURE("reactor_pressure", true, r -> plant(r, p -> Math.round(p.pressure()) + " bar")),
    HOT_LEG("reactor_hot_leg", true, r -> plant(r, p -> Math.round(p.hotLeg()) + "°C")),
    COLD_LEG("reactor_cold_leg", true, r -> plant(r, p -> Math.round(p.coldLeg()) + "°C")),
    SUBCOOLING("reactor_subcooling", true, r -> plant(r, p -> Math.round(p.subcooling()) + "°C")),
    PRESSURIZER_LEVEL("reactor_pressurizer_level", true, r -> plant(r, p -> Math.round(p.pressurizerLevel() * 100F) + "%")),
    // Containment readouts: "-" until the containment has been sampled.
    CONTAINMENT_PRESSURE("reactor_containment_pressure", true,
            r -> plantContainment(r, p -> String.format(Locale.ROOT, "%.2f bar", p.containmentPressure()))),
    /**
     * The %% escape emits a literal percent sign; a hydrogen fraction of 0.042 reads "4.2%".
     */
    HYDROGEN("reactor_hydrogen", true,
            r -> plantContainment(r, p -> String.format(Locale.ROOT, "%.1f%%", p.hydrogen() * 100F))),
    // "power_level": current output as a share of the core's RATED power; 0 when no rated power is known.
    POWER_LEVEL("reactor_power_level", true, r -> Component.literal(
            Math.round(r.getRatedPower() <= 0D ? 0D : r.getPowerOutput() / r.getRatedPower() * 100.0) + "%")),
    // "net_reactivity": signed, rounded to whole pcm.
    NET_REACTIVITY("reactor_net_reactivity", true,
            r -> Component.literal(String.format(Locale.ROOT, "%+d pcm", Math.round(r.getNetReactivity())))),
    /**
     * Distinct from TEMPERATURE, which reads the core temperature rather than the coolant.
     */
    COOLANT_TEMPERATURE("reactor_coolant_temperature", true,
            r -> Component.literal(Math.round(r.getCoolantTemperature()) + "°C")),
    /**
     * Core damage is a fraction scaled to percent, so 0.5 reads "50%".
     */
    CORE_DAMAGE("reactor_core_damage", true,
            r -> Component.literal(Math.round(r.getCoreDamage() * 100D) + "%")),
    // Reactivity breakdown by term (fuel, rods, temperature, voids, xenon, boron), each rounded and signed.
    REACTIVITY_PARTS("reactor_reactivity_parts", false, r -> {
        // Each term is rounded on its own, so the shown parts need not add up exactly to the net
        // reactivity.
        ReactivityModel.Parts p = r.getReactivityParts();
        return Component.literal(String.format(Locale.ROOT,
                "F%+d R%+d T%+d V%+d Xe%+d B%+d",
                Math.round(p.fuel()), Math.round(p.rods()), Math.round(p.temperature()),
                Math.round(p.voids()), Math.round(p.xenon()), Math.round(p.boron())));
    }),
    /**
     * STATUS is the one readout that read lets through on an unformed reactor, so status handles
     * the unformed case itself.
     */
    STATUS("reactor_status", false, r -> status(r)),
    /**
     * A translatable key, so this readout is text rather than numeric.
     */
    SHUTDOWN_STATE("reactor_shutdown_state", false, r -> ReactorText.shutdown(r.getShutdownState())),
    /**
     * The argument true is passed to getColdShutdownMargin unchanged; the sign is always shown, so
     * a negative margin is visible at a glance.
     */
    COLD_MARGIN("reactor_cold_margin", true,
            r -> Component.literal(String.format(Locale.ROOT, "%+d pcm", Math.round(r.getColdShutdownMargin(true))))),
    /**
     * Boron concentration is rounded to whole parts per million.
     */
    BORON("reactor_boron", true, r -> Component.literal(Math.round(r.getBoronPpm()) + " ppm")),
    /**
     * Core coverage is a fraction; 1.0 reads "100%".
     */
    CORE_LEVEL("reactor_core_level", true, r -> Component.literal(Math.round(r.getCoreCoverage() * 100D) + "%")),
    // Heat currently removed against the decay heat.
    HEAT_REMOVAL("reactor_heat_removal", false, r -> Component.literal(
            Math.round(r.getHeatRemovedMw()) + " / " + Math.round(r.getDecayHeatPower()) + " MW")),
    // The effective rod count against the fuel rod count.
    RODS_INSERTED("reactor_rods_inserted", false, r -> Component.literal(
            (long) Math.floor(r.getEffectiveRods() + 1e-6) + " / " + r.getFuelRodCount())),
    // The building's hydrogen fraction as read by the control-room monitor.
    BUILDING_HYDROGEN("reactor_building_hydrogen", true,
            b -> Component.literal(String.format(Locale.ROOT, "%.1f%%",
                    MonitorReading.buildingHydrogen(b) * 100D)));

    /** The readout's identifier. */
    private final String id;
    /** {@code true} for the numeric variants, {@code false} for the text ones. */
    private final boolean numeric;
    /**
     * Maps a reactor to its line text; it is only invoked through read, which applies the formed
     * check first.
     */
    private final Function<ReactorBlockEntity, MutableComponent> reading;

    /**
     * The numeric flag picks the Display-Link source kind in ReactorReadoutDisplaySource.of.
     */
    ReactorReadout(String id, boolean numeric, Function<ReactorBlockEntity, MutableComponent> reading) {
        this.id = id;
        this.numeric = numeric;
        this.reading = reading;
    }

    /**
     * Identifier used to name the readout; it carries no translation prefix.
     */
    public String id() {
        return id;
    }

    /**
     * true selects a numeric Display-Link source, false a text one.
     */
    public boolean numeric() {
        return numeric;
    }

    /** The line text for {@code reactor}, or "-" while the assembly is not formed (status always reads). */
    public MutableComponent read(ReactorBlockEntity reactor) {
        // Unformed reactors show "-" for every readout except STATUS, which reports the unformed
        // state in words.
        return this != STATUS && !reactor.isFormed() ? Component.literal("-") : reading.apply(reactor);
    }

    /**
     * The reactor behind a Display-Link source device, or empty when the device isn't one of ours: the
     * reactor controller itself, a {@link ReactorTemperatureSensorBlockEntity} (its linked reactor),
     * a {@link ReactorRedstonePortBlockEntity} (its linked reactor), or a {@code ControlRoomDevice}
     * resolved through its target.
     */
    public static Optional<ReactorBlockEntity> reactorOf(BlockEntity source) {
        // Checked first: the controller is itself the reactor.
        if (source instanceof ReactorBlockEntity reactor) {
            return Optional.of(reactor);
        }
        if (source instanceof ReactorTemperatureSensorBlockEntity sensor) {
            return sensor.getLinkedReactor();
        }
        if (source instanceof ReactorRedstonePortBlockEntity port) {
            return port.getLinkedReactor();
        }
        // Any other control-room device resolves through its configured target; an unlinked target
        // can still yield empty.
        if (source instanceof ControlRoomDevice device) {
            return LinkedTarget.reactorOf(source, device.getTarget());
        }
        return Optional.empty();
    }

    /** A plant-signal line: the PWR reading, or "-" off a non-PWR core. */
    private static MutableComponent plant(ReactorBlockEntity reactor,
            Function<PlantReadings, String> format) {
        PlantReadings readings = reactor.plantReadings();
        // The whole PWR block is gated on pwr(), so the plant formatters never see readings from a
        // non-PWR core.
        return Component.literal(readings.pwr() ? format.apply(readings) : "-");
    }

    /**
     * A containment line, "-" when the containment has not been sampled. A containment pressure is
     * &gt; 0 once sampled, so the containment pressure doubles as the sampled flag.
     */
    private static MutableComponent plantContainment(ReactorBlockEntity reactor,
            Function<PlantReadings, String> format) {
        PlantReadings readings = reactor.plantReadings();
        // A containment pressure of exactly 0 is taken as "never sampled", so a real zero reading
        // would also show "-".
        return Component.literal(readings.containmentPressure() > 0F ? format.apply(readings) : "-");
    }

    /** whole-number percentage of {@code amount / capacity}; 0 for an empty or absent capacity. */
    private static long percent(double amount, double capacity) {
        // A capacity of 0 or below yields 0 rather than dividing; for example, 250 of 1000 gives
        // 25.
        return capacity <= 0D ? 0L : Math.round(amount / capacity * 100.0);
    }

    /** The reactor's localized status: unformed, auto scram, scram, or its reactor state. */
    private static MutableComponent status(ReactorBlockEntity reactor) {
        // Checked first, because read lets STATUS through even when the reactor is unformed.
        if (!reactor.isFormed()) {
            return ReactorText.display("unformed");
        }
        // An automatic trip takes priority over a manual scram request, so both together read
        // "auto_scram".
        if (reactor.getAutoScram().isTripped()) {
            return ReactorText.display("auto_scram");
        }
        return reactor.isScramRequested() ? ReactorText.display("scram") : ReactorText.state(reactor.getReactorState());
    }
}
