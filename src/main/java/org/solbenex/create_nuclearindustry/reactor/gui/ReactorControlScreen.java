/*
 * Client screen for ReactorControlMenu that draws its own panel instead of a texture. Each frame
 * it asks the menu for the reactor, enables or disables the four buttons, and relabels the SCRAM
 * and auto-SCRAM buttons from the reactor's current state. It then lists the readings from the
 * display snapshot, or the structure's validation message when the reactor is unformed. Every
 * button press only sends a menu button id to the server, and the state that comes back shows in
 * later frames.
 */
package org.solbenex.create_nuclearindustry.reactor.gui;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;

import org.solbenex.create_nuclearindustry.multiblock.MultiblockText;
import org.solbenex.create_nuclearindustry.panel.PanelText;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity.ReactorDisplaySnapshot;
import org.solbenex.create_nuclearindustry.reactor.control.AutoScram;
import org.solbenex.create_nuclearindustry.reactor.display.ReactorText;
import org.solbenex.create_nuclearindustry.reactor.physics.kinetics.ReactivityModel;

/**
 * Hand-drawn screen matching {@link ReactorControlMenu}: the reactor's readings from its synced
 * display snapshot, the SCRAM / reset button and the automatic SCRAM threshold with its toggle.
 * The buttons send the menu's button ids.
 */
public class ReactorControlScreen extends AbstractContainerScreen<ReactorControlMenu> {
    private static final String GUI = "gui.create_nuclearindustry.reactor.";

    /**
     * The panel is 232 by 196 pixels; imageWidth and imageHeight are set from these, so leftPos
     * and topPos centre this size.
     */
    static final int WIDTH = 232;
    static final int HEIGHT = 196;

    /**
     * Row n is drawn at ROW_Y + n * ROW_STEP. Rows 0 to 9 therefore run from y 24 to y 123, and
     * TEXT_WIDTH 216 leaves an 8 px margin on each side.
     */
    private static final int ROW_X = 8, ROW_Y = 24, ROW_STEP = 11, TEXT_WIDTH = WIDTH - 16;
    /**
     * The alert text's two lines, at y 138 and 149, sit between the last reading row and the
     * auto-SCRAM caption drawn at BUTTON_Y - 11 = 161.
     */
    private static final int ALERT_Y = 138;
    private static final int BUTTON_Y = 172;
    /**
     * The auto-SCRAM controls sit in a row from x 96: minus at 96, toggle at 114 to 206, plus at
     * 208 to 224, all within the 232 px panel.
     */
    private static final int AUTO_X = 96;

    private Button scramButton;
    private Button toggleButton;
    private Button lowerButton;
    private Button raiseButton;

    public ReactorControlScreen(ReactorControlMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = WIDTH;
        this.imageHeight = HEIGHT;
    }

    @Override
    protected void init() {
        super.init();
        // The label set here is replaced on every frame by render, which chooses between SCRAM and
        // reset.
        scramButton = addRenderableWidget(Button.builder(Component.translatable(GUI + "scram"),
                        b -> click(ReactorControlMenu.BUTTON_SCRAM))
                .bounds(leftPos + ROW_X, topPos + BUTTON_Y, 64, 16)
                .tooltip(Tooltip.create(Component.translatable(GUI + "scram.tooltip")))
                .build());
        // Shift makes the threshold steps 500 instead of 100, as the step tooltip says.
        lowerButton = addRenderableWidget(Button.builder(Component.literal("-"),
                        b -> click(Screen.hasShiftDown() ? ReactorControlMenu.BUTTON_LOWER_MORE : ReactorControlMenu.BUTTON_LOWER))
                .bounds(leftPos + AUTO_X, topPos + BUTTON_Y, 16, 16)
                .tooltip(Tooltip.create(Component.translatable(GUI + "auto_scram.step.tooltip")))
                .build());
        // The "off" label is only a starting value; render replaces it with the threshold whenever
        // auto-SCRAM is enabled.
        toggleButton = addRenderableWidget(Button.builder(Component.translatable(GUI + "auto_scram.off"),
                        b -> click(ReactorControlMenu.BUTTON_TOGGLE))
                .bounds(leftPos + AUTO_X + 18, topPos + BUTTON_Y, 92, 16)
                .tooltip(Tooltip.create(Component.translatable(GUI + "auto_scram.tooltip")))
                .build());
        raiseButton = addRenderableWidget(Button.builder(Component.literal("+"),
                        b -> click(Screen.hasShiftDown() ? ReactorControlMenu.BUTTON_RAISE_MORE : ReactorControlMenu.BUTTON_RAISE))
                .bounds(leftPos + AUTO_X + 112, topPos + BUTTON_Y, 16, 16)
                .tooltip(Tooltip.create(Component.translatable(GUI + "auto_scram.step.tooltip")))
                .build());
    }

    /**
     * Sends the id to the server, where ReactorControlMenu.clickMenuButton acts on it; the screen
     * changes no state itself.
     */
    private void click(int button) {
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, button);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        ReactorBlockEntity reactor = menu.reactor();
        // Labels follow the synced state, which can change on the server while the screen is open.
        boolean present = reactor != null;
        // With no reactor, every button is greyed out so that no press is sent for it.
        scramButton.active = lowerButton.active = toggleButton.active = raiseButton.active = present;
        if (present) {
            AutoScram auto = reactor.getAutoScram();
            // The button label comes from isScramActive, whereas the menu decides between reset
            // and SCRAM with isScramRequested.
            scramButton.setMessage(Component.translatable(GUI + (reactor.isScramActive() ? "reset" : "scram")));
            toggleButton.setMessage(auto.isEnabled()
                    ? Component.translatable(GUI + "auto_scram.threshold", auto.getThreshold())
                    : Component.translatable(GUI + "auto_scram.off"));
        }
        // The button states and labels are set before super.render, so the widgets drawn in this
        // frame already show them.
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Background, then a 1 px border around the panel.
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF171717);
        // The outline is drawn one pixel outside the filled area, which makes it a 1 px frame
        // around the panel.
        graphics.renderOutline(leftPos - 1, topPos - 1, imageWidth + 2, imageHeight + 2, 0xFF777777);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Labels are drawn in panel coordinates, because the container screen has already shifted
        // the drawing by leftPos and topPos.
        graphics.drawCenteredString(font, title, WIDTH / 2, 8, 0xFFFFE066);
        graphics.drawString(font, Component.translatable(GUI + "auto_scram"), AUTO_X, BUTTON_Y - 11, 0xFFAAAAAA, false);

        ReactorBlockEntity reactor = menu.reactor();
        if (reactor == null) {
            // A missing reactor shows only this line and the caption; the readings and the alert
            // are skipped.
            graphics.drawString(font, Component.translatable(GUI + "missing"), ROW_X, ROW_Y, 0xFFFF5555, false);
            return;
        }
        ReactorDisplaySnapshot s = reactor.getDisplaySnapshot();
        if (!s.formed()) {
            graphics.drawString(font, Component.translatable(GUI + "unformed"), ROW_X, ROW_Y, 0xFFFF5555, false);
            // The validation message is wrapped into at most eight lines from row 1, filling rows
            // 1 to 8.
            wrapped(graphics, MultiblockText.text(s.validationMessage()), ROW_Y + ROW_STEP, 0xFFCCCCCC, 8);
        } else {
            readings(graphics, s);
        }

        // What the SCRAM signal is on for, if it is on.
        AutoScram auto = reactor.getAutoScram();
        // An automatic trip takes precedence: the manual SCRAM notice only shows when auto-SCRAM
        // has not tripped.
        if (auto.isTripped()) {
            wrapped(graphics, Component.translatable(GUI + "auto_scram.tripped", auto.getThreshold()), ALERT_Y, 0xFFFF5555, 2);
        } else if (s.manualScram()) {
            wrapped(graphics, Component.translatable(GUI + "scram_engaged"), ALERT_Y, 0xFFFF5555, 2);
        }
    }

    private void readings(GuiGraphics graphics, ReactorDisplaySnapshot s) {
        graphics.drawString(font, Component.translatable(GUI + "state", ReactorText.state(s.state())),
                ROW_X, ROW_Y, 0xFFFFFFFF, false);
        if (s.thermalExcursionActive()) {
            // The excursion flag is right-aligned on row 0, so its x is 232 - 8 minus the text's
            // width.
            graphics.drawString(font, Component.translatable(GUI + "excursion"),
                    WIDTH - 8 - font.width(Component.translatable(GUI + "excursion")), ROW_Y, 0xFFFF5555, false);
        }
        row(graphics, 1, Component.translatable(GUI + "temperature",
                Math.round(s.coreTemperature()), Math.round(s.coolantTemperature())), 0xFFFFAA00);
        // The power fraction is shown as a rounded percent; for example 0.456 becomes 46.
        row(graphics, 2, Component.translatable(GUI + "power_level",
                Math.round(s.powerFraction() * 100.0), Math.round(s.ratedPower())), 0xFFFFD27C);
        row(graphics, 3, Component.translatable(GUI + "power",
                Math.round(s.powerOutput()), Math.round(s.steamGenerationRate())), 0xFFCCCCCC);
        // The share is 0 rather than NaN when no fuel is loaded.
        long fuelShare = s.fuelCapacity() > 0.0 ? Math.round(s.fuelRemaining() / s.fuelCapacity() * 100.0) : 0;
        row(graphics, 4, Component.translatable(GUI + "fuel",
                Math.round(s.fuelRemaining()), Math.round(s.fuelCapacity()), fuelShare), 0xFF88FF88);
        row(graphics, 5, Component.translatable(GUI + "fuel_in").append(": " + s.inputFuelCount() + "  ")
                .append(Component.translatable(GUI + "spent")).append(": " + s.outputFuelCount()), 0xFFAAAAAA);
        // The insertion ratio is a float, so its Math.round gives an int percent, while the other
        // rows round doubles to long.
        row(graphics, 6, Component.translatable(GUI + "rods", s.insertedControlRodSegments(),
                s.expectedControlRodSegments(), Math.round(s.controlRodInsertionRatio() * 100.0f)), 0xFF8AD4F0);
        // A damaged core reads at least 1%, as on the reactor's panel.
        row(graphics, 7, Component.translatable(GUI + "stress", Math.round(s.thermalStress()),
                s.coreDamage() > 0.0 ? Math.max(1L, Math.round(s.coreDamage() * 100.0)) : 0L),
                s.coreDamage() > 0.0 ? 0xFFFF7766 : 0xFFCCCCCC);
        row(graphics, 8, Component.translatable(GUI + "core", PanelText.signed(s.netReactivity()),
                Math.round(s.xenonPenalty() * 100.0), Math.round(s.decayHeatPower())), 0xFFCCCCCC);
        // The long form where it fits, else the short one.
        ReactivityModel.Parts p = s.reactivityParts();
        // The same four signed reactivity terms feed both the long and the short translation.
        Object[] parts = {PanelText.signed(p.fuel()), PanelText.signed(p.rods()),
                PanelText.signed(p.temperature()), PanelText.signed(p.voids())};
        Component full = Component.translatable(GUI + "reactivity_parts", parts);
        // The width is measured on the translated text, so the choice between forms follows the
        // active language.
        row(graphics, 9, font.width(full) <= TEXT_WIDTH ? full
                : Component.translatable(GUI + "reactivity_parts_short", parts), 0xFFAAAAAA);
    }

    private void row(GuiGraphics graphics, int index, Component text, int color) {
        graphics.drawString(font, text, ROW_X, ROW_Y + index * ROW_STEP, color, false);
    }

    private void wrapped(GuiGraphics graphics, Component text, int y, int color, int maxLines) {
        // Lines beyond maxLines are dropped without any mark, so a long message is cut short.
        List<FormattedCharSequence> lines = font.split(text, TEXT_WIDTH);
        for (int i = 0; i < lines.size() && i < maxLines; i++) {
            graphics.drawString(font, lines.get(i), ROW_X, y + i * ROW_STEP, color, false);
        }
    }
}
