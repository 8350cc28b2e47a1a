/*
 * Draws the accelerator control panel on the client and turns clicks into control payloads. Each
 * frame, render, renderBg and renderLabels each fetch the current BeamReadings from the controller
 * the menu points at. They fall back to BeamReadings.NONE when the level or block entity is
 * missing, so nothing is kept between frames except the two start/stop buttons. The buttons'
 * enabled state is recomputed from the beam phase before each draw, gauges are filled over the
 * background texture, and text rows go on top. Setpoint buttons compute a new fraction from the
 * last readings and send it, so the shown value changes only when the readings do.
 */
package org.solbenex.create_nuclearindustry.accelerator.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

import org.solbenex.create_nuclearindustry.accelerator.AcceleratorConfig;
import org.solbenex.create_nuclearindustry.accelerator.api.BeamPhase;
import org.solbenex.create_nuclearindustry.accelerator.api.BeamReadings;
import org.solbenex.create_nuclearindustry.accelerator.api.BeamTripCause;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.AcceleratorControllerBlockEntity;

/**
 * The control panel: the beam readings with their gauges, the two setpoint
 * inputs and the start/stop buttons. Everything is read from the controller
 * block entity each frame; buttons send {@link AcceleratorControlPayload}
 * actions that the server checks.
 *
 * <p>Widget coordinates are GUI-local (relative to {@code leftPos/topPos}).</p>
 */
public class AcceleratorScreen extends AbstractContainerScreen<AcceleratorMenu> {

    /**
     * Sampled as a 256x196 sheet, matching WIDTH and HEIGHT in the blit call.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "create_nuclearindustry", "textures/gui/accelerator_control.png");
    /**
     * Prefix of every translation key built here; suffixes such as start, phase or the row names
     * are appended.
     */
    private static final String GUI = "gui.create_nuclearindustry.accelerator.";
    static final int WIDTH = 256;
    static final int HEIGHT = 196;
    /** Phase text and the not-formed reason share one anchor; never drawn together. */
    static final int PHASE_X = 13;
    static final int PHASE_Y = 23;
    /**
     * Eight reading rows start here and move down ROW_STEP pixels each; labels and gauges share
     * these rows.
     */
    static final int ROW_X = 13;
    static final int ROW_Y = 47;
    static final int ROW_STEP = 11;
    /**
     * Gauges sit to the right of the row values and fill up to GAUGE_WIDTH pixels.
     */
    static final int GAUGE_X = 172;
    static final int GAUGE_WIDTH = 70;
    static final int GAUGE_HEIGHT = 5;
    static final int BUTTON_Y = 140;
    static final int SETPOINT_LABEL_Y = 160;
    static final int SETPOINT_BUTTON_Y = 171;
    /**
     * The two setpoint columns start at x 12 and 136. Each holds a minus button at its left edge
     * and a plus button 98 pixels to the right.
     */
    static final int SETPOINT_X0 = 12;
    static final int SETPOINT_STEP = 124;

    /**
     * Kept as fields so render can enable or disable them each frame.
     */
    private Button startButton;
    private Button stopButton;

    public AcceleratorScreen(AcceleratorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Set before init, so the base class uses these sizes when it centers the panel and
        // computes leftPos and topPos.
        this.imageWidth = WIDTH;
        this.imageHeight = HEIGHT;
    }

    @Override
    protected void init() {
        super.init();
        // Start and stop are each 112 pixels wide, with an 8-pixel gap between them. Their value
        // argument is 0 because the server does not use it for these actions.
        startButton = addRenderableWidget(Button.builder(
                        Component.translatable(GUI + "start"),
                        b -> send(AcceleratorControlPayload.START, 0))
                .bounds(leftPos + 12, topPos + BUTTON_Y, 112, 14)
                .tooltip(Tooltip.create(Component.translatable(GUI + "start.tooltip")))
                .build());
        stopButton = addRenderableWidget(Button.builder(
                        Component.translatable(GUI + "stop"),
                        b -> send(AcceleratorControlPayload.STOP, 0))
                .bounds(leftPos + 132, topPos + BUTTON_Y, 112, 14)
                .tooltip(Tooltip.create(Component.translatable(GUI + "stop.tooltip")))
                .build());

        // Two setpoint rows, each with a minus/plus button pair.
        for (int i = 0; i < 2; i++) {
            // Copied into an effectively final local so each lambda captures its own column index.
            int index = i;
            int x = SETPOINT_X0 + i * SETPOINT_STEP;
            addRenderableWidget(Button.builder(Component.literal("-"),
                            b -> step(index, -1))
                    .bounds(leftPos + x, topPos + SETPOINT_BUTTON_Y, 14, 14).build());
            addRenderableWidget(Button.builder(Component.literal("+"),
                            b -> step(index, 1))
                    .bounds(leftPos + x + 98, topPos + SETPOINT_BUTTON_Y, 14, 14).build());
        }
    }

    /**
     * A missing minecraft, level or controller all yield BeamReadings.NONE, so the drawing code
     * never handles null.
     */
    private BeamReadings readings() {
        AcceleratorControllerBlockEntity controller =
                minecraft != null && minecraft.level != null ? menu.controller(minecraft.level) : null;
        return controller == null ? BeamReadings.NONE : controller.readings();
    }

    private void send(int action, double value) {
        PacketDistributor.sendToServer(new AcceleratorControlPayload(menu.pos(), action, value));
    }
    /**
     * Index 0 is the energy setpoint and 1 the current setpoint. The step is 0.05, or 0.01 with
     * shift held, added to the setpoint the client last saw. For example, 0.47 plus one step sends
     * 0.52 as ENERGY.
     */
    private void step(int setpoint, int direction) {
        BeamReadings r = readings();
        double step = (Screen.hasShiftDown() ? 0.01 : 0.05) * direction;
        if (setpoint == 0) {
            send(AcceleratorControlPayload.ENERGY, clamp(r.energySetpoint() + step));
        } else {
            send(AcceleratorControlPayload.CURRENT, clamp(r.currentSetpoint() + step));
        }
    }

    /**
     * Rounds to two decimals before clamping to 0..1, so repeated floating-point steps do not
     * drift. For example, 0.98 + 0.05 = 1.03 becomes 1.0, and 0.02 - 0.05 becomes 0.0.
     */
    private static double clamp(double value) {
        return Math.max(0.0, Math.min(1.0, Math.round(value * 100.0) / 100.0));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        BeamReadings r = readings();
        // Start is offered only for a formed machine that is offline or ramping down. Stop is
        // offered for any formed phase except those two and BEAM_DUMP. Both states are set before
        // super.render so the buttons draw with the current values.
        startButton.active = r.formed()
                && (r.phase() == BeamPhase.OFFLINE || r.phase() == BeamPhase.RAMP_DOWN);
        stopButton.active = r.formed()
                && r.phase() != BeamPhase.OFFLINE && r.phase() != BeamPhase.RAMP_DOWN
                && r.phase() != BeamPhase.BEAM_DUMP;
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // The panel texture is drawn first so the gauge fills land on top of it.
        graphics.blit(TEXTURE, leftPos, topPos, 0, 0, WIDTH, HEIGHT, WIDTH, HEIGHT);
        BeamReadings r = readings();
        int x = leftPos + GAUGE_X;
        // A non-positive maximum gives an empty energy bar instead of dividing by it.
        gauge(graphics, x, topPos + ROW_Y,
                r.maxEnergy() <= 0 ? 0 : r.energy() / r.maxEnergy(), 0xFF6B92CF);
        // Current is scaled against the configured source current, floored at 1 to keep the
        // divisor positive. Row 2, power, has no gauge.
        gauge(graphics, x, topPos + ROW_Y + ROW_STEP,
                r.current() / Math.max(1, AcceleratorConfig.sourceCurrent), 0xFF8AC2B7);
        // The loss bar changes colour once losses exceed a quarter.
        gauge(graphics, x, topPos + ROW_Y + ROW_STEP * 3,
                r.lossFraction(), r.lossFraction() > 0.25 ? 0xFFD88168 : 0xFFE5C567);
        // The vacuum bar is empty at a reading of 5 and full at -7, linear in between; for
        // example, a reading of -1 fills half.
        gauge(graphics, x, topPos + ROW_Y + ROW_STEP * 4,
                (5.0 - r.vacuum()) / 12.0, 0xFF8AC2B7);
        gauge(graphics, x, topPos + ROW_Y + ROW_STEP * 5,
                r.magnetPower(), 0xFF97B6E3);
        gauge(graphics, x, topPos + ROW_Y + ROW_STEP * 6,
                r.rfDrive(), 0xFFEDB65E);
        // The hydrogen bar is full at 4000 mB.
        gauge(graphics, x, topPos + ROW_Y + ROW_STEP * 7,
                r.hydrogen() / 4000.0, 0xFFDBF2DF);
    }

    /**
     * Share is clamped to 0..1 and rounded to whole pixels. For example, 0.5 fills 35 of the 70
     * pixels, and anything that rounds to 0 draws nothing.
     */
    private static void gauge(GuiGraphics graphics, int x, int y, double share, int color) {
        int width = (int) Math.round(Math.max(0, Math.min(1, share)) * GAUGE_WIDTH);
        if (width > 0) graphics.fill(x, y, x + width, y + GAUGE_HEIGHT, color);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        BeamReadings r = readings();
        // Coordinates here are relative to leftPos/topPos, because the base class translates
        // before calling renderLabels.
        graphics.drawString(font, this.title, 8, 7, 0xFF3A3F3C, false);
        int text = 0xFFDBF2DF;
        int dim = 0xFF8CE990;

        // An unformed machine shows only the header and the controller's validation text, wrapped
        // to the panel width minus 30. It returns before any readings rows are drawn.
        if (!r.formed()) {
            AcceleratorControllerBlockEntity controller =
                    minecraft != null && minecraft.level != null
                            ? menu.controller(minecraft.level) : null;
            Component why = controller == null ? Component.empty() : controller.validationText();
            graphics.drawString(font, Component.translatable(GUI + "not_formed"),
                    PHASE_X, PHASE_Y, 0xFFD88168, false);
            graphics.drawWordWrap(font, why, ROW_X, ROW_Y, WIDTH - 30, dim);
            return;
        }

        Component phase = Component.translatable(r.phase().langKey());
        int phaseColor = r.phase() == BeamPhase.BEAM_ON ? 0xFFEDB65E : 0xFF8AC2B7;
        graphics.drawString(font, Component.translatable(GUI + "phase", phase),
                PHASE_X, PHASE_Y, phaseColor, false);
        // A trip cause takes the second header line ahead of the suspended notice; only one of
        // them is shown.
        if (r.tripCause() != BeamTripCause.NONE) {
            graphics.drawString(font, Component.translatable(r.tripCause().langKey()),
                    PHASE_X, PHASE_Y + 10, 0xFFD88168, false);
        } else if (r.suspended()) {
            graphics.drawString(font, Component.translatable(GUI + "suspended"),
                    PHASE_X, PHASE_Y + 10, 0xFFE5C567, false);
        }

        // Entries are in row order and must match labels below index for index. Locale.ROOT keeps
        // the decimal point fixed whatever the client's locale.
        String[] values = {
                AcceleratorControllerBlockEntity.energyText(r.energy()),
                String.format(java.util.Locale.ROOT, "%.1f / %.1f uA", r.current(), r.sourceCurrent()),
                AcceleratorControllerBlockEntity.powerText(r.power()),
                String.format(java.util.Locale.ROOT, "%.0f%%  %s",
                        r.lossFraction() * 100, AcceleratorControllerBlockEntity.powerText(r.lossPower())),
                AcceleratorControllerBlockEntity.vacuumText(r.vacuum()),
                String.format(java.util.Locale.ROOT, "%.0f%%  B %.0f%%",
                        r.magnetPower() * 100, r.field() * 100),
                String.format(java.util.Locale.ROOT, "%.1f / %.1f MW", r.rfPower(), r.rfDemand()),
                r.hydrogen() + " mB"
        };
        String[] labels = {"energy", "current", "power", "losses", "vacuum", "magnets", "rf", "hydrogen"};
        for (int i = 0; i < labels.length; i++) {
            // Text sits one pixel above the gauge row of the same index so it lines up with the
            // bar.
            int y = ROW_Y + i * ROW_STEP - 1;
            graphics.drawString(font, Component.translatable(GUI + labels[i]), ROW_X, y, dim, false);
            // Values start 53 pixels right of the labels.
            graphics.drawString(font, values[i], ROW_X + 53, y, text, false);
        }

        // Setpoint labels, with the value centered between the minus and plus buttons.
        for (int i = 0; i < 2; i++) {
            int x = SETPOINT_X0 + i * SETPOINT_STEP;
            double value = i == 0 ? r.energySetpoint() : r.currentSetpoint();
            Component label = Component.translatable(
                    GUI + (i == 0 ? "energy_setpoint" : "current_setpoint"));
            graphics.drawString(font, label, x, AcceleratorScreen.SETPOINT_LABEL_Y, 0xFF3A3F3C, false);
            String shown = String.format(java.util.Locale.ROOT, "%.0f%%", value * 100);
            // Minus spans x to x+14 and plus starts at x+98, so x+56 is the middle of the gap
            // between them. Half the text width is subtracted to center the value there.
            graphics.drawString(font, shown,
                    x + 56 - font.width(shown) / 2, AcceleratorScreen.SETPOINT_BUTTON_Y + 3, text, false);
        }
    }
}
