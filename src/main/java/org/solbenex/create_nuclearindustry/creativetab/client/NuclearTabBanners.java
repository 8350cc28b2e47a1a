package org.solbenex.create_nuclearindustry.creativetab.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.solbenex.create_nuclearindustry.creativetab.NuclearTab;
import org.solbenex.create_nuclearindustry.creativetab.NuclearTabSection;

// The section banners drawn over the creative tab's item grid, one per row.
//
// Hovering a banner animates its creative_section texture strip: 16 frames
// of 162x18 stacked in a 162x288 texture, advanced every section.frametime
// ticks while the cursor stays.
public final class NuclearTabBanners {

    /**
     * Banner rows shown at once; rows beyond topRow + 4 are not drawn.
     */
    private static final int VISIBLE_ROWS = 5;
    private static final int GRID_X = 8;
    private static final int GRID_Y = 17;
    private static final int TITLE_WIDTH = 108;
    /**
     * Z offset lifts banners above the item grid's items so they cover them.
     */
    private static final float Z = 200.0F;

    private static final Map<NuclearTabSection, ResourceLocation> TEXTURES =
            new EnumMap<>(NuclearTabSection.class);

    static {
        for (NuclearTabSection section : NuclearTabSection.values()) {
            // Every section gets a texture path up front, so TEXTURES.get never returns null for a
            // real section.
            TEXTURES.put(section, ResourceLocation.fromNamespaceAndPath(
                    "create_nuclearindustry",
                    "textures/gui/creative_section/" + section.id() + ".png"));
        }
    }

    // Index of the first banner row shown in the grid.
    public static volatile int topRow;

    private NuclearTabBanners() {
    }

    public static void render(CreativeModeInventoryScreen screen, GuiGraphics graphics,
                               int mouseX, int mouseY) {
        // With no header rows there is nothing to draw, so the pose stack is left untouched.
        if (NuclearTab.headerRows().isEmpty()) {
            return;
        }
        Font font = Minecraft.getInstance().font;
        // Milliseconds over 50 gives game ticks at 20 per second, independent of the world clock.
        long ticks = Util.getMillis() / 50L;

        graphics.pose().pushPose();
        graphics.pose().translate(0.0F, 0.0F, Z);
        RenderSystem.enableDepthTest();

        for (int row = 0; row < VISIBLE_ROWS; row++) {
            // Rows past the last banner return null and are skipped, leaving gaps rather than
            // stopping the loop.
            NuclearTabSection section = NuclearTab.bannerAt(topRow + row);
            if (section == null) {
                continue;
            }
            int x = screen.getGuiLeft() + GRID_X;
            int y = screen.getGuiTop() + GRID_Y + row * 18;
            // Hit box is the full 9-slot width, 162 by 18 pixels, matching the banner strip.
            boolean hovered = mouseX >= x && mouseX < x + NuclearTabSection.WIDTH
                    && mouseY >= y && mouseY < y + NuclearTabSection.HEIGHT;
            // Frame picks one of 16 strips; at frametime 3 and tick 100 it gives 33 % 16 = 1.
            // Unhovered banners stay on frame 0. A frametime of 0 would divide by zero.
            int frame = hovered ? (int) ((ticks / section.frametime) % NuclearTabSection.FRAMES) : 0;
            // V offset is frame * 18 into the 162x288 texture, so frame 15 starts at v = 270.
            graphics.blit(TEXTURES.get(section), x, y, 0.0F, frame * NuclearTabSection.HEIGHT,
                    NuclearTabSection.WIDTH, NuclearTabSection.HEIGHT,
                    NuclearTabSection.WIDTH, NuclearTabSection.HEIGHT * NuclearTabSection.FRAMES);
            title(graphics, font, section, x, y);
        }
        // Pops the push that carried the Z offset, so later screen drawing sits at its usual
        // depth.
        graphics.pose().popPose();
    }

    // Draws the section title on a filled background, shrunk to fit within
    // TITLE_WIDTH pixels, with a one-pixel shadow.
    private static void title(GuiGraphics graphics, Font font, NuclearTabSection section,
                              int x, int y) {
        Component title = Component.translatable(section.langKey());
        int width = font.width(title);
        // Scale caps at 1, so only titles wider than 108 pixels shrink; a 144-pixel title draws at
        // 0.75. An empty title has width 0 and the division yields infinity, which min clamps to
        // 1.
        float scale = Math.min(1.0F, TITLE_WIDTH / (float) width);
        // Box right edge follows the scaled text width plus 8 pixels of padding from x.
        int boxRight = x + 8 + Math.round(width * scale);

        graphics.pose().pushPose();
        // Raised one unit so the title box draws over the banner texture.
        graphics.pose().translate(0.0F, 0.0F, 1.0F);
        graphics.fill(x + 2, y + 3, boxRight, y + 15, section.background);
        // Keep shrunk text vertically centred in the background box.
        graphics.pose().translate(x + 5, y + 5 + (1.0F - scale) * 4.0F, 1.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        // Shadow is drawn first, one pixel offset, so the text drawn next lands on top of it.
        graphics.drawString(font, title, 1, 1, section.shadow, false);
        graphics.drawString(font, title, 0, 0, section.text, false);
        graphics.pose().popPose();
    }

    // Adds the item's section name as the tooltip's second line. Immutable
    // tooltip lists are left untouched.
    public static void addSectionLine(ItemStack stack, List<Component> tooltip) {
        // When banners are disabled no section line is added at all.
        NuclearTabSection section = NuclearTab.bannersEnabled
                ? NuclearTab.sectionOf(stack.getItem()) : null;
        // Index 1 needs at least the item name line already present.
        if (section == null || tooltip.isEmpty()) {
            return;
        }
        try {
            // The text colour's alpha byte is masked off, leaving 0xRRGGBB for the chat colour.
            tooltip.add(1, Component.translatable(section.langKey())
                    .withColor(section.text & 0xffffff));
        } catch (UnsupportedOperationException ignored) {
        }
    }
}
