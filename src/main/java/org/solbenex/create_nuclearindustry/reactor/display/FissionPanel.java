/*
 * Builds the fission reactor's display card from the reactor's display snapshot and its plant
 * readings. `card` returns early with a short card for an unformed structure. For a formed one it
 * sets a header accent and a single status line, then adds either the detailed sections or the
 * summary with its shutdown, primary-loop and alert blocks. `danger` and `decayHeatUnremoved` are
 * shared by more than one section, so the accent, the status line and the alerts judge the same
 * conditions the same way. Every colour is a fixed int picked by a threshold test or a small
 * helper.
 */
package org.solbenex.create_nuclearindustry.reactor.display;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

import org.solbenex.create_nuclearindustry.multiblock.MultiblockText;
import org.solbenex.create_nuclearindustry.panel.PanelCard;
import org.solbenex.create_nuclearindustry.panel.PanelText;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.physics.FissionConfig;
import org.solbenex.create_nuclearindustry.reactor.physics.ReactorPhysicsSimulator;
import org.solbenex.create_nuclearindustry.reactor.physics.kinetics.ReactivityModel;
import org.solbenex.create_nuclearindustry.reactor.physics.kinetics.ShutdownState;
import org.solbenex.create_nuclearindustry.reactor.pwr.PlantReadings;
import org.solbenex.create_nuclearindustry.reactor.pwr.PrimaryLoop;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrConfig;
import org.solbenex.create_nuclearindustry.reactor.pwr.accident.ReactorAccidents;

/**
 * The fission reactor's display {@link PanelCard} (display-only, never simulation): a compact
 * summary plus a more detailed view.
 *
 * <p>The two levels are alternate views of the same card: {@link #summary} is shown normally and
 * {@link #details} replaces it while the detailed view is requested (the footer hints at sneaking
 * and releasing).
 */
public final class FissionPanel {
    /**
     * Private constructor: the class only holds static builders and is never instantiated.
     */
    private FissionPanel() {}

    /** Translation key prefix of the fission card. */
    private static final String F = "fission.";

    /**
     * The two-level reactor card, built anew on every call.
     */
    public static PanelCard card(ReactorBlockEntity reactor, boolean detailed) {
        // The snapshot is fetched once and passed down, so every section of one card reads from
        // the same snapshot object.
        ReactorBlockEntity.ReactorDisplaySnapshot reading = reactor.getDisplaySnapshot();
        PlantReadings plant = reactor.plantReadings();
        // An empty dimensions string falls back to the plain kicker key; otherwise the size is
        // passed as the translation argument.
        Component kicker = reading.dimensions().isEmpty()
            ? PanelText.label(F + "kicker")
            : PanelText.label(F + "kicker_size", reading.dimensions());

        // An unformed structure gets only a title, a flagged status, the validation message as an
        // alert and a structure hint, and returns before any footer is set. The plant readings are
        // not used on this path.
        if (!reading.formed()) {
            PanelCard card = new PanelCard(kicker, PanelText.label(F + "title"), null, -42422)
                .status(PanelText.label("status.not_formed"), -42422, true);
            card.add(new PanelCard.Alert(MultiblockText.text(reading.validationMessage()), -42422));
            card.add(new PanelCard.Note(PanelText.label(F + "hint.structure")));
            return card;
        }

        // The title is the reactor state, the tag comes from `plant.pwr()` (PWR or BWR key), and
        // the accent comes from `accent`.
        PanelCard card = new PanelCard(kicker, ReactorText.state(reading.state()),
            PanelText.label(plant.pwr() ? F + "tag.pwr" : F + "tag.bwr"), accent(reactor, reading));

        // The status line is added before the branch, so it appears in both the summary and the
        // detailed view.
        status(card, reactor, reading);
        // The detailed view replaces the summary rather than extending it. Each view's footer
        // names the action that switches to the other.
        if (detailed) {
            details(card, reactor, reading);
            card.footer(PanelText.label("hint.release"));
        } else {
            summary(card, reactor, reading, plant);
            card.footer(PanelText.label("hint.sneak"));
        }
        return card;
    }

    /**
     * Any `danger` condition overrides the state colour. Otherwise RUNNING and IDLE have their own
     * values and every other state takes the default. For example, WARNING with no damage gives
     * -19641, the same value the WARNING status line uses.
     */
    private static int accent(ReactorBlockEntity reactor, ReactorBlockEntity.ReactorDisplaySnapshot reading) {
        if (danger(reactor, reading)) {
            return -42422;
        }
        return switch (reading.state()) {
            case RUNNING -> -12130049;
            case IDLE -> -8415069;
            default -> -19641;
        };
    }

    /**
     * True if any one of five conditions holds: core damage above zero, an active thermal
     * excursion, a breached vessel, or the CRITICAL or MELTING state. Both `accent` and `status`
     * call this, so the header and the status line agree.
     */
    private static boolean danger(ReactorBlockEntity reactor, ReactorBlockEntity.ReactorDisplaySnapshot reading) {
        return reading.coreDamage() > 0.0
            || reading.thermalExcursionActive()
            || reactor.getAccidents().vessel().breached()
            || reading.state() == ReactorPhysicsSimulator.ReactorState.CRITICAL
            || reading.state() == ReactorPhysicsSimulator.ReactorState.MELTING;
    }

    // ---- Status line -------------------------------------------------------------------------

    private static void status(PanelCard card, ReactorBlockEntity reactor, ReactorBlockEntity.ReactorDisplaySnapshot reading) {
        // The checks run in priority order and each match returns, so exactly one status is set. A
        // tripped auto-scram while MELTING shows the scram status, not danger. Only the scram,
        // danger and warning statuses pass `true` as the third argument.
        if (reactor.getAutoScram().isTripped() || reading.manualScram()) {
            card.status(PanelText.label(F + "status.scram"), -42422, true);
            return;
        }
        if (danger(reactor, reading)) {
            card.status(PanelText.label(F + "status.danger"), -42422, true);
            return;
        }
        if (reading.state() == ReactorPhysicsSimulator.ReactorState.WARNING) {
            card.status(PanelText.label(F + "status.warning"), -19641, true);
            return;
        }
        if (reading.state() == ReactorPhysicsSimulator.ReactorState.RUNNING) {
            card.status(PanelText.label(F + "status.nominal"), -9633894, false);
            return;
        }
        card.status(PanelText.label(F + "status.standby"), -8415069, false);
    }

    // ---- Summary ----------------------------------------------------------------------------

    private static void summary(PanelCard card,
                                ReactorBlockEntity reactor,
                                ReactorBlockEntity.ReactorDisplaySnapshot reading,
                                PlantReadings plant) {
        // Core temperature is rounded to whole degrees for the big value. Its colour comes from
        // the configured thresholds in `temperatureColor`.
        double temperature = reading.coreTemperature();
        card.add(new PanelCard.BigValue(
            Component.literal(Long.toString(Math.round(temperature))),
            "°C",
            temperatureColor(temperature)));

        // The power fraction can exceed 1. The bar fill is capped at 1, but the label shows the
        // true percentage. For example, 1.08 fills the bar fully, is labelled 108 and, being above
        // 1.05, takes -19641.
        double output = reading.powerFraction();
        card.add(new PanelCard.Bar(
            PanelText.label(F + "power"),
            (float) Math.min(1.0, output),
            PanelText.label(F + "power_value", Math.round(output * 100.0), Math.round(reading.powerOutput())),
            output > 1.05 ? -19641 : -12130049));

        // Target and position in one bar: the gap between them is the drive still running.
        float target = reactor.getRodTarget();
        // A negative rod target means no target is set, and the label is then just the insertion
        // percentage. With rods at 0.4 and a target of 0.75, the label gets 40 and 75.
        float rods = reading.controlRodInsertionRatio();
        card.add(new PanelCard.Bar(
            PanelText.label(F + "rods"),
            rods,
            target >= 0.0f
                ? PanelText.label(F + "rods_to", Math.round(rods * 100.0f), Math.round(target * 100.0f))
                : PanelText.percent(rods),
            -12130049));

        // A zero capacity yields a fraction of 0 instead of dividing by zero. For example, 3.0
        // left of 40.0 gives 0.075, which is below 0.10 and so takes -19641.
        double fuel = reading.fuelCapacity() > 0.0 ? reading.fuelRemaining() / reading.fuelCapacity() : 0.0;
        card.add(new PanelCard.Bar(
            PanelText.label(F + "fuel"),
            (float) fuel,
            PanelText.of(
                PanelText.number(reading.fuelRemaining(), 1),
                PanelText.number(reading.fuelCapacity(), 1)),
            fuel < 0.10 ? -19641 : -12130049));

        // Stress is a percentage, so it is divided by 100 for the fill. A stress of 70 fills 0.7
        // and passes the 65 threshold in `stressColor`.
        double stress = reading.thermalStress();
        card.add(new PanelCard.Bar(
            PanelText.label(F + "stress"),
            (float) (stress / 100.0),
            PanelText.unit("percent", Math.round(stress)),
            stressColor(stress)));

        // Reactivity and coolant temperature as a grid, plus xenon and decay heat when present.
        List<PanelCard.Field> fields = new ArrayList<>();
        // Net reactivity is shown with an explicit sign in pcm; the same value reappears as the
        // net term in the detailed view.
        fields.add(new PanelCard.Field(
            PanelText.label(F + "reactivity_short"),
            PanelText.unit("pcm", PanelText.signed(reading.netReactivity())),
            -1510152));
        fields.add(new PanelCard.Field(
            PanelText.label(F + "coolant_temperature"),
            PanelText.unit("celsius", Long.valueOf(Math.round(reading.coolantTemperature()))),
            -1510152));
        // The 0.005 floor means the field never shows 0%: 0.005 × 100 rounds to 1. The field is
        // listed only while the penalty reaches that floor.
        if (reading.xenonPenalty() >= 0.005) {
            // Xenon poisoning: highlighted as a warning once it reaches 15%.
            fields.add(new PanelCard.Field(
                PanelText.label(F + "xenon"),
                PanelText.unit("percent", Long.valueOf(Math.round(reading.xenonPenalty() * 100.0))),
                reading.xenonPenalty() >= 0.15 ? -19641 : -1510152));
        }
        // The 0.5 MW floor matches the one in `decayHeatUnremoved` and guarantees the rounded
        // value shown is at least 1.
        if (reading.decayHeatPower() >= 0.5) {
            // Decay heat the cooling still has to carry after a trip.
            fields.add(new PanelCard.Field(
                PanelText.label(F + "decay_heat"),
                PanelText.unit("mw", Long.valueOf(Math.round(reading.decayHeatPower()))),
                -1510152));
        }
        card.add(new PanelCard.Grid(fields));

        // Tanks: low coolant is dangerous, nearly full steam is a warning.
        card.add(new PanelCard.Section(PanelText.label(F + "tanks")));
        // The capacity is floored at 1 only for the two fill divisions; the labels still show the
        // raw capacity. With a capacity of 10000, 1500 coolant is below 2000 and takes -42422, and
        // steam above 9000 takes -19641.
        int tankCapacity = Math.max(1, reading.tankCapacity());
        card.add(new PanelCard.Bar(
            PanelText.label(F + "coolant"),
            (float) reading.coolantAmount() / tankCapacity,
            PanelText.of(reading.coolantAmount(), reading.tankCapacity()),
            reading.coolantAmount() < tankCapacity * 0.2F ? -42422 : -12130049));
        card.add(new PanelCard.Bar(
            PanelText.label(F + "steam"),
            (float) reading.steamAmount() / tankCapacity,
            PanelText.of(reading.steamAmount(), reading.tankCapacity()),
            reading.steamAmount() > tankCapacity * 0.9F ? -19641 : -12130049));

        // These three blocks appear only in the summary, after the tanks, in this order: shutdown,
        // primary loop, then alerts.
        shutdown(card, reading);
        primaryLoop(card, reactor, plant);
        alerts(card, reactor, reading);
    }

    // ---- Shutdown state -----------------------------------------------------------------------

    /**
     * The shutdown-safety readout: the state, the cold-shutdown margin against its criterion, what
     * holds it there, and the decay-heat balance. Skipped while operating with no boron.
     */
    private static void shutdown(PanelCard card, ReactorBlockEntity.ReactorDisplaySnapshot reading) {
        // The section is skipped only when the state is OPERATING and boron is below 0.5 ppm. Any
        // other shutdown state, or any boron at all, shows it.
        ShutdownState state = reading.shutdownState();
        if (state == ShutdownState.OPERATING
            && reading.boronPpm() < 0.5) {
            return; // operating with no boron: nothing to add
        }
        card.add(new PanelCard.Section(PanelText.label(F + "shutdown")));

        double margin = reading.coldShutdownMargin();
        double required = FissionConfig.requiredShutdownMargin;
        // The small epsilon keeps floating error from losing a whole rod when flooring: 3.9999999
        // counts as 4, not 3.
        long effective = (long) Math.floor(reading.effectiveRods() + 1.0e-6);
        int rodsInCore = reading.uraniumRodCount();
        double decayHeat = reading.decayHeatPower();
        double removed = reading.heatRemovedMw();

        card.add(new PanelCard.Field(
            PanelText.label(F + "shutdown.state"), ReactorText.shutdown(state), shutdownColor(state)));
        // The margin is coloured against the configured requirement. Below the requirement gives
        // -42422, below twice it gives -19641, and otherwise -9633894. With a requirement of 1000
        // pcm, a margin of 1500 takes -19641.
        card.add(new PanelCard.Field(
            PanelText.label(F + "shutdown.margin"),
            PanelText.unit("pcm", PanelText.signed(margin)),
            margin < required ? -42422 : margin < 2.0 * required ? -19641 : -9633894));
        // The rods field reads effective rods of rods in core. It takes the -9633894 value only
        // once the effective count reaches the fuel rod count.
        card.add(new PanelCard.Grid(List.of(
            new PanelCard.Field(PanelText.label(F + "shutdown.boron"),
                PanelText.unit("ppm", Long.valueOf(Math.round(reading.boronPpm()))), -1510152),
            new PanelCard.Field(PanelText.label(F + "shutdown.rods"),
                PanelText.of(effective, rodsInCore), effective >= rodsInCore ? -9633894 : -19641))));
        // The label carries heat removed first and decay heat second, both rounded. The field is
        // flagged with the same test the alert block uses.
        card.add(new PanelCard.Field(
            PanelText.label(F + "shutdown.heat"),
            PanelText.label(F + "shutdown.heat_value", Math.round(removed), Math.round(decayHeat)),
            decayHeatUnremoved(reading) ? -42422 : -1510152));
    }

    /** Shut down and removing less heat than the core makes: it heats up while stopped. */
    private static boolean decayHeatUnremoved(ReactorBlockEntity.ReactorDisplaySnapshot reading) {
        // All three conditions must hold: not OPERATING, at least 0.5 MW of decay heat, and
        // removal below 90% of it. With 10 MW decay heat and 8 MW removed, 8 < 9, so this returns
        // true.
        return reading.shutdownState() != ShutdownState.OPERATING
            && reading.decayHeatPower() >= 0.5
            && reading.heatRemovedMw() < 0.9 * reading.decayHeatPower();
    }

    private static int shutdownColor(ShutdownState state) {
        // This switch expression has no default, so a new `ShutdownState` constant will not
        // compile until it is given a colour here.
        return switch (state) {
            case COLD_SHUTDOWN -> -9633894;
            case HOT_SHUTDOWN -> -12130049;
            case SUBCRITICAL -> -19641;
            case OPERATING -> -1510152;
        };
    }

    private static void primaryLoop(PanelCard card, ReactorBlockEntity reactor, PlantReadings plant) {
        // For a non-PWR plant, no primary-loop section is added. The only possible output is the
        // missing-pressurizer alert, and only when the reactor holds primary coolant.
        if (!plant.pwr()) {
            // Not a PWR: a reactor holding primary coolant without a pressurizer is flagged.
            if (reactor.holdsPrimaryCoolant() && !reactor.hasPressurizer()) {
                card.add(new PanelCard.Alert(PanelText.label(F + "no_pressurizer"), -42422));
            }
            return;
        }
        PrimaryLoop loop = reactor.getPrimaryLoop();
        card.add(new PanelCard.Section(PanelText.label(F + "primary")));
        // Pressure at or above the relief-open pressure takes -42422. Otherwise, subcooling below
        // 5 takes -19641, the same test that colours the subcooling field.
        int pressureColor = plant.pressure() >= PwrConfig.reliefOpenPressure
            ? -42422
            : plant.subcooling() < 5.0f ? -19641 : -1510152;
        card.add(new PanelCard.Grid(List.of(
            new PanelCard.Field(PanelText.label(F + "pressure"),
                PanelText.unit("bar", Integer.valueOf(Math.round(plant.pressure()))), pressureColor),
            new PanelCard.Field(PanelText.label(F + "subcooling"),
                PanelText.unit("celsius", Integer.valueOf(Math.round(plant.subcooling()))),
                plant.subcooling() < 5.0f ? -19641 : -1510152),
            new PanelCard.Field(PanelText.label(F + "hot_leg"),
                PanelText.unit("celsius", Integer.valueOf(Math.round(plant.hotLeg()))), -1510152),
            new PanelCard.Field(PanelText.label(F + "cold_leg"),
                PanelText.unit("celsius", Integer.valueOf(Math.round(plant.coldLeg()))), -1510152),
            new PanelCard.Field(PanelText.label(F + "flow"),
                PanelText.unit("mbt", Integer.valueOf(Math.round(plant.flow()))),
                plant.flow() <= 0.0f ? -42422 : -1510152),
            new PanelCard.Field(PanelText.label(F + "heaters"),
                PanelText.label(loop.heatersRunning() ? "on" : "off"),
                loop.heatersRunning() ? -19641 : -8415069))));
        // The pressurizer and vessel levels are used directly as bar fills. Any vessel level below
        // 1.0, meaning not full, takes -42422.
        card.add(new PanelCard.Bar(PanelText.label(F + "pressurizer"),
            plant.pressurizerLevel(), PanelText.percent(plant.pressurizerLevel()), -12130049));
        card.add(new PanelCard.Bar(PanelText.label(F + "vessel"),
            plant.vesselLevel(), PanelText.percent(plant.vesselLevel()),
            plant.vesselLevel() < 1.0f ? -42422 : -12130049));
        // A stuck relief valve is reported instead of an open one, so at most one relief alert
        // appears.
        if (loop.reliefStuck()) {
            card.add(new PanelCard.Alert(PanelText.label(F + "relief_stuck"), -42422));
        } else if (loop.reliefOpen()) {
            card.add(new PanelCard.Alert(PanelText.label(F + "relief_open"), -42422));
        }
    }

    private static void alerts(PanelCard card, ReactorBlockEntity reactor, ReactorBlockEntity.ReactorDisplaySnapshot reading) {
        ReactorAccidents accidents = reactor.getAccidents();
        // The containment field appears only while containment pressure is positive. Hydrogen is
        // shown as a percentage, and -19641 is used from a 0.04 fraction (4%).
        if (accidents.containmentPressure() > 0.0f) {
            card.add(new PanelCard.Field(PanelText.label(F + "containment"),
                PanelText.label(F + "containment_value",
                    PanelText.number(accidents.containmentPressure(), 2),
                    PanelText.number(accidents.containmentHydrogen() * 100.0f, 1)),
                accidents.containmentHydrogen() >= 0.04f ? -19641 : -1510152));
        }
        // Building hydrogen alerts start at a 0.001 fraction, shown as 0.1%, and take the stronger
        // -42422 value from 0.04.
        double building = accidents.buildingHydrogen();
        if (building >= 0.001) {
            card.add(new PanelCard.Alert(
                PanelText.label(F + "building_hydrogen", PanelText.number(building * 100.0, 1)),
                building >= 0.04 ? -42422 : -19641));
        }
        // Cladding damage is computed from the fuel rod count and the configured zirconium per
        // rod. The 0.005 floor means the alert never shows 0%.
        double cladding = accidents.cladding().damage(reading.uraniumRodCount(), PwrConfig.zirconiumPerRod);
        if (cladding >= 0.005) {
            card.add(new PanelCard.Alert(PanelText.label(F + "cladding", Math.round(cladding * 100.0)),
                -42422));
        }
        if (accidents.vessel().breached()) {
            card.add(new PanelCard.Alert(PanelText.label(F + "breached"), -42422));
        }
        // Any positive core damage triggers the alert. `max(1L, …)` keeps tiny damage from showing
        // 0%: 0.003 rounds to 0 but is shown as 1.
        if (reading.coreDamage() > 0.0) {
            card.add(new PanelCard.Alert(
                PanelText.label(F + "core_damage", Math.max(1L, Math.round(reading.coreDamage() * 100.0))),
                -42422));
        }
        if (reading.thermalExcursionActive()) {
            card.add(new PanelCard.Alert(PanelText.label(F + "excursion"), -42422));
        }
        // Coverage just below 1, under 0.999, raises the alert, but only while fuel remains.
        if (reading.fuelRemaining() > 0.0 && reading.coreCoverage() < 0.999) {
            // Fuel in the core but not fully covered by water.
            card.add(new PanelCard.Alert(
                PanelText.label(F + "core_uncovered", Math.round(reading.coreCoverage() * 100.0)),
                -42422));
        }
        if (decayHeatUnremoved(reading)) {
            card.add(new PanelCard.Alert(PanelText.label(F + "decay_unremoved"), -42422));
        }
        // The contaminated variant needs a positive configured threshold. A zero or negative
        // threshold always yields the plain note, whatever the damage.
        if (reading.bleeding()) {
            boolean contaminated = FissionConfig.contaminatedDamage > 0.0
                && reading.coreDamage() >= FissionConfig.contaminatedDamage;
            card.add(contaminated
                ? new PanelCard.Alert(PanelText.label(F + "bleeding_contaminated"), -19641)
                : new PanelCard.Note(PanelText.label(F + "bleeding")));
        }
        // The auto-scram alert, which carries its threshold, takes precedence over the manual one,
        // matching the scram test in `status`.
        if (reactor.getAutoScram().isTripped()) {
            card.add(new PanelCard.Alert(PanelText.label(F + "auto_scram", reactor.getAutoScram().getThreshold()),
                -42422));
        } else if (reading.manualScram()) {
            card.add(new PanelCard.Alert(PanelText.label(F + "manual_scram"), -42422));
        }
        // The alert carries the count of depleted fuel still waiting to be output.
        if (reading.pendingDepletedFuel() > 0) {
            card.add(new PanelCard.Alert(PanelText.label(F + "output_blocked", reading.pendingDepletedFuel()),
                -19641));
        }
        // The note needs three things together: fuel remaining, a neutron level of at most 1, and
        // rods at least 99% inserted.
        if (reading.fuelRemaining() > 0.0 && reading.neutronLevel() <= 1.0 && reading.controlRodInsertionRatio() >= 0.99f) {
            // Fuelled but held down by fully inserted rods.
            card.add(new PanelCard.Note(PanelText.label(F + "suppressed")));
        }
    }

    // ---- Details ------------------------------------------------------------------------------

    private static void details(PanelCard card, ReactorBlockEntity reactor, ReactorBlockEntity.ReactorDisplaySnapshot reading) {
        // The detailed view has four sections: structure, ports, reactivity and fuel. It omits the
        // gauges, tanks, shutdown block and alerts, leaving the status line as the only warning
        // shown.
        card.add(new PanelCard.Section(PanelText.label(F + "structure")));
        // `List.of` is immutable, so it is wrapped in an `ArrayList` to let the optional moderator
        // and reflector fields be appended below.
        List<PanelCard.Field> structure = new ArrayList<>(List.of(
            new PanelCard.Field(PanelText.label(F + "fuel_columns"),
                Component.literal(Integer.toString(reading.uraniumColumnCount())), -1510152),
            new PanelCard.Field(PanelText.label(F + "exchanger_columns"),
                Component.literal(Integer.toString(reading.heatExchangerColumnCount())), -1510152),
            new PanelCard.Field(PanelText.label(F + "control_columns"),
                Component.literal(Integer.toString(reading.controlRodColumnCount())), -1510152),
            new PanelCard.Field(PanelText.label(F + "rod_segments"),
                PanelText.of(reading.insertedControlRodSegments(), reading.expectedControlRodSegments()), -1510152),
            new PanelCard.Field(PanelText.label(F + "static_rods"),
                Component.literal(Integer.toString(reading.staticControlRodSegments())), -1510152),
            new PanelCard.Field(PanelText.label(F + "moving_rods"),
                Component.literal(Integer.toString(reading.movingControlRodSegments())), -1510152)));
        // The moderator and reflector rows appear only when such columns exist. Each shows its
        // count alongside its share as a rounded percentage.
        if (reading.moderatorColumnCount() > 0) {
            structure.add(new PanelCard.Field(PanelText.label(F + "graphite_columns"),
                PanelText.label(F + "count_share", reading.moderatorColumnCount(),
                    Long.valueOf(Math.round(reading.moderation() * 100.0))), -1510152));
        }
        if (reading.reflectorColumnCount() > 0) {
            structure.add(new PanelCard.Field(PanelText.label(F + "reflector_columns"),
                PanelText.label(F + "count_share", reading.reflectorColumnCount(),
                    Long.valueOf(Math.round(reading.reflection() * 100.0))), -1510152));
        }
        card.add(new PanelCard.Grid(structure));

        card.add(new PanelCard.Section(PanelText.label(F + "ports")));
        card.add(new PanelCard.Grid(List.of(
            new PanelCard.Field(PanelText.label(F + "coolant_ports"),
                Component.literal(Integer.toString(reading.coolantInputPortCount())), -1510152),
            new PanelCard.Field(PanelText.label(F + "steam_ports"),
                Component.literal(Integer.toString(reading.steamOutputPortCount())), -1510152),
            new PanelCard.Field(PanelText.label(F + "fuel_ports"),
                Component.literal(Integer.toString(reading.fuelPortCount())), -1510152),
            new PanelCard.Field(PanelText.label(F + "rated_power"),
                PanelText.unit("mw", Long.valueOf(Math.round(reading.ratedPower()))), -1510152))));

        card.add(new PanelCard.Section(PanelText.label(F + "reactivity")));
        // The net value is followed by k to three decimals and then the per-term breakdown from
        // the snapshot's reactivity parts, each a signed pcm value.
        ReactivityModel.Parts parts = reading.reactivityParts();
        card.add(new PanelCard.Grid(List.of(
            new PanelCard.Field(PanelText.label(F + "net"),
                PanelText.unit("pcm", PanelText.signed(reading.netReactivity())), -1510152),
            new PanelCard.Field(PanelText.label(F + "k"),
                Component.literal(PanelText.number(reading.reactivity(), 3)), -1510152),
            new PanelCard.Field(PanelText.label(F + "term.fuel"),
                PanelText.unit("pcm", PanelText.signed(parts.fuel())), -1510152),
            new PanelCard.Field(PanelText.label(F + "term.rods"),
                PanelText.unit("pcm", PanelText.signed(parts.rods())), -1510152),
            new PanelCard.Field(PanelText.label(F + "term.temperature"),
                PanelText.unit("pcm", PanelText.signed(parts.temperature())), -1510152),
            new PanelCard.Field(PanelText.label(F + "term.voids"),
                PanelText.unit("pcm", PanelText.signed(parts.voids())), -1510152),
            new PanelCard.Field(PanelText.label(F + "term.xenon"),
                PanelText.unit("pcm", PanelText.signed(parts.xenon())), -1510152),
            new PanelCard.Field(PanelText.label(F + "term.boron"),
                PanelText.unit("pcm", PanelText.signed(parts.boron())), -1510152),
            new PanelCard.Field(PanelText.label(F + "neutrons"),
                Component.literal(Long.toString(Math.round(reading.neutronLevel()))), -1510152))));

        card.add(new PanelCard.Section(PanelText.label(F + "fuel")));
        List<PanelCard.Field> inventory = new ArrayList<>(List.of(
            new PanelCard.Field(PanelText.label(F + "fuel_left"),
                PanelText.of(PanelText.number(reading.fuelRemaining(), 1), PanelText.number(reading.fuelCapacity(), 1)),
                -1510152),
            new PanelCard.Field(PanelText.label(F + "waiting"),
                Component.literal(Integer.toString(reading.inputFuelCount())), -1510152),
            new PanelCard.Field(PanelText.label(F + "depleted"),
                Component.literal(Integer.toString(reading.outputFuelCount())), -1510152)));
        // Enrichment is listed only when positive, to one decimal place.
        if (reading.fuelEnrichment() > 0.0f) {
            inventory.add(new PanelCard.Field(PanelText.label(F + "enrichment"),
                PanelText.unit("percent", PanelText.number(reading.fuelEnrichment(), 1)), -1510152));
        }
        card.add(new PanelCard.Grid(inventory));
    }

    // ---- Color thresholds ---------------------------------------------------------------------

    private static int temperatureColor(double temperature) {
        // The danger threshold is checked first, so a temperature above both configured thresholds
        // takes -42422.
        if (temperature >= FissionConfig.dangerTemperature()) {
            return -42422;
        }
        return temperature >= FissionConfig.warningTemperature() ? -19641 : -12130049;
    }

    private static int stressColor(double stress) {
        // Stress of 90 or more takes -42422, 65 up to 90 takes -19641, and anything lower takes
        // the normal bar value.
        return stress >= 90.0 ? -42422 : stress >= 65.0 ? -19641 : -12130049;
    }
}
