/*
 * Draws the launch pad's container screen. renderBg paints a dark panel with a border and a sunken
 * recess under every pad, inventory and hotbar slot, placed from the positions LaunchPadMenu
 * exposes. render then writes the title and the pad's status over it. The status comes from the
 * LaunchPadBlockEntity the menu returns: whether a missile is loaded, a warhead description, the
 * target and its ground distance from the pad, and a closing not-ready line. All text is drawn in
 * render, so renderLabels stays empty.
 */
package org.solbenex.create_nuclearindustry.missile.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.solbenex.create_nuclearindustry.missile.blockentity.LaunchPadBlockEntity;

/**
 * Hand-drawn screen matching {@link LaunchPadMenu}: what the retired pad holds, its warhead and its
 * target. The pad no longer launches, so its state always reads "not ready".
 */
public class LaunchPadScreen extends AbstractContainerScreen<LaunchPadMenu> {

    /**
     * Prefix of every translation key on this screen; each status line appends its own suffix,
     * such as "missile_ready" or "no_target".
     */
    private static final String KEY = "gui.create_nuclearindustry.launch_pad.";
    private static final int GUI_WIDTH = 176;
    private static final int GUI_HEIGHT = 210;

    /**
     * The panel size is set here, before the screen is initialised, so that leftPos and topPos are
     * centred for a 176 by 210 panel.
     */
    public LaunchPadScreen(LaunchPadMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = GUI_WIDTH;
        this.imageHeight = GUI_HEIGHT;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // super.render paints the background through renderBg and draws the slots first, so the
        // text drawn afterwards sits on top of them.
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, leftPos + imageWidth / 2, topPos + 10, 0xFFE066);

        // With no pad, only the title and the slot tooltips are drawn.
        LaunchPadBlockEntity pad = menu.getPad();
        if (pad == null) {
            renderTooltip(graphics, mouseX, mouseY);
            return;
        }
        // The text column starts 14 pixels inside the panel and 28 below its top. Lines step down
        // 12 pixels, with a wider gap before the not-ready line at ty + 54.
        int lx = leftPos + 14;
        int ty = topPos + 28;

        graphics.drawString(font, Component.translatable(KEY + (pad.hasMissile() ? "missile_ready" : "missile_missing")),
                lx, ty, pad.hasMissile() ? 0x88FF88 : 0xDDDDDD);
        float load = pad.getRadiologicalLoad();
        int cores = pad.getCoreCount();
        // A dirty warhead shows its radiological load rounded to a whole number, so a load of 37.6
        // reads "38". Otherwise the core count is shown, with the "cores_salted" key used whenever
        // the load is above zero.
        Component warhead = pad.isDirtyWarhead()
                ? Component.translatable(KEY + "dirty", String.format("%.0f", load))
                : Component.translatable(KEY + (load > 0f ? "cores_salted" : "cores"), cores);
        graphics.drawString(font, warhead, lx, ty + 12, pad.isDirtyWarhead() ? 0xFFAA77 : 0xDDDDDD);

        BlockPos target = pad.getTarget();
        if (target == null) {
            graphics.drawString(font, Component.translatable(KEY + "no_target"), lx, ty + 24, 0x8A8A8A);
        } else {
            // The distance drawn below ignores height: a pad at (0, 64, 0) and a target at (30,
            // 10, 40) give hypot(30, 40) = 50.
            BlockPos at = menu.getPadPos();
            graphics.drawString(font, Component.translatable(KEY + "target",
                    target.getX(), target.getY(), target.getZ()), lx, ty + 24, 0xDDDDDD);
            // Ground distance, as launch ranges are measured.
            long distance = Math.round(Math.hypot(target.getX() - at.getX(), target.getZ() - at.getZ()));
            graphics.drawString(font, Component.translatable(KEY + "distance", distance), lx, ty + 36, 0xDDDDDD);
        }
        // This line is drawn whatever the pad holds or targets.
        graphics.drawString(font, Component.translatable(KEY + "not_ready"), lx, ty + 54, 0xFF7777);
        // Tooltips come last so that a hovered item's tooltip covers the status text.
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Labels are drawn in absolute coordinates in render().
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // The fill covers the panel. The four strips that follow are two pixels thick and straddle
        // each edge by one pixel, so they form the border.
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF171717);
        graphics.fill(leftPos - 1, topPos - 1, leftPos + imageWidth + 1, topPos + 1, 0xFF777777);
        graphics.fill(leftPos - 1, topPos - 1, leftPos + 1, topPos + imageHeight + 1, 0xFF777777);
        graphics.fill(leftPos - 1, topPos + imageHeight - 1, leftPos + imageWidth + 1, topPos + imageHeight + 1, 0xFF777777);
        graphics.fill(leftPos + imageWidth - 1, topPos - 1, leftPos + imageWidth + 1, topPos + imageHeight + 1, 0xFF777777);
        // Slot recesses, one per pad slot.
        for (int slot = 0; slot < LaunchPadBlockEntity.SLOTS; slot++) {
            // Slot x comes from LaunchPadMenu.slotX, so each recess sits under the matching menu
            // slot only while both use the same layout.
            recess(graphics, leftPos + LaunchPadMenu.slotX(slot), topPos + LaunchPadMenu.SLOT_Y);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // An 18-pixel pitch starting 8 pixels in must match the positions the menu gives
                // the player slots, or the recesses and items drift apart.
                recess(graphics, leftPos + 8 + column * 18, topPos + LaunchPadMenu.INVENTORY_Y + row * 18);
            }
        }
        for (int column = 0; column < 9; column++) {
            recess(graphics, leftPos + 8 + column * 18, topPos + LaunchPadMenu.HOTBAR_Y);
        }
    }

    /**
     * Draws an 18-pixel outline one pixel outside a 16-pixel slot, then the slot fill, then
     * lighter top and left edges and darker bottom and right edges. Later fills overwrite earlier
     * ones at the corners, so the order sets the look.
     */
    private static void recess(GuiGraphics graphics, int x, int y) {
        graphics.fill(x - 1, y - 1, x + 17, y + 17, 0xFF555555);
        graphics.fill(x, y, x + 16, y + 16, 0xFF2F2F2F);
        graphics.fill(x, y, x + 16, y + 1, 0xFF6A6A6A);
        graphics.fill(x, y, x + 1, y + 16, 0xFF6A6A6A);
        graphics.fill(x, y + 15, x + 16, y + 16, 0xFF151515);
        graphics.fill(x + 15, y, x + 16, y + 16, 0xFF151515);
    }
}
