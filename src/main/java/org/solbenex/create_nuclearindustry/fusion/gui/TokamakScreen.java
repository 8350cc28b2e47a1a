/*
 * Draws the tokamak controller screen on the client and turns button clicks into control packets.
 * Each frame, readings() fetches the reactor's current readings through the menu's position, and
 * render, renderLabels and the tank tooltip all draw from that snapshot; with no reactor loaded,
 * the empty NONE readings are used. Setpoint buttons read the current value, add a step and send
 * the absolute result, so the server receives the value the client computed. Layout constants are
 * pixel offsets from the GUI's top-left corner and match the 256 by 222 background texture.
 */
package org.solbenex.create_nuclearindustry.fusion.gui;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

import org.solbenex.create_nuclearindustry.fusion.FusionConfig;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakPhase;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakReadings;
import org.solbenex.create_nuclearindustry.fusion.api.TripCause;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakGeometry;
import org.solbenex.create_nuclearindustry.fusion.physics.MagnetModel;
import org.solbenex.create_nuclearindustry.fusion.physics.PlasmaModel;

/**
 * Tokamak operator GUI: gauges from the block entity's
 * {@link TokamakReadings}, three setpoints edited via packets, and the
 * start / shutdown / heating buttons.
 */
public class TokamakScreen extends AbstractContainerScreen<TokamakMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("create_nuclearindustry",
            "textures/gui/tokamak_control.png");
    /**
     * Prefix for every translation key used on this screen.
     */
    private static final String GUI = "gui.create_nuclearindustry.tokamak.";

    static final int WIDTH = 256;
    static final int HEIGHT = 222;

    /**
     * Layout positions in pixels from the GUI origin; rows are ROW_STEP apart, so row n sits at
     * ROW_Y + 11n, e.g. row 9 at y 150.
     */
    private static final int PHASE_X = 13, PHASE_Y = 25;
    private static final int LAMP_X0 = 236, LAMP_Y0 = 27, LAMP_X1 = 244, LAMP_Y1 = 39;
    private static final int ROW_X = 13, ROW_Y = 51, ROW_STEP = 11;
    private static final int GAUGE_X = 118, GAUGE_WIDTH = 48, GAUGE_HEIGHT = 5;
    /**
     * Six tanks, each 8 pixels wide, placed every 12 pixels from x 178; this leaves 4-pixel gaps
     * that the tank tooltip skips.
     */
    private static final int TANK_X = 178, TANK_STEP = 12, TANK_WIDTH = 8, TANK_TOP = 51, TANK_HEIGHT = 96;
    private static final int TANK_LABEL_Y = 151;
    private static final int BUTTON_Y = 170;
    /**
     * Three setpoint columns 78 pixels apart starting at x 12; each spans 76 pixels, from its
     * minus button to the right edge of its plus button.
     */
    private static final int SETPOINT_X0 = 12, SETPOINT_STEP = 78;
    private static final int SETPOINT_LABEL_Y = 189, SETPOINT_BUTTON_Y = 199, SETPOINT_VALUE_Y = 202;

    /**
     * Kept as fields so render can relabel them and enable or disable them each frame.
     */
    private Button startButton;
    private Button shutdownButton;
    private Button heatingButton;

    public TokamakScreen(TokamakMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = WIDTH;
        this.imageHeight = HEIGHT;
    }

    @Override
    protected void init() {
        super.init();

        startButton = addRenderableWidget(Button.builder(Component.translatable(GUI + "start"),
                        b -> send(TokamakControlPayload.START, 0.0))
                .bounds(leftPos + SETPOINT_X0, topPos + BUTTON_Y, 56, 14)
                .tooltip(Tooltip.create(Component.translatable(GUI + "start.tooltip")))
                .build());
        shutdownButton = addRenderableWidget(Button.builder(Component.translatable(GUI + "shutdown"),
                        b -> send(TokamakControlPayload.SHUTDOWN, 0.0))
                .bounds(leftPos + 72, topPos + BUTTON_Y, 56, 14)
                .tooltip(Tooltip.create(Component.translatable(GUI + "shutdown.tooltip")))
                .build());
        heatingButton = addRenderableWidget(Button.builder(heatingLabel(readings()),
                        b -> send(TokamakControlPayload.HEATING_TOGGLE, 0.0))
                .bounds(leftPos + 132, topPos + BUTTON_Y, 112, 14)
                .tooltip(Tooltip.create(Component.translatable(GUI + "heating.tooltip")))
                .build());

        // index copies the loop variable because the button lambdas need an effectively final
        // value; column i has its minus button at x 12 + 78i and its plus button 62 pixels to the
        // right.
        for (int i = 0; i < 3; i++) {
            int index = i;
            int originX = leftPos + SETPOINT_X0 + i * SETPOINT_STEP;
            addRenderableWidget(Button.builder(Component.literal("-"), b -> step(index, -1))
                    .bounds(originX, topPos + SETPOINT_BUTTON_Y, 14, 14).build());
            addRenderableWidget(Button.builder(Component.literal("+"), b -> step(index, 1))
                    .bounds(originX + 62, topPos + SETPOINT_BUTTON_Y, 14, 14).build());
        }
    }

    private TokamakReadings readings() {
        // Falls back to TokamakReadings.NONE when there is no client level or the position no
        // longer holds a reactor, so callers never get null.
        FusionReactorBlockEntity tokamak = minecraft != null && minecraft.level != null
                ? menu.tokamak(minecraft.level) : null;
        return tokamak == null ? TokamakReadings.NONE : tokamak.readings();
    }

    private void send(int action, double value) {
        PacketDistributor.sendToServer(new TokamakControlPayload(menu.pos(), action, value));
    }

    /**
     * Computes the new absolute setpoint from the client's current reading and sends it; holding
     * Shift scales each step to a fifth. Example: a D-T ratio of 0.50 with Shift and plus gives
     * 0.50 + 0.2 × 0.05 = 0.51, clamped to 0..1. The fuel rate is only kept at or above zero.
     */
    private void step(int setpoint, int direction) {
        TokamakReadings r = readings();
        double fine = Screen.hasShiftDown() ? 0.2 : 1.0;
        switch (setpoint) {
            case 0 -> send(TokamakControlPayload.FUEL_RATE,
                    Math.max(0.0, r.fuelRate() + direction * fine * fuelStep(r)));
            case 1 -> send(TokamakControlPayload.DT_RATIO, clamp(r.dtRatio() + direction * fine * 0.05));
            default -> send(TokamakControlPayload.HEATING_LEVEL,
                    clamp(r.heatingLevel() + direction * fine * 0.1));
        }
    }

    /** One fuel step is a twentieth of the full-power fuel rate for the plasma volume, at least 0.01. */
    private static double fuelStep(TokamakReadings r) {
        // A radius of zero or less gives volume 0, which still yields the 0.01 floor step; other
        // radii are raised to MIN_RADIUS before the plasma volume is taken.
        int volume = r.majorRadius() <= 0 ? 0
                : TokamakGeometry.of(Math.max(TokamakGeometry.MIN_RADIUS, r.majorRadius())).plasmaCount();
        return Math.max(0.01, PlasmaModel.fuelRateFor(FusionConfig.plasmaParams(), volume, 1.0) / 20.0);
    }

    private static Component heatingLabel(TokamakReadings r) {
        return Component.translatable(r.heatingEnabled() ? GUI + "heating_on" : GUI + "heating_off");
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        TokamakReadings r = readings();
        // The buttons are updated before super.render draws them. Start is enabled only when the
        // reactor is formed and OFFLINE or RAMP_DOWN, and shutdown only when it is formed and in
        // any other phase. So once formed exactly one of the two is active, and neither is active
        // when unformed.
        heatingButton.setMessage(heatingLabel(r));
        startButton.active = r.formed() && (r.phase() == TokamakPhase.OFFLINE || r.phase() == TokamakPhase.RAMP_DOWN);
        shutdownButton.active = r.formed() && r.phase() != TokamakPhase.OFFLINE && r.phase() != TokamakPhase.RAMP_DOWN;

        super.render(graphics, mouseX, mouseY, partialTick);
        // The tank hit test gets mouse coordinates relative to the GUI, while the tooltip is drawn
        // at the screen position.
        renderTankTooltip(graphics, r, mouseX - leftPos, mouseY - topPos, mouseX, mouseY);
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Draws the whole 256 by 222 texture at the GUI origin; the texture size passed equals the
        // region size, so it is drawn unscaled.
        graphics.blit(TEXTURE, leftPos, topPos, 0, 0, WIDTH, HEIGHT, WIDTH, HEIGHT);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Coordinates here are relative to the GUI origin; the title is centred at x 128.
        graphics.drawCenteredString(font, title, WIDTH / 2, 8, 0xFF8AD4F0);

        FusionReactorBlockEntity tokamak = minecraft != null && minecraft.level != null
                ? menu.tokamak(minecraft.level) : null;
        TokamakReadings r = readings();

        // When the reactor is unformed or missing, this shows the validation message wrapped to
        // 150 pixels (at most 9 lines on rows 0 to 8), a dim lamp and the setpoint labels. It then
        // returns before any gauge or tank is drawn.
        if (tokamak == null || !r.formed()) {
            graphics.drawString(font, Component.translatable(GUI + "unformed"),
                    ROW_X, PHASE_Y, 0xFFFF5555, false);
            if (tokamak != null) {
                List<FormattedCharSequence> lines = font.split(tokamak.getValidationText(), 150);
                for (int i = 0; i < lines.size() && i < 9; i++) {
                    graphics.drawString(font, lines.get(i), ROW_X, ROW_Y + i * ROW_STEP, 0xFFCCCCCC, false);
                }
            }
            lamp(graphics, 0xFF552222);
            labelsForSetpoints(graphics, r);
            return;
        }

        int phaseColor = phaseColor(r);
        graphics.drawString(font, Component.translatable(GUI + "phase",
                        Component.translatable(r.phase().langKey())), PHASE_X, PHASE_Y, phaseColor, false);
        // The detail line takes the warning colour for any trip cause, including OPERATOR, unlike
        // phaseColor.
        graphics.drawString(font, phaseDetail(r), ROW_X, PHASE_Y + 10,
                r.tripCause() != TripCause.NONE ? 0xFFFF7766 : 0xFFAAAAAA, false);
        lamp(graphics, phaseColor);

        row(graphics, 0, Component.translatable(GUI + "temperature", Math.round(r.temperature())),
                temperatureColor(r.temperature()));
        // Gauge scale: 6000 fills the bar, so 3000 fills 24 of 48 pixels; the alarm threshold of
        // 5000 is the same one temperatureColor uses.
        gauge(graphics, 0, r.temperature() / 6000.0, r.temperature() >= 5000);

        row(graphics, 1, Component.translatable(GUI + "density", pct(r.density())),
                r.density() > 1.0 ? 0xFFFF5555 : r.density() > 0.9 ? 0xFFFFAA00 : 0xFFCCCCCC);
        // Density is scaled against 1.2, so a density of 1.0 fills 40 of 48 pixels, and anything
        // above 1.0 raises the alarm.
        gauge(graphics, 1, r.density() / 1.2, r.density() > 1.0);

        row(graphics, 2, Component.translatable(GUI + "instability", Math.round(r.instability())),
                r.instability() > 60 ? 0xFFFF5555 : 0xFFCCCCCC);
        gauge(graphics, 2, r.instability() / 100.0, r.instability() > 60);

        row(graphics, 3, Component.translatable(GUI + "ash_gain", pct(r.ashFraction()),
                FusionReactorBlockEntity.gainText(r.gain())), r.ignited() ? 0xFFFFD27C : 0xFFCCCCCC);

        row(graphics, 4, Component.translatable(GUI + "fusion", Math.round(r.fusionPower()),
                Component.translatable(r.fusionPower() <= 0 ? GUI + "mode.cold"
                        : r.dtMode() ? GUI + "mode.dt" : GUI + "mode.dd")), 0xFFFFD27C);
        row(graphics, 5, Component.translatable(GUI + "heating", Math.round(r.heatingPower())), 0xFFCCCCCC);

        row(graphics, 6, Component.translatable(GUI + "field", pct(r.field()), pct(r.fieldTarget())),
                r.fieldTarget() < FusionConfig.minimumField ? 0xFFFFAA00 : 0xFFCCCCCC);
        row(graphics, 7, Component.translatable(GUI + "magnets",
                        String.format("%.1f", r.magnetTemperature())),
                r.magnetTemperature() <= 6 ? 0xFF8AD4F0 : 0xFFCCCCCC);
        row(graphics, 8, Component.translatable(GUI + "vacuum",
                        FusionReactorBlockEntity.vacuumText(r.vacuum())),
                r.vacuum() <= FusionConfig.vacuumLimit ? 0xFF8AD4F0 : 0xFFCCCCCC);
        // Row 9 shows either the tritium overflow warning or the burn rate and breeding figures,
        // never both.
        if (r.tritiumOverflow()) {
            row(graphics, 9, Component.translatable(GUI + "tritium_overflow"), 0xFFFFAA00);
        } else {
            row(graphics, 9, Component.translatable(GUI + "burn",
                            String.format("%.3f", r.burnRate()),
                            String.format("%.2f", r.tritiumBreeding())), 0xFFAAAAAA);
        }

        // Tank capacities in mB.
        tank(graphics, 0, r.deuterium(), FusionReactorBlockEntity.FUEL_CAPACITY, 0xFF5CD6FF, "D");
        tank(graphics, 1, r.tritium(), FusionReactorBlockEntity.FUEL_CAPACITY, r.tritiumOverflow() ? 0xFFFFAA00 : 0xFFFF66AA, "T");
        tank(graphics, 2, r.coolant(), FusionReactorBlockEntity.COOLANT_CAPACITY, 0xFF3F67C9, "W");
        tank(graphics, 3, r.plasmaSteam(), FusionReactorBlockEntity.STEAM_CAPACITY, 0xFFFFD27C, "S");
        tank(graphics, 4, r.liquidHelium(), FusionReactorBlockEntity.HELIUM_CAPACITY, 0xFFB8F0FF, "L");
        tank(graphics, 5, r.warmHelium(), FusionReactorBlockEntity.HELIUM_CAPACITY, 0xFFE0D0A0, "G");

        labelsForSetpoints(graphics, r);
    }

    /**
     * Drawn in both the formed and the unformed branch. Column centres are 12 + 78i + 38, that is
     * 50, 128 and 206. The ratio is shown as two rounded percentages, e.g. 0.6 becomes "60:40".
     */
    private void labelsForSetpoints(GuiGraphics graphics, TokamakReadings r) {
        String[] names = {"fuel_rate", "dt_ratio", "heating_level"};
        String[] values = {
                String.format("%.2f", r.fuelRate()),
                Math.round(r.dtRatio() * 100) + ":" + Math.round((1 - r.dtRatio()) * 100),
                pct(r.heatingLevel())
        };
        for (int i = 0; i < 3; i++) {
            int centerX = SETPOINT_X0 + i * SETPOINT_STEP + 38;
            graphics.drawCenteredString(font, Component.translatable(GUI + names[i]),
                    centerX, SETPOINT_LABEL_Y, 0xFFAAAAAA);
            graphics.drawCenteredString(font, values[i], centerX, SETPOINT_VALUE_Y, 0xFFFFFFFF);
        }
    }

    private Component phaseDetail(TokamakReadings r) {
        // Suspension outranks everything. Next, a trip cause is reported only while OFFLINE or
        // RAMP_DOWN; otherwise the text follows the phase.
        if (r.suspended()) return Component.translatable(GUI + "suspended");
        if ((r.phase() == TokamakPhase.OFFLINE || r.phase() == TokamakPhase.RAMP_DOWN)
                && r.tripCause() != TripCause.NONE) {
            return Component.translatable(GUI + "trip", Component.translatable(r.tripCause().langKey()));
        }
        // Java requires this switch expression to cover every TokamakPhase, so a new phase fails
        // to compile until it is handled here and in phaseColor.
        return switch (r.phase()) {
            case OFFLINE -> Component.translatable(GUI + "detail.offline");
            case PUMP_DOWN -> Component.translatable(GUI + "detail.pump_down",
                    FusionReactorBlockEntity.vacuumText(r.vacuum()),
                    FusionReactorBlockEntity.vacuumText(FusionConfig.vacuumLimit));
            case COOL_DOWN -> Component.translatable(GUI + "detail.cool_down",
                    String.format("%.1f", r.magnetTemperature()),
                    String.format("%.0f", MagnetModel.READY_TEMPERATURE));
            case ENERGIZE -> Component.translatable(GUI + "detail.energize", pct(r.field()), pct(r.fieldTarget()));
            case BREAKDOWN -> Component.translatable(GUI + "detail.breakdown");
            case HEATING -> Component.translatable(GUI + "detail.heating",
                    Math.round(PlasmaModel.IGNITION_TEMP));
            case BURN -> Component.translatable(r.ignited() ? GUI + "detail.ignited" : GUI + "detail.burn");
            case RAMP_DOWN -> Component.translatable(GUI + "detail.ramp_down");
        };
    }

    private static int phaseColor(TokamakReadings r) {
        // Trips caused by the operator keep the normal phase colour; other trip causes get the
        // trip colour only while OFFLINE or RAMP_DOWN.
        if (r.tripCause() != TripCause.NONE && r.tripCause() != TripCause.OPERATOR
                && (r.phase() == TokamakPhase.OFFLINE || r.phase() == TokamakPhase.RAMP_DOWN)) {
            return 0xFFFF5555;
        }
        return switch (r.phase()) {
            case OFFLINE -> 0xFF999999;
            case PUMP_DOWN, COOL_DOWN, ENERGIZE -> 0xFF8AD4F0;
            case BREAKDOWN -> 0xFFE070FF;
            case HEATING -> 0xFFFFAA00;
            case BURN -> 0xFFFFE070;
            case RAMP_DOWN -> 0xFFFFFF55;
        };
    }

    private void lamp(GuiGraphics graphics, int color) {
        graphics.fill(LAMP_X0, LAMP_Y0, LAMP_X1, LAMP_Y1, color);
    }

    private void row(GuiGraphics graphics, int index, Component text, int color) {
        graphics.drawString(font, text, ROW_X, ROW_Y + index * ROW_STEP, color, false);
    }

    private void gauge(GuiGraphics graphics, int index, double fraction, boolean alarm) {
        // The fraction is clamped to 0..1 before scaling, so out-of-range readings draw an empty
        // or full bar; the bar sits one pixel below the top of its row's text.
        int filled = (int) Math.round(GAUGE_WIDTH * Math.max(0, Math.min(1, fraction)));
        int y = ROW_Y + index * ROW_STEP + 1;
        graphics.fill(GAUGE_X, y, GAUGE_X + filled, y + GAUGE_HEIGHT,
                alarm ? 0xFFE04A3A : 0xFF4FB8D8);
    }

    private void tank(GuiGraphics graphics, int index, int amount, int capacity, int color, String label) {
        int x = TANK_X + index * TANK_STEP;
        // Fills upward from the tank bottom at y 147, and only the top is capped at full. Example:
        // 500 of 1000 mB fills 48 pixels, from y 99 to 147.
        int filled = (int) Math.round(TANK_HEIGHT * Math.min(1.0, amount / (double) capacity));
        graphics.fill(x, TANK_TOP + TANK_HEIGHT - filled, x + TANK_WIDTH, TANK_TOP + TANK_HEIGHT, color);
        graphics.drawCenteredString(font, label, x + TANK_WIDTH / 2, TANK_LABEL_Y, 0xFFCCCCCC);
    }

    private void renderTankTooltip(GuiGraphics graphics, TokamakReadings r, int mx, int my, int mouseX, int mouseY) {
        // The hit area runs vertically from the tank tops at y 51 to just below the letter labels
        // (151 + 9 = 160, exclusive).
        if (!r.formed() || my < TANK_TOP || my >= TANK_LABEL_Y + 9) return;
        int index = (mx - TANK_X) / TANK_STEP;
        // mx < TANK_X must be checked because integer division truncates toward zero, so points up
        // to 11 pixels left of the first tank would give index 0. The remainder test drops the
        // gaps: mx 191 gives offset 13, index 1 and remainder 1, the tritium tank; mx 186 gives
        // remainder 8 and no tooltip.
        if (mx < TANK_X || index > 5 || (mx - TANK_X) % TANK_STEP >= TANK_WIDTH) return;
        String[] names = {"deuterium", "tritium", "coolant", "plasma_steam", "liquid_helium", "warm_helium"};
        int[] amounts = {r.deuterium(), r.tritium(), r.coolant(), r.plasmaSteam(), r.liquidHelium(), r.warmHelium()};
        int[] capacities = {FusionReactorBlockEntity.FUEL_CAPACITY, FusionReactorBlockEntity.FUEL_CAPACITY,
                FusionReactorBlockEntity.COOLANT_CAPACITY, FusionReactorBlockEntity.STEAM_CAPACITY,
                FusionReactorBlockEntity.HELIUM_CAPACITY, FusionReactorBlockEntity.HELIUM_CAPACITY};
        graphics.renderComponentTooltip(font,
                List.of(Component.translatable(GUI + "tank." + names[index]),
                        Component.translatable(GUI + "tank.amount", amounts[index], capacities[index])),
                mouseX, mouseY);
    }

    private static String pct(double fraction) {
        // Rounds to a whole percent, e.g. 0.756 becomes "76%".
        return Math.round(fraction * 100) + "%";
    }

    /**
     * Keeps the D-T ratio and the heating level within 0..1 before they are sent.
     */
    private static double clamp(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }

    private static int temperatureColor(double temperature) {
        if (temperature >= 5000) return 0xFFFF5555;
        if (temperature >= 1500) return 0xFFFFAA00;
        return 0xFF8AD4F0;
    }
}
