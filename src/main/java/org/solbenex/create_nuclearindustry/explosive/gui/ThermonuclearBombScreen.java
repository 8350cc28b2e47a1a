/*
 * Draws the thermonuclear bomb's screen. renderBg paints the panel, a striped bar, a dark readout
 * panel and a well under every menu slot, with each bomb slot's border colour picked by its part.
 * render prints the primary type and the secondary and tamper counts against their full values.
 * When the block entity's stats are live, it adds either a fizzle notice or the power, followed by
 * the blast, crater and fallout radii. The armed or waiting line comes from
 * NuclearBombScreen.drawState, and label centres a caption under each slot group.
 */
package org.solbenex.create_nuclearindustry.explosive.gui;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.solbenex.create_nuclearindustry.explosive.ThermonuclearStats;
import org.solbenex.create_nuclearindustry.explosive.blockentity.ThermonuclearBombBlockEntity;

/**
 * Grouped readout + part bands + armed state for the thermonuclear bomb. The
 * yield shown comes from {@link ThermonuclearStats}; a bomb without a primary
 * says so instead.
 */
public class ThermonuclearBombScreen extends AbstractContainerScreen<ThermonuclearBombMenu> {

    private static final int GUI_WIDTH = 176;
    private static final int GUI_HEIGHT = 226;

    /**
     * Vertical extent of the readout panel. The text starts 4 px below READOUT_TOP, and the state
     * line sits 11 px above READOUT_BOTTOM so it stays inside the panel.
     */
    private static final int READOUT_TOP = 22;
    private static final int READOUT_BOTTOM = 98;

    /**
     * Prefix for most of this screen's translation keys; the power and radius lines reuse the
     * nuclear bomb's keys.
     */
    private static final String KEY = "gui.create_nuclearindustry.thermonuclear_bomb.";

    public ThermonuclearBombScreen(ThermonuclearBombMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = GUI_WIDTH;
        this.imageHeight = GUI_HEIGHT;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, leftPos + imageWidth / 2, topPos + 8, 0xFFE066);

        ThermonuclearBombBlockEntity bomb = menu.getBomb();
        if (bomb == null) {
            renderTooltip(graphics, mouseX, mouseY);
            return;
        }

        // The stats are fetched once per frame and shared by the live, fizzle, power, radius and
        // fallout lines.
        ThermonuclearStats.Result stats = bomb.stats();
        int lx = leftPos + 13;
        int ty = topPos + READOUT_TOP + 4;

        ThermonuclearStats.Primary primary = bomb.primary();
        if (primary == ThermonuclearStats.Primary.NONE) {
            graphics.drawString(font, Component.translatable(KEY + "no_primary"), lx, ty, 0xFF5555);
        } else {
            // Builds the key from the enum constant's name, lowercased with Locale.ROOT so that
            // the player's locale cannot change the letters.
            String primaryKey = KEY + "primary." + primary.name().toLowerCase(Locale.ROOT);
            graphics.drawString(font, Component.translatable(KEY + "primary", Component.translatable(primaryKey)),
                    lx, ty, 0xDDDDDD);
        }

        graphics.drawString(font, Component.translatable(KEY + "secondary",
                bomb.secondary(), ThermonuclearStats.SECONDARY_FULL),
                lx, ty + 10, bomb.secondary() > 0 ? 0xDDDDDD : 0xFFAA55);
        graphics.drawString(font, Component.translatable(KEY + "tamper",
                bomb.tamper(), ThermonuclearStats.TAMPER_FULL), lx, ty + 20, 0xDDDDDD);

        if (stats.live()) {
            if (stats.fizzle()) {
                graphics.drawString(font, Component.translatable(KEY + "fizzle"),
                        lx, ty + 30, 0xFFAA55);
            } else {
                graphics.drawString(font, Component.translatable(
                        "gui.create_nuclearindustry.nuclear_bomb.power",
                        String.format("%.0f", stats.power())), lx, ty + 30, 0xFF7777);
            }
            graphics.drawString(font, Component.translatable(
                    "gui.create_nuclearindustry.nuclear_bomb.radius",
                    stats.radius(), bomb.getEstimatedCraterRadius()), lx, ty + 40, 0xFFAA77);
            graphics.drawString(font, Component.translatable(KEY + "fallout",
                    stats.falloutRadius()), lx, ty + 50, 0xC8E070);
        }

        // Armed/waiting state line, shared with NuclearBombScreen.
        NuclearBombScreen.drawState(graphics, bomb, lx, topPos + READOUT_BOTTOM - 11);

        // The caption x values centre each label over its wells: the primary well spans 14–30
        // (centre 22), the four secondaries 44–114 (about 80) and the two tampers 128–162 (145).
        label(graphics, KEY + "slot.primary", 22);
        label(graphics, KEY + "slot.secondary", 80);
        label(graphics, KEY + "slot.tamper", 145);
        renderTooltip(graphics, mouseX, mouseY);
    }

    private void label(GuiGraphics graphics, String key, int centreX) {
        Component text = Component.translatable(key);
        // Subtracting half the text width centres it on centreX. The y value, 21 below the slot
        // top, puts the caption just under the 18-px well.
        graphics.drawString(font, text, leftPos + centreX - font.width(text) / 2,
                topPos + ThermonuclearBombMenu.SLOT_Y + 21, 0x9A9A9A);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Labels are drawn in absolute coordinates in render().
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int l = leftPos;
        int t = topPos;
        graphics.fill(l, t, l + imageWidth, t + imageHeight, 0xFF151618);
        graphics.fill(l - 1, t - 1, l + imageWidth + 1, t + 1, 0xFF7A7A7A);
        graphics.fill(l - 1, t - 1, l + 1, t + imageHeight + 1, 0xFF7A7A7A);
        graphics.fill(l - 1, t + imageHeight - 1, l + imageWidth + 1, t + imageHeight + 1, 0xFF7A7A7A);
        graphics.fill(l + imageWidth - 1, t - 1, l + imageWidth + 1, t + imageHeight + 1, 0xFF7A7A7A);

        // Striped bar above the readout panel, then the panel itself.
        for (int x = 8; x < imageWidth - 8; x += 8) {
            // Stripes alternate yellow and dark every 4 px, clipped by Math.min at 8 px from the
            // right edge. With a width of 176 the last pass is x = 160, giving yellow 160–164 and
            // dark 164–168, which ends exactly at the limit.
            graphics.fill(l + x, t + 18, l + Math.min(x + 4, imageWidth - 8), t + 20, 0xFFE0B020);
            graphics.fill(l + x + 4, t + 18, l + Math.min(x + 8, imageWidth - 8), t + 20, 0xFF202020);
        }
        // Draws the panel as a 1-px grey frame with a near-black inner fill.
        graphics.fill(l + 8, t + READOUT_TOP, l + imageWidth - 8, t + READOUT_BOTTOM, 0xFF3A3A3A);
        graphics.fill(l + 9, t + READOUT_TOP + 1, l + imageWidth - 9, t + READOUT_BOTTOM - 1, 0xFF0B0D0C);

        for (int i = 0; i < ThermonuclearBombBlockEntity.SLOTS; i++) {
            int border = switch (ThermonuclearBombBlockEntity.part(i)) {
                case PRIMARY -> 0xFFB03030;
                case SECONDARY -> 0xFF4A7AA0;
                case TAMPER -> 0xFF6A6A50;
            };
            well(graphics, l + ThermonuclearBombMenu.slotX(i), t + ThermonuclearBombMenu.SLOT_Y, border);
        }

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                well(graphics, l + 8 + column * 18, t + ThermonuclearBombMenu.INVENTORY_Y + row * 18, 0xFF555555);
            }
        }
        for (int column = 0; column < 9; column++) {
            well(graphics, l + 8 + column * 18, t + ThermonuclearBombMenu.HOTBAR_Y, 0xFF555555);
        }
    }

    /**
     * Unlike NuclearBombScreen's recesses, these wells have dark top and left edges and light
     * bottom and right edges. The border colour is passed in so part wells and inventory wells can
     * differ.
     */
    private static void well(GuiGraphics graphics, int x, int y, int border) {
        graphics.fill(x - 1, y - 1, x + 17, y + 17, border);
        graphics.fill(x, y, x + 16, y + 16, 0xFF2F2F2F);
        graphics.fill(x, y, x + 16, y + 1, 0xFF1A1A1A);
        graphics.fill(x, y, x + 1, y + 16, 0xFF1A1A1A);
        graphics.fill(x, y + 15, x + 16, y + 16, 0xFF5A5A5A);
        graphics.fill(x + 15, y, x + 16, y + 16, 0xFF5A5A5A);
    }
}
