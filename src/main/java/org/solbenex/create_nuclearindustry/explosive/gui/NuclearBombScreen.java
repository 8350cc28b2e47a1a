/*
 * Draws the screen for a nuclear bomb container. renderBg paints a flat dark panel with a grey
 * border and a recessed well at each of the menu's slot positions. render then draws the title and
 * a text readout read from the block entity the menu holds. The readout depends on whether the
 * bomb is dirty: a dirty bomb shows its load and the fallout radius and intensity that
 * DirtyWarheadStats computes from it, and any other bomb shows its core count out of 6,
 * enrichment, power and radii. Both kinds end with the armed or waiting line from drawState, which
 * ThermonuclearBombScreen also calls.
 */
package org.solbenex.create_nuclearindustry.explosive.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.solbenex.create_nuclearindustry.explosive.DirtyWarheadStats;
import org.solbenex.create_nuclearindustry.explosive.blockentity.NuclearBombBlockEntity;

/**
 * Hand-drawn screen matching {@link NuclearBombMenu}. Shows a dirty bomb's
 * payload and estimated spread, or an implosion bomb's core tally and estimated
 * yield; always shows the armed/waiting state.
 */
public class NuclearBombScreen extends AbstractContainerScreen<NuclearBombMenu> {

    /**
     * Panel size in pixels; the constructor copies these into imageWidth and imageHeight, which
     * the centring and the background fills use.
     */
    private static final int GUI_WIDTH = 176;
    private static final int GUI_HEIGHT = 210;

    public NuclearBombScreen(NuclearBombMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = GUI_WIDTH;
        this.imageHeight = GUI_HEIGHT;
    }

    @Override
    protected void init() {
        super.init();
        // Centres the panel in the window. For example, a 427-pixel-wide window gives leftPos =
        // (427 - 176) / 2 = 125, with integer division dropping the half pixel.
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The base render draws the background and slots first, so the text drawn below lands on
        // top of them.
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, leftPos + imageWidth / 2, topPos + 10, 0xFFE066);

        NuclearBombBlockEntity bomb = menu.getBomb();
        // With no bomb there is nothing to read, so only the title and the hovered-item tooltip
        // are drawn.
        if (bomb == null) {
            renderTooltip(graphics, mouseX, mouseY);
            return;
        }

        // The readout column starts 14 px in and 28 px down, below the title at topPos + 10, and
        // each following line steps 12 px.
        int lx = leftPos + 14;
        int ty = topPos + 28;

        if (bomb.isDirty()) {
            // The load is formatted with no decimals, so 37.6 shows as 38.
            float load = bomb.getRadiologicalLoad();
            graphics.drawString(font, Component.translatable(
                    "gui.create_nuclearindustry.dirty_bomb.load", String.format("%.0f", load)),
                    lx, ty, 0xDDDDDD);
            graphics.drawString(font, Component.translatable(
                    "gui.create_nuclearindustry.dirty_bomb.radius",
                    DirtyWarheadStats.falloutRadius(load)), lx, ty + 12, 0xFFAA77);
            graphics.drawString(font, Component.translatable(
                    "gui.create_nuclearindustry.dirty_bomb.intensity",
                    String.format("%.1f", DirtyWarheadStats.falloutIntensity(load))),
                    lx, ty + 24, 0xFF7777);
            drawState(graphics, bomb, lx, ty + 54);
        } else {
            graphics.drawString(font, Component.translatable(
                    "gui.create_nuclearindustry.nuclear_bomb.cores",
                    bomb.getCoreCount(), 6),
                    lx, ty, 0xDDDDDD);
            graphics.drawString(font, Component.translatable(
                    "gui.create_nuclearindustry.nuclear_bomb.enrichment",
                    String.format("%.1f", bomb.getAverageEnrichment())),
                    lx, ty + 12, 0xDDDDDD);
            graphics.drawString(font, Component.translatable(
                    "gui.create_nuclearindustry.nuclear_bomb.power",
                    String.format("%.1f", bomb.getEstimatedPower())),
                    lx, ty + 24, 0xFF7777);
            graphics.drawString(font, Component.translatable(
                    "gui.create_nuclearindustry.nuclear_bomb.radius",
                    bomb.getEstimatedRadius(), bomb.getEstimatedCraterRadius()),
                    lx, ty + 36, 0xFFAA77);
            drawState(graphics, bomb, lx, ty + 54);
            // The hint's y is absolute (topPos + 120) rather than relative to ty.
            graphics.drawCenteredString(font,
                    Component.translatable("gui.create_nuclearindustry.nuclear_bomb.hint"),
                    leftPos + imageWidth / 2, topPos + 100 + 20, 0x8A8A8A);
        }
        renderTooltip(graphics, mouseX, mouseY);
    }

    /**
     * drawState is static and takes the font from Minecraft.getInstance(), so other screens can
     * call it without an instance. A countdown of zero or more means armed and is shown in seconds
     * at 20 ticks per second, so 50 ticks shows as 2.5; any negative value shows waiting in green.
     */
    static void drawState(GuiGraphics graphics, NuclearBombBlockEntity bomb, int x, int y) {
        int countdown = bomb.getCountdown();
        Component state;
        int color;
        if (countdown >= 0) {
            state = Component.translatable("gui.create_nuclearindustry.bomb.armed",
                    String.format("%.1f", countdown / 20.0F));
            color = 0xFF4444;
        } else {
            state = Component.translatable("gui.create_nuclearindustry.bomb.waiting");
            color = 0x88FF88;
        }
        graphics.drawString(Minecraft.getInstance().font, state, x, y, color);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Labels are drawn in absolute coordinates in render().
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Fills the panel, then draws four 2-px border strips, each straddling a panel edge by one
        // pixel on either side.
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF171717);
        graphics.fill(leftPos - 1, topPos - 1, leftPos + imageWidth + 1, topPos + 1, 0xFF777777);
        graphics.fill(leftPos - 1, topPos - 1, leftPos + 1, topPos + imageHeight + 1, 0xFF777777);
        graphics.fill(leftPos - 1, topPos + imageHeight - 1, leftPos + imageWidth + 1, topPos + imageHeight + 1, 0xFF777777);
        graphics.fill(leftPos + imageWidth - 1, topPos - 1, leftPos + imageWidth + 1, topPos + imageHeight + 1, 0xFF777777);

        // Slot recesses.
        for (int slot = 0; slot < NuclearBombBlockEntity.SLOTS; slot++) {
            // Each well is an 18x18 border around a 16x16 item area. Lighter top and left edges
            // and darker bottom and right edges make it look sunken.
            int x = leftPos + NuclearBombMenu.SLOT_X + slot * NuclearBombMenu.SLOT_SPACING;
            int y = topPos + NuclearBombMenu.SLOT_Y;
            graphics.fill(x - 1, y - 1, x + 17, y + 17, 0xFF555555);
            graphics.fill(x, y, x + 16, y + 16, 0xFF2F2F2F);
            graphics.fill(x, y, x + 16, y + 1, 0xFF6A6A6A);
            graphics.fill(x, y, x + 1, y + 16, 0xFF6A6A6A);
            graphics.fill(x, y + 15, x + 16, y + 16, 0xFF151515);
            graphics.fill(x + 15, y, x + 16, y + 16, 0xFF151515);
        }
    }
}
