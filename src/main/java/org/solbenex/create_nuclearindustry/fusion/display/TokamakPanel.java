/*
 * Builds the tokamak's panel card from a formed or unformed reactor block entity. An unformed
 * reactor gets a short card with its validation alert and a structure hint and returns early.
 * Otherwise one readings object is taken, from which the trip flag and accent value are derived;
 * these set the header and a single status line, and then either the summary gauges or the
 * detailed inventory are appended. The class holds no state, so every card is rebuilt from the
 * reactor on each call.
 */
package org.solbenex.create_nuclearindustry.fusion.display;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;

import org.solbenex.create_nuclearindustry.controlroom.TokamakScales;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakPhase;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakReadings;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;
import org.solbenex.create_nuclearindustry.panel.PanelCard;
import org.solbenex.create_nuclearindustry.panel.PanelText;

/** The tokamak's panel card: gauges and alerts from the reactor readings. */
public final class TokamakPanel {
    /**
     * Prefix for this card's label keys; shared keys such as status.not_formed, hint.sneak, on and
     * off are passed without it.
     */
    private static final String T = "tokamak.";
    /**
     * Static helpers only, never instantiated.
     */
    private TokamakPanel() {}

    /** Builds the card; {@code detailed} shows the device inventory instead of the summary. */
    public static PanelCard card(FusionReactorBlockEntity tokamak, boolean detailed) {
        if (!tokamak.isFormed()) {
            // The unformed card has no tag, and one value serves as its accent, its status and its
            // alert.
            PanelCard card = new PanelCard(PanelText.label(T + "kicker"), PanelText.label(T + "title"), null, -42422)
                    .status(PanelText.label("status.not_formed"), -42422, true);
            card.add(new PanelCard.Alert(tokamak.getValidationText(), -42422));
            card.add(new PanelCard.Note(PanelText.label(T + "hint.structure")));
            return card;
        }
        // Read once and passed to both builders, so summary and details use the same readings
        // object.
        TokamakReadings r = tokamak.readings();
        boolean tripped = TokamakScales.tripped(r.phase(), r.tripCause());
        // Chosen in order: a trip wins over any phase, then BURN, then any phase with plasma, else
        // the idle value.
        int accent = tripped ? -42422
                : r.phase() == TokamakPhase.BURN ? -19641
                : r.phase().hasPlasma() ? -12130049 : -8415069;
        PanelCard card = new PanelCard(PanelText.label(T + "kicker_radius", tokamak.getMajorRadius()),
                Component.translatable(r.phase().langKey()), PanelText.label(r.dtMode() ? T + "tag.dt" : T + "tag.dd"),
                accent);
        // Only one status is shown, by the same priority as the accent with suspension inserted
        // after a trip; only tripped and suspended pass true.
        if (tripped)
            card.status(PanelText.label(T + "status.tripped"), -42422, true);
        else if (r.suspended())
            card.status(PanelText.label(T + "status.suspended"), -19641, true);
        else if (r.phase() == TokamakPhase.BURN)
            card.status(PanelText.label(T + "status.burning"), -9633894, false);
        else if (r.phase().hasPlasma())
            card.status(PanelText.label(T + "status.plasma"), -12130049, false);
        else
            card.status(PanelText.label(T + "status.standby"), -8415069, false);

        // The footer hint pairs with the mode: the detailed view shows the release hint, the
        // summary the sneak hint.
        if (detailed) {
            details(card, tokamak, r);
            card.footer(PanelText.label("hint.release"));
        } else {
            summary(card, r, accent, tripped);
            card.footer(PanelText.label("hint.sneak"));
        }
        return card;
    }

    /** Fusion output, gain, the plasma gauges, the magnets and any active alerts. */
    private static void summary(PanelCard card, TokamakReadings r, int accent, boolean tripped) {
        // Power rounded to a whole number, e.g. 12.6 shows as 13.
        card.add(new PanelCard.BigValue(Component.literal(Long.toString(Math.round(r.fusionPower()))), "MW",
                r.fusionPower() > 0 ? -19641 : -8415069));
        // An infinite gain gets its own value, separate from finite gains.
        card.add(new PanelCard.Grid(List.of(
                new PanelCard.Field(PanelText.label(T + "gain"),
                        Component.literal(FusionReactorBlockEntity.gainText(r.gain())),
                        Double.isInfinite(r.gain()) ? -9633894 : -1510152),
                new PanelCard.Field(PanelText.label(T + "heating"),
                        PanelText.unit("mw", PanelText.number(r.heatingPower(), 1)),
                        r.heatingEnabled() ? -19641 : -8415069))));
        double temperature = r.temperature();
        // Thresholds on the same 5000 scale as the bar: 2000 falls in the middle band and fills
        // the bar to 0.4.
        int temperatureColor = temperature >= 5000 ? -42422 : temperature >= 1500 ? -9633894 : -12130049;
        card.add(new PanelCard.Bar(PanelText.label(T + "temperature"), (float) (temperature / 5000.0),
                PanelText.unit("degrees", Math.round(temperature)), temperatureColor));
        // Density is scaled against 1.2 and capped at 1, so 0.96 fills 0.8 and 1.5 fills the whole
        // bar; above 1 and above 0.9 pick the two warning values.
        card.add(new PanelCard.Bar(PanelText.label(T + "density"), (float) Math.min(1, r.density() / 1.2),
                PanelText.percent(r.density()), r.density() > 1 ? -42422 : r.density() > 0.9 ? -19641 : -12130049));
        card.add(new PanelCard.Bar(PanelText.label(T + "confinement"), (float) r.confinement(),
                PanelText.percent(r.confinement()), -12130049));
        // Instability is on a 0 to 100 scale: 45 fills the bar to 0.45 and reads 45 percent; above
        // 60 it switches value.
        card.add(new PanelCard.Bar(PanelText.label(T + "instability"), (float) (r.instability() / 100),
                PanelText.unit("percent", Math.round(r.instability())), r.instability() > 60 ? -42422 : -12130049));
        card.add(new PanelCard.Section(PanelText.label(T + "magnets")));
        // A field above 0.01 takes the card's accent, so the bar matches the header; an empty
        // field uses the idle value.
        card.add(new PanelCard.Bar(PanelText.label(T + "field"), (float) r.field(),
                PanelText.percent(r.field()), r.field() > 0.01 ? accent : -8415069));
        card.add(new PanelCard.Grid(List.of(
                new PanelCard.Field(PanelText.label(T + "magnet_temperature"),
                        PanelText.unit("kelvin", PanelText.number(r.magnetTemperature(), 1)), -1510152),
                new PanelCard.Field(PanelText.label(T + "vacuum"), PanelText.unit("pa", vacuum(r.vacuum())),
                        -1510152))));
        // Alerts are checked independently, so a trip, a suspension and a tritium overflow can all
        // appear together.
        if (tripped)
            card.add(new PanelCard.Alert(Component.translatable(r.tripCause().langKey()), -42422));
        if (r.suspended())
            card.add(new PanelCard.Alert(PanelText.label(T + "suspended"), -19641));
        if (r.tritiumOverflow())
            card.add(new PanelCard.Alert(PanelText.label(T + "tritium_overflow"), -19641));
    }

    /** The full device inventory - geometry, fuel and cooling inventories, and heating settings. */
    private static void details(PanelCard card, FusionReactorBlockEntity tokamak, TokamakReadings r) {
        card.add(new PanelCard.Section(PanelText.label(T + "structure")));
        // Coverage below 1 is marked with a warning value.
        card.add(new PanelCard.Grid(List.of(
                new PanelCard.Field(PanelText.label(T + "radius"), Component.literal(Integer.toString(tokamak.getMajorRadius())), -1510152),
                new PanelCard.Field(PanelText.label(T + "coils"), Component.literal(Integer.toString(tokamak.getCoilCount())), -1510152),
                new PanelCard.Field(PanelText.label(T + "coverage"), PanelText.percent(tokamak.getCoilCoverage()),
                        tokamak.getCoilCoverage() < 1 ? -19641 : -1510152),
                new PanelCard.Field(PanelText.label(T + "blankets"), Component.literal(Integer.toString(tokamak.getBlanketCount())), -1510152))));
        card.add(new PanelCard.Section(PanelText.label(T + "fuel")));
        // Ash is shown as a percent with one decimal, e.g. 0.125 reads 12.5, and from 0.1 upward
        // it gets a warning value.
        card.add(new PanelCard.Grid(List.of(
                new PanelCard.Field(PanelText.label(T + "deuterium"), PanelText.unit("mb", r.deuterium()), -1510152),
                new PanelCard.Field(PanelText.label(T + "tritium"), PanelText.unit("mb", r.tritium()), -1510152),
                new PanelCard.Field(PanelText.label(T + "fuel_rate"), PanelText.unit("mbt", PanelText.number(r.fuelRate(), 2)), -1510152),
                new PanelCard.Field(PanelText.label(T + "breeding"), Component.literal(PanelText.number(r.tritiumBreeding(), 2)), -1510152),
                new PanelCard.Field(PanelText.label(T + "ash"), PanelText.unit("percent", PanelText.number(r.ashFraction() * 100, 1)),
                        r.ashFraction() >= 0.1 ? -19641 : -1510152),
                new PanelCard.Field(PanelText.label(T + "burn_rate"), PanelText.unit("mbt", PanelText.number(r.burnRate(), 3)), -1510152))));
        // Four inventory fields shown as mB amounts.
        card.add(new PanelCard.Section(PanelText.label(T + "cooling")));
        card.add(new PanelCard.Grid(List.of(
                new PanelCard.Field(PanelText.label(T + "coolant"), PanelText.unit("mb", r.coolant()), -1510152),
                new PanelCard.Field(PanelText.label(T + "plasma_steam"), PanelText.unit("mb", r.plasmaSteam()), -1510152),
                new PanelCard.Field(PanelText.label(T + "liquid_helium"), PanelText.unit("mb", r.liquidHelium()), -1510152),
                new PanelCard.Field(PanelText.label(T + "warm_helium"), PanelText.unit("mb", r.warmHelium()), -1510152))));
        card.add(new PanelCard.Section(PanelText.label(T + "heating")));
        // The switch field reuses the heating value from the summary when on, and the idle value
        // when off.
        card.add(new PanelCard.Grid(List.of(
                new PanelCard.Field(PanelText.label(T + "heating_switch"), PanelText.label(r.heatingEnabled() ? "on" : "off"),
                        r.heatingEnabled() ? -19641 : -8415069),
                new PanelCard.Field(PanelText.label(T + "heating_level"), PanelText.percent(r.heatingLevel()), -1510152),
                new PanelCard.Field(PanelText.label(T + "heating"), PanelText.unit("mw", PanelText.number(r.heatingPower(), 1)), -1510152),
                new PanelCard.Field(PanelText.label(T + "field_target"), PanelText.percent(r.fieldTarget()), -1510152))));
    }

    /**
     * The argument is a base-ten exponent; %.0e keeps one mantissa digit and the replaces drop the
     * leading exponent zero, so -5.3 gives 5e-6 and 2 gives 1e2.
     */
    private static String vacuum(double log10Pascals) {
        // Scientific notation from the log value, e.g. 1e-5.
        return String.format(java.util.Locale.ROOT, "%.0e", Math.pow(10, log10Pascals)).replace("e+0", "e").replace("e-0", "e-");
    }
}
