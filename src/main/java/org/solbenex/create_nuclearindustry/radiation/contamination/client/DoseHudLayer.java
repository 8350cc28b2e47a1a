/*
 * Draws a dose panel above the hotbar each frame from the reading attached to the local player,
 * placed in the corner chosen in the client config. Nothing is drawn when the HUD is turned off,
 * there is no player, the GUI is hidden, the debug screen is open, or the reading is absent or not
 * visible. The panel holds three text lines and a thin bar between the second and third. Its
 * height and line positions come from the font's line height, so they follow the font.
 */
package org.solbenex.create_nuclearindustry.radiation.contamination.client;

import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import org.solbenex.create_nuclearindustry.ClientConfig;
import org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation;
import org.solbenex.create_nuclearindustry.radiation.DoseReading;

/**
 * The dose-rate readout, drawn above the hotbar. The rate text is coloured by band and the bar by stage.
 *
 * @see DoseReading
 */
public final class DoseHudLayer implements LayeredDraw.Layer {
    private static final int WIDTH = 92;
    private static final int MARGIN = 4;

    /** Bar fill colour per stage, green through red. */
    private static final int[] STAGE_COLOURS = { 0xFF55FF55, 0xFFFFFF55, 0xFFFFAA00, 0xFFFF5555 };

    public static void register(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.HOTBAR, ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "dose_hud"),
                new DoseHudLayer());
    }

    @Override
    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (!ClientConfig.doseHud || player == null || minecraft.options.hideGui || minecraft.getDebugOverlay().showDebugScreen()) {
            return;
        }
        DoseReading reading = player.getExistingDataOrNull(AllNuclearRadiation.DOSE_HUD);
        if (reading == null || !reading.visible()) {
            return;
        }

        Font font = minecraft.font;
        // Three lines of lineHeight + 1 plus 6 pixels of padding; with a 9-pixel font that is 3 *
        // 10 + 6 = 36.
        int height = 3 * (font.lineHeight + 1) + 6;
        // For a right or bottom corner the panel's far edge sits MARGIN pixels in from that screen
        // edge.
        int x = ClientConfig.hudCorner.right() ? graphics.guiWidth() - WIDTH - MARGIN : MARGIN;
        int y = ClientConfig.hudCorner.bottom() ? graphics.guiHeight() - height - MARGIN : MARGIN;

        graphics.fill(x, y, x + WIDTH, y + height, 0x90000000);

        float rate = reading.rate();
        // A rate of 1.0 or more is red, 0.1 up to 1.0 is orange, and below 0.1 is green; 0.25
        // shows orange.
        int rateColour = rate >= 1.0F ? 0xFFFF5555 : rate >= 0.1 ? 0xFFFFAA00 : 0xFF55FF55;
        int line = y + 3;
        graphics.drawString(font, Component.translatable("hud.create_nuclearindustry.rate",
                String.format(Locale.ROOT, "%.2f", rate)), x + 3, line, rateColour);
        line += font.lineHeight + 1;

        // The stage is clamped to the four colours, so stage 7 draws red and -1 draws green
        // instead of indexing outside the array.
        int stageColour = STAGE_COLOURS[Math.max(0, Math.min(STAGE_COLOURS.length - 1, reading.stage()))];
        graphics.drawString(font, Component.translatable("hud.create_nuclearindustry.dose", reading.dose()), x + 3, line, 0xFFFFFFFF);
        // This steps only lineHeight, without the extra pixel, so the bar sits right under the
        // dose text.
        line += font.lineHeight;

        int barWidth = WIDTH - 6;
        graphics.fill(x + 3, line, x + 3 + barWidth, line + 2, 0xFF303030);
        // bar() is read as a percentage of the 86-pixel track; 50 fills 86 * 50 / 100 = 43 pixels,
        // multiplying before the integer divide.
        graphics.fill(x + 3, line, x + 3 + barWidth * reading.bar() / 100, line + 2, stageColour);
        line += 3;

        graphics.drawString(font, Component.translatable("hud.create_nuclearindustry.total", reading.total()),
                x + 3, line, 0xFFAAAAAA);
    }
}
