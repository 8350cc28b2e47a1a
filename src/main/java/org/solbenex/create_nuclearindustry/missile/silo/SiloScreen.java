/*
 * Client screen for the silo controller, with a rocket tab for building the column and filling
 * section slots and a launch tab for targeting, arming and the countdown. Each frame it reads the
 * controller block entity at the menu's position from the client level and the launch diagram
 * cached by ClientLaunchDiagrams, so nothing is copied into the screen. render refreshes widget
 * visibility and enabled state before anything draws, renderBg draws the whole panel in
 * panel-relative coordinates, and user actions leave only as SiloControlPayload packets with a
 * numeric action code. Missing texture sheets are detected in init and replaced by plain filled
 * panels and glyphs.
 */
package org.solbenex.create_nuclearindustry.missile.silo;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.controlroom.link.LinkCode;
import org.solbenex.create_nuclearindustry.missile.flight.Warhead;
import org.solbenex.create_nuclearindustry.missile.gui.LayoutRect;
import org.solbenex.create_nuclearindustry.missile.gui.SiloLayout;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitType;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteKind;
import org.solbenex.create_nuclearindustry.missile.physics.GuidanceTier;
import org.solbenex.create_nuclearindustry.missile.radar.RadarModel;
import org.solbenex.create_nuclearindustry.missile.silo.client.ClientLaunchDiagrams;
import org.solbenex.create_nuclearindustry.missile.silo.client.ConsoleDraw;
import org.solbenex.create_nuclearindustry.missile.silo.client.ConsoleNumbers;
import org.solbenex.create_nuclearindustry.missile.silo.client.ConsoleStages;

/**
 * Draws and hit-tests in coordinates relative to the panel's top-left corner; widget and mouse
 * coordinates are absolute and are shifted by leftPos/topPos where the two meet.
 */
public class SiloScreen extends AbstractContainerScreen<SiloMenu> {
    private static final ResourceLocation ROCKET_TEXTURE = texture("launch_controller_rocket");
    private static final ResourceLocation LAUNCH_TEXTURE = texture("launch_controller_launch");
    private static final ResourceLocation WIDGETS = texture("launch_controller_widgets");
    private static final int TEXT = -2037273;
    private static final int MUTED = -7559766;
    private static final int ACCENT = -8857410;
    /**
     * Status lamp fill colours, indexed by the controller state's ordinal in renderBg, so there
     * must be at least as many entries as states; gps reuses entry 2.
     */
    private static final int[] LAMPS = {
        -1545129, -2052776, -8857410, -34497,
        -46534, -8541731
    };

    /**
     * The three target coordinate boxes; they survive a re-run of init only through the text
     * copied out at its start.
     */
    private EditBox x;
    private EditBox y;
    private EditBox z;
    private ConsoleButton rocketTab;
    private ConsoleButton launchTab;
    private ConsoleButton set;
    private ConsoleButton airburst;
    private ConsoleButton arm;
    private ConsoleButton disarm;
    /**
     * True while the launch tab is shown; it decides which panels, slots and widgets are drawn and
     * which tooltips apply.
     */
    private boolean launch;
    /**
     * Whether each texture resource exists, checked once per init; every sprite draw is skipped
     * when the widget sheet is absent.
     */
    private boolean widgetsAvailable;
    private boolean rocketAvailable;
    private boolean launchAvailable;
    /**
     * Builds the stage-table rows from the diagram; the same instance is used for drawing and for
     * tooltips.
     */
    private final ConsoleStages stages = new ConsoleStages();
    /**
     * Caps the rows drawn in the stage table, which also keeps the STAGE_COLOURS lookup in
     * drawRocket within its first three entries.
     */
    private static final int MAX_TABLE_STAGES = 3;
    private static final int PANEL = -13090259;
    private static final int SCREEN = -16311028;
    /**
     * Width reserved at the right of the target panel for the GPS indicator; gps and tooltipAt
     * both use it, so the drawn mark and its hover area line up.
     */
    private static final int GPS_W = 26;

    /**
     * The panel size comes from SiloLayout, so every rect in that class is measured against these
     * same bounds.
     */
    public SiloScreen(SiloMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = SiloLayout.WIDTH;
        imageHeight = SiloLayout.HEIGHT;
    }

    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "textures/gui/" + name + ".png");
    }

    /**
     * Every screen string shares one translation prefix; for example key "arm" becomes
     * silo.create_nuclearindustry.screen.arm.
     */
    private static Component text(String key, Object... args) {
        return Component.translatable("silo.create_nuclearindustry.screen." + key, args);
    }

    /**
     * An ordinal outside the Section enum falls back to the "section.foreign" key instead of
     * throwing, because ordinals arrive as plain ints in diagram cells.
     */
    private static Component sectionName(int ordinal) {
        RocketComposition.Section[] kinds = RocketComposition.Section.values();
        return text("section." + (ordinal >= 0 && ordinal < kinds.length
            ? kinds[ordinal].name().toLowerCase(Locale.ROOT) : "foreign"));
    }

    private static Component guidanceName(int ordinal) {
        return Component.translatable("silo.create_nuclearindustry.guidance."
            + GuidanceTier.byOrdinal(ordinal).name().toLowerCase(Locale.ROOT));
    }

    /**
     * Returns null when the client has no level yet or when the block at the menu position is no
     * longer a controller; every caller must handle that null.
     */
    private @Nullable SiloControllerEntity controller() {
        return minecraft != null && minecraft.level != null
            && minecraft.level.getBlockEntity(menu.pos) instanceof SiloControllerEntity c ? c : null;
    }

    /**
     * Minecraft runs init again on resize and rebuilds the widgets, so the typed coordinates are
     * saved first and restored below; only the very first init seeds the boxes from the
     * controller's stored target.
     */
    @Override
    protected void init() {
        String oldX = x == null ? null : x.getValue();
        String oldY = y == null ? null : y.getValue();
        String oldZ = z == null ? null : z.getValue();
        super.init();
        // Resource lookups happen here and not during rendering, so the per-frame draw code only
        // tests booleans.
        widgetsAvailable = minecraft.getResourceManager().getResource(WIDGETS).isPresent();
        rocketAvailable = minecraft.getResourceManager().getResource(ROCKET_TEXTURE).isPresent();
        launchAvailable = minecraft.getResourceManager().getResource(LAUNCH_TEXTURE).isPresent();
        rocketTab = button(SiloLayout.TAB_ROCKET, text("tab.rocket"), b -> tab(false));
        launchTab = button(SiloLayout.TAB_LAUNCH, text("tab.launch"), b -> tab(true));
        x = coordinate(SiloLayout.BOX_X, "X");
        y = coordinate(SiloLayout.BOX_Y, "Y");
        z = coordinate(SiloLayout.BOX_Z, "Z");
        SiloControllerEntity c = controller();
        // With no controller or no stored target yet, the boxes start at 0 0 0.
        BlockPos target = c != null && c.target() != null ? c.target() : BlockPos.ZERO;
        x.setValue(oldX == null ? Integer.toString(target.getX()) : oldX);
        y.setValue(oldY == null ? Integer.toString(target.getY()) : oldY);
        z.setValue(oldZ == null ? Integer.toString(target.getZ()) : oldZ);
        // Set and Airburst both send action 0 through configure; Arm sends action 1 and Disarm
        // action 2, with no target or argument.
        set = button(SiloLayout.SET, text("set"), b -> configure(false));
        airburst = button(SiloLayout.AIRBURST, text("airburst.off"), b -> configure(true));
        arm = button(SiloLayout.ARM, text("arm"), b -> send(1, BlockPos.ZERO, 0));
        disarm = button(SiloLayout.DISARM, text("disarm"), b -> send(2, BlockPos.ZERO, 0));
        set.setTooltip(Tooltip.create(text("set.hint")));
        arm.setTooltip(Tooltip.create(text("arm.hint")));
        // Reapplies the current tab so that widget visibility and inventory visibility match the
        // state kept from before the rebuild.
        tab(launch);
    }

    /**
     * Boxes are placed at absolute screen positions, unlike the panel-relative drawing in
     * renderBg.
     */
    private EditBox coordinate(LayoutRect r, String axis) {
        EditBox box = new EditBox(font, leftPos + r.x(), topPos + r.y(),
            r.w(), r.h(), text("coordinate", axis));
        // Eleven characters fit the longest int, -2147483648.
        box.setMaxLength(11);
        // Lets through only an optional leading minus followed by digits; "" and "-" pass the
        // filter, so enteredTarget must still cope with text that does not parse.
        box.setFilter(s -> s.matches("-?[0-9]*"));
        box.setTextColor(TEXT);
        addRenderableWidget(box);
        return box;
    }

    private ConsoleButton button(LayoutRect r, Component label, Button.OnPress action) {
        return addRenderableWidget(new ConsoleButton(r, label, action));
    }

    /**
     * Hides the menu's inventory on the launch tab and drops focus from every widget, so typing
     * can no longer reach a box that is now hidden.
     */
    private void tab(boolean launch) {
        this.launch = launch;
        menu.inventoryVisible = !launch;
        for (EditBox box : List.of(x, y, z)) {
            box.visible = launch;
            box.setFocused(false);
        }
        setFocused(null);
        updateControls();
    }

    /**
     * A null from any single axis makes the whole target null, and that disables Set and Airburst
     * in updateControls.
     */
    private @Nullable BlockPos enteredTarget() {
        Integer tx = ConsoleNumbers.coordinate(x.getValue());
        Integer ty = ConsoleNumbers.coordinate(y.getValue());
        Integer tz = ConsoleNumbers.coordinate(z.getValue());
        return tx == null || ty == null || tz == null ? null : new BlockPos(tx, ty, tz);
    }

    /**
     * Sends the typed target together with the desired airburst flag. Set passes toggle=false, so
     * arg equals the current flag (off gives 0, on gives 1) and it is kept; Airburst passes
     * toggle=true, so arg is the opposite (on gives 0, off gives 1) and the flag is flipped.
     */
    private void configure(boolean toggle) {
        SiloControllerEntity c = controller();
        BlockPos target = enteredTarget();
        // Nothing is sent while the controller is missing, the target does not parse or the menu
        // is locked.
        if (c == null || target == null || menu.locked()) {
            return;
        }
        send(0, target,
            toggle == c.airburst() ? 0 : 1);
    }

    /**
     * Every control reaches the server as this one payload type; the screen uses action 0 for
     * configure, 1 for arm, 2 for disarm and 3 for selecting a diagram cell.
     */
    private void send(int action, BlockPos target, int arg) {
        PacketDistributor.sendToServer(new SiloControlPayload(menu.pos, action, target, arg));
    }

    /**
     * Runs every frame from render, so the widgets follow controller state synced from the server
     * without needing any change events.
     */
    private void updateControls() {
        SiloControllerEntity c = controller();
        // Coordinates can be edited only on an unlocked controller in normal mode; interceptor and
        // satellite modes pick their targets elsewhere.
        boolean editable = c != null && !menu.locked() && !c.interceptorMode()
            && !c.satelliteMode();
        boolean satellite = c != null && c.satelliteMode();
        for (EditBox box : List.of(x, y, z)) {
            box.setEditable(editable);
            box.visible = launch && !satellite;
        }
        for (ConsoleButton button : List.of(set, airburst, arm, disarm)) {
            button.visible = launch;
        }
        // In satellite mode the coordinate boxes and all four launch buttons stay hidden, and
        // drawLaunch draws a checklist where Arm and Disarm would be.
        set.visible = airburst.visible = arm.visible = disarm.visible = launch && !satellite;
        set.active = airburst.active = editable && enteredTarget() != null;
        airburst.setMessage(text(c != null && c.airburst() ? "airburst.on" : "airburst.off"));
        // Arm is usable only from READY, and Disarm only from ARMED or COUNTDOWN, so at most one
        // of the two is active at a time.
        arm.active = c != null && !c.interceptorMode() && !c.satelliteMode()
            && c.state() == SiloControllerEntity.State.READY;
        disarm.active = c != null && !c.interceptorMode() && !c.satelliteMode()
            && (c.state() == SiloControllerEntity.State.ARMED
                || c.state() == SiloControllerEntity.State.COUNTDOWN);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partial, int mx, int my) {
        // Translating by leftPos/topPos lets every SiloLayout rect be used directly; the matching
        // popPose at the end must stay paired with this push.
        g.pose().pushPose();
        g.pose().translate(leftPos, topPos, 0);
        // A solid backing fill comes first, so the panel area is covered even when neither tab
        // texture exists.
        g.fill(0, 0, SiloLayout.WIDTH, SiloLayout.HEIGHT, -15524059);
        if (launch ? launchAvailable : rocketAvailable) {
            g.blit(launch ? LAUNCH_TEXTURE : ROCKET_TEXTURE, 0, 0,
                0, 0, SiloLayout.WIDTH, SiloLayout.HEIGHT,
                SiloLayout.WIDTH, SiloLayout.HEIGHT);
        } else {
            // Fallback panels: the rects shared by both tabs, then those of the current tab.
            for (LayoutRect r : SiloLayout.COMMON) {
                panel(g, r);
            }
            for (LayoutRect r : launch ? SiloLayout.LAUNCH : SiloLayout.ROCKET) {
                panel(g, r);
            }
        }
        line(g, title, SiloLayout.TITLE.x() + 4, SiloLayout.TITLE.y() + 2,
            SiloLayout.TITLE.w() - 32, TEXT);
        SiloControllerEntity c = controller();
        // With no controller the lamp shows state ordinal 0.
        int state = c == null ? 0 : c.state().ordinal();
        // The lamp colour is filled beneath the sprite, so it still shows when the widget sheet is
        // missing and sprite draws nothing; the sprite column is chosen by state, ten pixels per
        // state.
        g.fill(SiloLayout.STATUS.x() + 2, SiloLayout.STATUS.y() + 2,
            SiloLayout.STATUS.x() + 12, SiloLayout.STATUS.y() + 12, LAMPS[state]);
        sprite(g, SiloLayout.STATUS.x() + 2, SiloLayout.STATUS.y() + 2,
            SiloLayout.SPRITE_LAMPS.x() + state * 10,
            SiloLayout.SPRITE_LAMPS.y(), 10, 10);
        small(g, c == null ? text("waiting") : c.status(),
            SiloLayout.STATUS.x() + 16, SiloLayout.STATUS.y() + 4,
            SiloLayout.STATUS.w() - 19, TEXT);
        // Both tabs show the rocket column diagram; only the panel drawn beside it changes.
        LaunchDiagram diagram = ClientLaunchDiagrams.at(menu.pos);
        drawDiagram(g, diagram);
        if (launch) {
            drawLaunch(g, diagram, c);
        } else {
            drawRocket(g, diagram);
        }
        g.pose().popPose();
    }

    /**
     * An error located at the site, rather than at none or at a single cell, replaces the diagram
     * heading with a "where.N" message built from the raw location code.
     */
    private void drawDiagram(GuiGraphics g, LaunchDiagram d) {
        boolean siteError = d.errorWhere() != LaunchDiagram.WHERE_NONE
            && d.errorWhere() != LaunchDiagram.WHERE_CELL;
        line(g, siteError ? text("where." + d.errorWhere()) : text("diagram"),
            SiloLayout.DIAGRAM.x() + 4, SiloLayout.DIAGRAM.y() + 3,
            SiloLayout.DIAGRAM.w() - 8, siteError ? -46534 : MUTED);
        // Only the first SiloLayout.CELLS cells of a longer column are drawn.
        for (int i = 0; i < Math.min(d.column().size(), SiloLayout.CELLS); i++) {
            drawCell(g, d.column().get(i), i, d);
        }
        // Each ADD suggestion that falls just past the built column, and still inside the drawable
        // cells, becomes a ghost cell whose section is the lowest set bit of the low four mask
        // bits.
        for (LaunchDiagram.Advice a : d.advice()) {
            int i = a.index();
            if (a.action() != LaunchDiagram.Advice.ADD || i < d.column().size()
                || i >= SiloLayout.CELLS) {
                continue;
            }
            // For example a mask of 0b0100 gives section 2; a mask with none of the low four bits
            // set gives 32, which the min below clamps to 3.
            int section = Integer.numberOfTrailingZeros(a.expectedMask() & 0b1111);
            // Ghost cells carry stage -1, which drawCell treats as payload colouring, and fill 0.
            drawCell(g, new LaunchDiagram.Cell(
                (byte) Math.min(3, section),
                (byte) -1, (byte) 0, LaunchDiagram.Cell.GHOST), i, d);
        }
        // Launch base bar at x 25, 54 pixels wide, below the column at SiloLayout.baseY.
        int bx = 25;
        if (d.site() != LaunchDiagram.SITE_NONE) {
            boolean error = d.errorWhere() == LaunchDiagram.WHERE_BASE;
            // The fill sits under the base sprite so the fallback still shows a bar; during
            // blink-on phases of a base error it takes the error colour.
            g.fill(bx, SiloLayout.baseY(), bx + 54, SiloLayout.baseY() + 8,
                error && blink() ? -46534 : -9797497);
            LayoutRect base = d.site() == LaunchDiagram.SITE_SILO
                ? SiloLayout.SPRITE_BASE_SILO : SiloLayout.SPRITE_BASE_PLATFORM;
            sprite(g, bx, SiloLayout.baseY(), base.x(), base.y(), 54, 8);
            // The top two rows are painted again after the sprite, so a base error stays visible
            // even where the sprite covers the fill.
            if (error && blink()) {
                g.fill(bx, SiloLayout.baseY(), bx + 54, SiloLayout.baseY() + 2, -46534);
            }
        }
    }

    /**
     * Alternates every 400 ms: at 1000 ms, 1000/400 = 2 is even and gives true; at 1300 ms, 3 is
     * odd and gives false.
     */
    private static boolean blink() {
        return Util.getMillis() / 400L % 2L == 0L;
    }

    /**
     * The cell state picks both the sprite column (state times 18 pixels) and the border colour; a
     * blinking error outranks ghost, which outranks selection.
     */
    private void drawCell(GuiGraphics g, LaunchDiagram.Cell c, int index, LaunchDiagram d) {
        int x = SiloLayout.cellX();
        int y = SiloLayout.cellY(index);
        boolean ghost = c.has(LaunchDiagram.Cell.GHOST);
        // A cell counts as in error when it has its own ERROR flag or when the diagram points at
        // this exact index.
        boolean error = c.has(LaunchDiagram.Cell.ERROR) || d.errorWhere() == LaunchDiagram.WHERE_CELL
            && d.errorCell() == index;
        // A diagram error key starting with "charge_" also marks every warhead cell, without any
        // cell index being needed.
        error |= d.error().startsWith("charge_")
            && c.section() == RocketComposition.Section.WARHEAD.ordinal();
        int state = error && blink() ? SiloLayout.CELL_ERROR : ghost ? SiloLayout.CELL_GHOST : menu.selected() == index ? SiloLayout.CELL_SELECTED : SiloLayout.CELL_NORMAL;
        // A stage outside the colour table, including the -1 used for payload and ghost cells,
        // gets a fixed fallback colour.
        int colour = c.stage() >= 0 && c.stage() < SiloLayout.STAGE_COLOURS.length
            ? SiloLayout.STAGE_COLOURS[c.stage()] : -2565928;
        if (!ghost) {
            // Real cells get a stage bracket at the left: a 4-pixel bar down the cell and a
            // 1-pixel tick across its top.
            g.fill(9, y, 13, y + 10, colour);
            g.fill(9, y, 18, y + 1, colour);
            // The stage label is written only on the first cell of a run sharing one stage; index
            // 0 always starts a run, and index-1 is safe here because ghost cells skip this block.
            boolean first = index == 0 || d.column().get(index - 1).stage() != c.stage();
            if (first) {
                small(g, c.stage() >= 0 && c.stage() < SiloLayout.STAGE_COLOURS.length
                    ? text("stage.short", c.stage() + 1) : text("payload.short"),
                    19, y + 2, SiloLayout.cellX() - 9 - 11, colour);
            }
        }
        int border = state == SiloLayout.CELL_ERROR ? -46534
            : state == SiloLayout.CELL_SELECTED ? ACCENT : ghost ? -11046793 : colour;
        g.fill(x, y, x + 18, y + 10, border);
        g.fill(x + 1, y + 1, x + 18 - 1, y + 10 - 1,
            ghost ? -15260115 : -13614259);
        if (c.section() >= 0 && c.section() < RocketComposition.Section.values().length) {
            // A tint of -1 unpacks to 1,1,1,1 in tintedSprite and leaves the sprite unchanged;
            // 0x80ffffff keeps the colour but sets alpha to 128/255, about half opacity.
            int tint = state == SiloLayout.CELL_ERROR || state == SiloLayout.CELL_SELECTED ? -1 : ghost ? 0x80ffffff : colour;
            if (c.section() == RocketComposition.Section.KILL_VEHICLE.ordinal()) {
                tintedSprite(g, x, y,
                    SiloLayout.SPRITE_CELL_KILL_VEHICLE.x() + state * 18,
                    SiloLayout.SPRITE_CELL_KILL_VEHICLE.y(), 18, 10, tint);
            } else if (c.section() == RocketComposition.Section.SATELLITE.ordinal()) {
                tintedSprite(g, x, y,
                    SiloLayout.SPRITE_CELL_SATELLITE.x() + state * 18,
                    SiloLayout.SPRITE_CELL_SATELLITE.y(), 18, 10, tint);
            } else {
                tintedSprite(g, x, y,
                    SiloLayout.SPRITE_CELLS.x() + state * 18,
                    SiloLayout.SPRITE_CELLS.y() + c.section() * 10,
                    18, 10, tint);
            }
            // Without the widget sheet no sprite appears, so a filled inset shape stands in: inset
            // 6 for section 3, 3 for section 0 and 4 otherwise, with a crossbar for section 2.
            if (!widgetsAvailable) {
                // Fallback glyphs when the widget sheet is missing.
                int inset = c.section() == 3 ? 6 : c.section() == 0 ? 3 : 4;
                g.fill(x + inset, y + 2, x + 18 - inset,
                    y + 10 - 2, border);
                if (c.section() == 2) {
                    g.fill(x + 2, y + 4, x + 18 - 2, y + 5, border);
                }
            }
        }
        // Fill bar for section 1 cells or any LOADED cell: a fill of 50 gives 24*50/100 = 12
        // pixels, and integer division turns 3% into 0 pixels.
        if (!ghost && (c.section() == 1 || c.has(LaunchDiagram.Cell.LOADED))) {
            int fill = Math.clamp(c.fill(), 0, 100);
            g.fill(66, y + 3, 90, y + 7, -13614259);
            // LIQUID cells use a fixed colour that drawRocket also uses for propellant 1, so both
            // views match.
            g.fill(66, y + 3, 66 + 24 * fill / 100, y + 7,
                c.has(LaunchDiagram.Cell.LIQUID) ? -11557927 : colour);
        }
    }

    /**
     * Rocket tab: stage table, selected-section header, bay slot frames, section stats, first
     * advice line and the player inventory backdrop.
     */
    private void drawRocket(GuiGraphics g, LaunchDiagram d) {
        int sx = SiloLayout.STAGES.x();
        int sy = SiloLayout.STAGES.y();
        int[] columns = {SiloLayout.C_STAGE, SiloLayout.C_TANKS, SiloLayout.C_TWR, SiloLayout.C_DV, SiloLayout.C_BURN, SiloLayout.C_REACH};
        String[] headers = {"stage", "tanks", "twr", "dv", "burn", "reach"};
        for (int i = 0; i < columns.length; i++) {
            // Each column may use the space up to the next column minus a 2-pixel gap; the last
            // column gets a fixed 45.
            dense(g, text("table." + headers[i]), sx + columns[i], sy + 1,
                (i + 1 < columns.length ? columns[i + 1] - columns[i] - 2 : 45), MUTED);
        }
        List<LaunchDiagram.StageInfo> rows = stages.rows(d);
        // At most three rows are drawn, even if ConsoleStages returns more.
        for (int i = 0; i < Math.min(MAX_TABLE_STAGES, rows.size()); i++) {
            LaunchDiagram.StageInfo s = rows.get(i);
            int yy = sy + SiloLayout.STAGE_HEADER + i * SiloLayout.STAGE_ROW;
            // Row backgrounds alternate between two translucent colours on even and odd rows.
            g.fill(sx + 1, yy, SiloLayout.STAGES.right() - 1, yy + SiloLayout.STAGE_ROW,
                i % 2 == 0 ? 1429161552 : 573523536);
            // The tanks column reads as count and fill, for example 2 tanks at 75% gives "2× 75%".
            String[] values = {Integer.toString(i + 1), s.tanks() + "× " + s.fill() + "%",
                ConsoleNumbers.number(s.twr()), ConsoleNumbers.number(s.deltaV()),
                ConsoleNumbers.number(s.burnSeconds()), ConsoleNumbers.number(s.reachUpTo())};
            for (int j = 0; j < columns.length; j++) {
                dense(g, Component.literal(values[j]), sx + columns[j], yy + 1,
                    (j + 1 < columns.length ? columns[j + 1] - columns[j] - 2 : 45),
                    j == 0 ? SiloLayout.STAGE_COLOURS[i] : TEXT);
            }
            // A 27-pixel fill bar under the tanks text: fill 40 gives 27*40/100 = 10 pixels;
            // values are clamped to 0–100 first.
            int barWidth = 27;
            g.fill(sx + SiloLayout.C_TANKS, yy + 9, sx + SiloLayout.C_TANKS + barWidth, yy + 11, -13614259);
            g.fill(sx + SiloLayout.C_TANKS, yy + 9, sx + SiloLayout.C_TANKS + barWidth * Math.clamp(s.fill(), 0, 100) / 100, yy + 11,
                s.propellant() == 1 ? -11557927 : -2062276);
        }
        if (rows.isEmpty()) {
            small(g, text("stages.empty"), sx + 5, sy + 20, SiloLayout.STAGES.w() - 10, MUTED);
        }
        RocketComposition.Section selected = menu.selectedSection();
        if (selected == null) {
            small(g, text("select"), SiloLayout.SECTION.x() + 4, SiloLayout.SECTION.y() + 2,
                SiloLayout.SECTION.w() - 34, ACCENT);
        } else {
            line(g, text("selected", menu.selected() + 1, sectionName(selected.ordinal())),
                SiloLayout.SECTION.x() + 4, SiloLayout.SECTION.y() + 2,
                SiloLayout.SECTION.w() - 34, ACCENT);
        }
        // Bay slots past the selected section's active count, or every slot when nothing is
        // selected, are painted over as unused.
        int active = selected == null ? 0 : WarheadBay.activeSlots(selected);
        for (int i = active; i < SiloLayout.SLOT_X.length; i++) {
            g.fill(SiloLayout.SLOT_X[i] - 1, SiloLayout.SLOT_Y[i] - 1,
                SiloLayout.SLOT_X[i] + 17, SiloLayout.SLOT_Y[i] + 17, -14011871);
        }
        if (selected != null) {
            for (int i = 0; i < WarheadBay.activeSlots(selected); i++) {
                int xx = SiloLayout.SLOT_X[i];
                int yy = SiloLayout.SLOT_Y[i];
                g.fill(xx - 1, yy - 1, xx + 17, yy + 17, menu.locked() ? -9019830 : -10389375);
                g.fill(xx, yy, xx + 16, yy + 16, -15721438);
                // The index check guards against a layout with more slot positions than the menu
                // has slots; ghost icons show only in empty slots.
                if (i < menu.slots.size() && menu.slots.get(i).getItem().isEmpty()) {
                    drawGhost(g, selected, i, xx, yy);
                }
            }
            drawSectionStats(g, d, selected);
        }
        // Only the first advice entry fits in the two-line box; hovering the box lists every entry
        // through tooltipAt.
        ConsoleDraw.wrap(g, font, d.advice().isEmpty()
            ? text(menu.locked() ? "locked" : "advice.ready")
            : adviceText(d.advice().getFirst()),
            SiloLayout.ADVICE.x() + 3, SiloLayout.ADVICE.y() + 1,
            SiloLayout.ADVICE.w() - 6, d.advice().isEmpty() ? MUTED : -1589639, 0.6666667f, 2);
        // Backdrop for the 3×9 main inventory plus the hotbar, which is drawn at its own y as the
        // fourth row.
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 9; col++) {
                int xx = SiloLayout.INV_X + col * 18;
                int yy = row == 3 ? SiloLayout.HOTBAR_Y : SiloLayout.INV_Y + row * 18;
                g.fill(xx - 1, yy - 1, xx + 17, yy + 17, -12561316);
                g.fill(xx, yy, xx + 16, yy + 16, -15260115);
            }
        }
    }

    /**
     * Slots whose section has no slot type at that index get no ghost icon.
     */
    private void drawGhost(GuiGraphics g, RocketComposition.Section section, int slot, int x, int y) {
        WarheadBay.SlotType type = WarheadBay.type(section, slot);
        if (type == null) {
            return;
        }
        int ghost = switch (type) {
            // Charge slots cycle through ghost frames 0, 1 and 2, moving on every 1.8 s: at 4000
            // ms, 4000/1800 = 2 and 2 % 3 selects frame 2.
            case CHARGE -> (int) (Util.getMillis() / 1800L % 3L);
            case SECONDARY -> 3;
            case TAMPER -> 4;
            case BOMB -> 5;
            case PROPELLANT -> 6;
            case GUIDANCE -> 7;
            case SATELLITE -> 8;
        };
        if (widgetsAvailable) {
            // Each ghost frame is 16 pixels wide on the sheet, drawn with a translucent tint so it
            // reads as a placeholder.
            tintedSprite(g, x, y, SiloLayout.SPRITE_GHOSTS.x() + ghost * 16,
                SiloLayout.SPRITE_GHOSTS.y(), 16, 16, 1300793480);
        } else {
            // Fallback without the sheet: a small square plus a short per-type label.
            g.fill(x + 4, y + 4, x + 12, y + 12, -13284267);
            line(g, text("slot.short." + type.name().toLowerCase(Locale.ROOT)),
                x + 3, y + 4, 10, MUTED);
        }
    }

    /**
     * Lines are stacked 8 pixels apart, with the first in the accent colour; some sections instead
     * draw a wrapped hint.
     */
    private void drawSectionStats(GuiGraphics g, LaunchDiagram d, RocketComposition.Section selected) {
        List<Component> lines = new ArrayList<>();
        SiloControllerEntity c = controller();
        // The satellite section draws its own three lines and then wraps the launch hint directly
        // below them (three lines put it 24 pixels lower), returning early so the shared loop does
        // not draw them again.
        if (selected == RocketComposition.Section.SATELLITE) {
            lines.add(sectionName(selected.ordinal()));
            lines.add(fairing(c));
            lines.add(orbitReach(c));
            for (int i = 0; i < lines.size(); i++) {
                small(g, lines.get(i), SiloLayout.SECTION_STATS.x() + 2,
                    SiloLayout.SECTION_STATS.y() + 2 + i * 8,
                    SiloLayout.SECTION_STATS.w() - 4,
                    i == 0 ? ACCENT : TEXT);
            }
            ConsoleDraw.wrap(g, font, satelliteText("launch_hint"),
                SiloLayout.SECTION_STATS.x() + 2,
                SiloLayout.SECTION_STATS.y() + 2 + lines.size() * 8,
                SiloLayout.SECTION_STATS.w() - 4, MUTED, 0.6666667f, 3);
            return;
        }
        if (selected == RocketComposition.Section.KILL_VEHICLE) {
            lines.add(text("kill_vehicle"));
            lines.add(text("mass", ConsoleNumbers.number(d.warhead().mass())));
            lines.add(guidanceName(d.guidance()));
            lines.add(text("exo_only"));
        } else if (selected == RocketComposition.Section.WARHEAD) {
            LaunchDiagram.WarheadInfo w = d.warhead();
            Warhead.Kind[] kinds = Warhead.Kind.values();
            // A kind byte outside Warhead.Kind falls back to the first kind instead of indexing
            // out of bounds.
            int kind = w.kind() >= 0 && w.kind() < kinds.length ? (int) w.kind() : 0;
            lines.add(text("warhead." + kinds[kind].name().toLowerCase(Locale.ROOT)));
            lines.add(text("power", ConsoleNumbers.number(w.power())));
            lines.add(text("radius", w.radius()));
            lines.add(text("fallout", w.fallout()));
            lines.add(text("mass", ConsoleNumbers.number(w.mass())));
        } else if (selected == RocketComposition.Section.GUIDANCE) {
            lines.add(guidanceName(d.guidance()));
            lines.add(text("cep", ConsoleNumbers.number(d.cep())));
        } else if (selected == RocketComposition.Section.TANK && menu.selected() >= 0
            && menu.selected() < d.column().size()) {
            LaunchDiagram.Cell cell = d.column().get(menu.selected());
            lines.add(text(cell.has(LaunchDiagram.Cell.LIQUID) ? "liquid.short" : "solid"));
            lines.add(text("fill", cell.fill()));
        } else {
            ConsoleDraw.wrap(g, font, text("engine.hint"),
                SiloLayout.SECTION_STATS.x() + 2, SiloLayout.SECTION_STATS.y() + 2,
                SiloLayout.SECTION_STATS.w() - 4, TEXT, 0.75f, 5);
        }
        for (int i = 0; i < lines.size(); i++) {
            small(g, lines.get(i), SiloLayout.SECTION_STATS.x() + 2,
                SiloLayout.SECTION_STATS.y() + 2 + i * 8,
                SiloLayout.SECTION_STATS.w() - 4, i == 0 ? ACCENT : TEXT);
        }
    }

    private static Component satelliteText(String key, Object... args) {
        return text("satellite." + key, args);
    }

    /**
     * A missing controller or empty fairing both give the "empty" text, so this is safe to call
     * with null.
     */
    private static Component fairing(@Nullable SiloControllerEntity c) {
        SatelliteKind kind = c == null ? null : c.satelliteKind();
        return satelliteText("fairing", kind == null ? satelliteText("empty")
            : Component.translatable("satellite.create_nuclearindustry"
                + ".kind." + kind.name().toLowerCase(Locale.ROOT)));
    }

    private static Component orbitReach(@Nullable SiloControllerEntity c) {
        OrbitType reach = c == null ? null : c.orbitReach();
        return satelliteText("reach", reach == null ? satelliteText("reach_none")
            : Component.translatable("satellite.create_nuclearindustry"
                + ".orbit." + reach.name().toLowerCase(Locale.ROOT)));
    }

    /**
     * Formats with Locale.ROOT, so the decimal separator is always '.' whatever the client locale;
     * c must not be null.
     */
    private static Component deltaV(SiloControllerEntity c) {
        return satelliteText("delta_v", String.format(Locale.ROOT, "%.1f", c.orbitDeltaV()),
            String.format(Locale.ROOT, "%.1f", c.leoDeltaV()),
            String.format(Locale.ROOT, "%.1f", c.geoDeltaV()));
    }

    private static Component adviceText(LaunchDiagram.Advice a) {
        return Component.translatable("silo.create_nuclearindustry"
            + ".advice." + a.key(), a.arg());
    }

    /**
     * Three layouts, tested in order: satellite mode, interceptor mode, then manual targeting; the
     * first two return early, and interceptor mode draws no countdown.
     */
    private void drawLaunch(GuiGraphics g, LaunchDiagram d, @Nullable SiloControllerEntity c) {
        if (c != null && c.satelliteMode()) {
            g.fill(SiloLayout.TARGET.x() + 3, SiloLayout.TARGET.y() + 13,
                SiloLayout.TARGET.right() - 3, SiloLayout.TARGET.bottom() - 3, PANEL);
            small(g, Component.translatable("silo.create_nuclearindustry"
                + ".satellite.controlled"), SiloLayout.TARGET.x() + 5,
                SiloLayout.TARGET.y() + 3, SiloLayout.TARGET.w() - 10, MUTED);
            // A network code that LinkCode does not consider complete switches the text to the
            // no-network message and hint.
            boolean networked = LinkCode.complete(c.network());
            small(g, networked ? satelliteText("network", c.network())
                : satelliteText("no_network"), SiloLayout.TARGET.x() + 5,
                SiloLayout.TARGET.y() + 17, SiloLayout.TARGET.w() - 10,
                networked ? ACCENT : -19641);
            ConsoleDraw.wrap(g, font, satelliteText(networked ? "launch_hint" : "network_hint"),
                SiloLayout.TARGET.x() + 5, SiloLayout.TARGET.y() + 30,
                SiloLayout.TARGET.w() - 10, TEXT, 0.75f, 3);
            checklist(g, c, networked);
            g.fill(SiloLayout.REDSTONE.x() + 2, SiloLayout.REDSTONE.y() + 2,
                SiloLayout.REDSTONE.right() - 2, SiloLayout.REDSTONE.bottom() - 2, SCREEN);
            ConsoleDraw.wrap(g, font, satelliteText("launch_steps"),
                SiloLayout.REDSTONE.x() + 5, SiloLayout.REDSTONE.y() + 4,
                SiloLayout.REDSTONE.w() - 10, TEXT, 0.75f, 4);
            // Readout rows are 11 pixels apart; the orbit-reach row (index 2) takes the error
            // colour while no orbit is reachable.
            List<Component> lines = List.of(c.satelliteStatus(), fairing(c),
                orbitReach(c), deltaV(c), text("reach", ConsoleNumbers.number(d.reach())));
            for (int i = 0; i < lines.size(); i++) {
                small(g, lines.get(i), SiloLayout.READOUT.x() + 5,
                    SiloLayout.READOUT.y() + 5 + i * 11, SiloLayout.READOUT.w() - 10,
                    i == 0 ? ACCENT : c.orbitReach() == null && i == 2 ? -46534 : TEXT);
            }
            countdown(g, c);
            return;
        }
        if (c != null && c.interceptorMode()) {
            ConsoleDraw.wrap(g, font, text("interceptor_controlled"),
                SiloLayout.TARGET.x() + 5, SiloLayout.TARGET.y() + 3,
                SiloLayout.TARGET.w() - 10, MUTED, 0.75f, 2);
            small(g, c.pendingTarget() == null ? text("target.none")
                    : Component.translatable("silo.create_nuclearindustry"
                        + ".goggles.engaging", RadarModel.designation(c.pendingTarget())),
                SiloLayout.READOUT.x() + 5, SiloLayout.READOUT.y() + 5,
                SiloLayout.READOUT.w() - 10, ACCENT);
            return;
        }
        small(g, text("target"), SiloLayout.TARGET.x() + 5, SiloLayout.TARGET.y() + 3,
            SiloLayout.TARGET.w() - GPS_W - 8, MUTED);
        LayoutRect[] boxes = {SiloLayout.BOX_X, SiloLayout.BOX_Y, SiloLayout.BOX_Z};
        String[] axes = {"X", "Y", "Z"};
        // The axis letters sit at the right edge of each coordinate box, inside the box's own
        // rect.
        for (int i = 0; i < boxes.length; i++) {
            line(g, Component.literal(axes[i]), boxes[i].right() - 9, SiloLayout.TARGET.y() + 4,
                8, ACCENT);
        }
        List<Component> lines = List.of(
            text("reach", ConsoleNumbers.number(d.reach())),
            text("guidance", guidanceName(d.guidance()), ConsoleNumbers.number(d.cep())),
            text("flight", c == null ? "—" : ConsoleNumbers.number(c.flightTicks() / 20.0)),
            c != null && c.target() != null ? text("target.xyz",
                c.target().getX(), c.target().getY(), c.target().getZ())
                : text("target.none"),
            text("delay", ConsoleNumbers.number(d.launchDelay() / 20.0)));
        for (int i = 0; i < lines.size(); i++) {
            small(g, lines.get(i), SiloLayout.READOUT.x() + 5, SiloLayout.READOUT.y() + 5 + i * 11,
                SiloLayout.READOUT.w() - 10, i == 0 ? ACCENT : TEXT);
        }
        // The GPS mark is drawn only in this manual layout, matching the satelliteMode exclusion
        // in tooltipAt.
        if (c != null && c.gpsGuided()) {
            gps(g);
        }
        countdown(g, c);
        if (!launchAvailable) {
            // Fallback lever icon when the launch texture is missing.
            g.renderItem(Items.LEVER.getDefaultInstance(),
                SiloLayout.REDSTONE.x() + 4, SiloLayout.REDSTONE.y() + 10);
        }
        ConsoleDraw.wrap(g, font, text("redstone"),
            SiloLayout.REDSTONE.x() + 80, SiloLayout.REDSTONE.y() + 3,
            SiloLayout.REDSTONE.w() - 85, TEXT, 0.75f, 4);
    }

    /**
     * Drawn over the combined Arm/Disarm area, which updateControls leaves hidden in satellite
     * mode, so the checklist replaces those buttons.
     */
    private void checklist(GuiGraphics g, SiloControllerEntity c, boolean networked) {
        g.fill(SiloLayout.ARM.x(), SiloLayout.ARM.y(),
            SiloLayout.DISARM.right(), SiloLayout.DISARM.bottom(), -14011871);
        g.fill(SiloLayout.ARM.x() + 1, SiloLayout.ARM.y() + 1,
            SiloLayout.DISARM.right() - 1, SiloLayout.DISARM.bottom() - 1, SCREEN);
        // The ready check also passes during COUNTDOWN, so a running launch keeps all four ticks.
        boolean[] done = {
            c.satelliteKind() != null, c.orbitReach() != null, networked,
            c.state() == SiloControllerEntity.State.READY
                || c.state() == SiloControllerEntity.State.COUNTDOWN
        };
        String[] keys = {"check.fairing", "check.orbit", "check.network", "check.ready"};
        for (int i = 0; i < keys.length; i++) {
            // Rows are 9 pixels apart, starting 3 pixels below the top of the Arm rect.
            int y = SiloLayout.ARM.y() + 3 + i * 9;
            small(g, Component.literal(done[i] ? "✔" : "✘"), SiloLayout.ARM.x() + 4, y, 8,
                done[i] ? ACCENT : -46534);
            small(g, satelliteText(keys[i]), SiloLayout.ARM.x() + 13, y,
                SiloLayout.DISARM.right() - SiloLayout.ARM.x() - 16, done[i] ? TEXT : MUTED);
        }
    }

    /**
     * Uses lamp colour 2 and lamp sprite column 2 (20 = 2 × 10); the area from the right edge
     * minus GPS_W-2, 14 pixels high, is what tooltipAt tests for the GPS tooltip.
     */
    private void gps(GuiGraphics g) {
        int x = SiloLayout.TARGET.right() - GPS_W - 2;
        int y = SiloLayout.TARGET.y() + 2;
        g.fill(x, y, x + 10, y + 10, LAMPS[2]);
        sprite(g, x, y, SiloLayout.SPRITE_LAMPS.x() + 20, SiloLayout.SPRITE_LAMPS.y(), 10, 10);
        small(g, satelliteText("gps"), x + 12, y + 2, 14, ACCENT);
    }

    /**
     * Shows seconds left during COUNTDOWN and a standby text otherwise.
     */
    private void countdown(GuiGraphics g, @Nullable SiloControllerEntity c) {
        small(g, text("countdown"), SiloLayout.COUNTDOWN.x() + 5, SiloLayout.COUNTDOWN.y() + 3,
            SiloLayout.COUNTDOWN.w() - 10, MUTED);
        boolean counting = c != null && c.state() == SiloControllerEntity.State.COUNTDOWN;
        Component seconds = counting
            ? text("seconds", String.format(Locale.ROOT, "%.1f", Math.max(0, c.countdown()) / 20.0))
            : text("standby");
        g.pose().pushPose();
        g.pose().translate(SiloLayout.COUNTDOWN.x() + 6, SiloLayout.COUNTDOWN.y() + 16, 0);
        // Drawn at double scale, so the width limit passed to line is halved to stay within the
        // panel.
        g.pose().scale(2f, 2f, 1f);
        line(g, seconds, 0, 0, (SiloLayout.COUNTDOWN.w() - 12) / 2,
            counting ? -46534 : -19641);
        g.pose().popPose();
    }

    private void panel(GuiGraphics g, LayoutRect r) {
        g.fill(r.x(), r.y(), r.right(), r.bottom(), -12428959);
        g.fill(r.x() + 1, r.y() + 1, r.right() - 1, r.bottom() - 1, -14996685);
    }

    /**
     * Silently draws nothing when the widget sheet is missing; callers that need a visible
     * fallback draw it themselves.
     */
    private void sprite(GuiGraphics g, int x, int y, int u, int v, int w, int h) {
        if (widgetsAvailable) {
            g.blit(WIDGETS, x, y, u, v, w, h, SiloLayout.WIDGETS_SIZE, SiloLayout.WIDGETS_SIZE);
        }
    }

    /**
     * Text helpers for full, 0.75 and two-thirds scale, each limited to the given width by
     * ConsoleDraw.
     */
    private void line(GuiGraphics g, Component text, int x, int y, int width, int color) {
        ConsoleDraw.line(g, font, text, x, y, width, color, 1f);
    }

    private void small(GuiGraphics g, Component text, int x, int y, int width, int color) {
        ConsoleDraw.line(g, font, text, x, y, width, color, 0.75f);
    }

    private void dense(GuiGraphics g, Component text, int x, int y, int width, int color) {
        ConsoleDraw.line(g, font, text, x, y, width, color, 0.6666667f);
    }

    /**
     * Flushes pending draws first so the colour change below affects only this sprite, then resets
     * colour and blending so later draws are not tinted.
     */
    private void tintedSprite(GuiGraphics g, int x, int y, int u, int v,
        int w, int h, int tint) {
        g.flush();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Unpacks ARGB: for example 0x80ffffff gives red, green and blue 1.0 and alpha 128/255.
        g.setColor((tint >> 16 & 255) / 255f, (tint >> 8 & 255) / 255f,
            (tint & 255) / 255f, (tint >>> 24) / 255f);
        sprite(g, x, y, u, v, w, h);
        g.setColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
    }

    /**
     * Left empty so the default title and inventory labels are not drawn; renderBg draws the title
     * itself.
     */
    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
    }

    /**
     * On the launch tab the menu slots are neither drawn nor, through isHovering below, hoverable,
     * so hidden slots cannot be clicked or show tooltips.
     */
    @Override
    protected void renderSlot(GuiGraphics g, Slot slot) {
        if (!launch) {
            super.renderSlot(g, slot);
        }
    }

    @Override
    protected boolean isHovering(int x, int y, int w, int h, double mx, double my) {
        return !launch && super.isHovering(x, y, w, h, mx, my);
    }

    /**
     * A left click on a diagram cell is always consumed, but only a real cell with a known section
     * sends action 3 with its index to change the selection.
     */
    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button == 0) {
            LaunchDiagram d = ClientLaunchDiagrams.at(menu.pos);
            // Converts to panel-relative coordinates and passes the built column length as the
            // cell count.
            int index = ConsoleNumbers.cellAt(mx - leftPos, my - topPos, d.column().size());
            if (index >= 0) {
                LaunchDiagram.Cell cell = d.column().get(index);
                if (!cell.has(LaunchDiagram.Cell.GHOST)
                    && cell.section() >= 0 && cell.section() < RocketComposition.Section.values().length) {
                    send(3, BlockPos.ZERO, index);
                }
                return true;
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        // Controls are refreshed before super.render draws them, so visibility and enabled state
        // are never a frame behind.
        updateControls();
        super.render(g, mx, my, partial);
        renderTooltip(g, mx, my);
    }

    /**
     * Console lines replace the vanilla tooltip; over a filled slot, while nothing is carried,
     * they are appended beneath the item's own tooltip instead.
     */
    @Override
    protected void renderTooltip(GuiGraphics g, int mx, int my) {
        List<Component> tooltip = tooltipAt(mx - leftPos, my - topPos);
        if (tooltip.isEmpty()) {
            super.renderTooltip(g, mx, my);
        } else if (menu.getCarried().isEmpty()
            && hoveredSlot != null && hoveredSlot.hasItem()) {
            // The item's own tooltip comes first, followed by the console lines.
            List<Component> combined = new ArrayList<>(getTooltipFromContainerItem(
                hoveredSlot.getItem()));
            combined.addAll(tooltip);
            g.renderTooltip(font, combined, hoveredSlot.getItem().getTooltipImage(),
                hoveredSlot.getItem(), mx, my);
        } else {
            g.renderComponentTooltip(font, tooltip, mx, my);
        }
    }

    /**
     * Collects every console tooltip line for a panel-relative point; several regions can add
     * lines to the same list, and an empty list means the vanilla tooltip is used.
     */
    private List<Component> tooltipAt(int mx, int my) {
        LaunchDiagram d = ClientLaunchDiagrams.at(menu.pos);
        List<Component> lines = new ArrayList<>();
        if (SiloLayout.STATUS.contains(mx, my) && controller() != null) {
            lines.add(controller().status());
        }
        // Hit area matches the mark drawn by gps: from the right edge minus GPS_W-2 to the right
        // edge, and 14 pixels high from the top of the target panel.
        if (launch && controller() != null && controller().gpsGuided()
            && !controller().satelliteMode()
            && mx >= SiloLayout.TARGET.right() - GPS_W - 2 && mx < SiloLayout.TARGET.right()
            && my >= SiloLayout.TARGET.y() && my < SiloLayout.TARGET.y() + 14) {
            lines.add(Component.translatable("silo.create_nuclearindustry.satellite.gps"));
        }
        int index = ConsoleNumbers.cellAt(mx, my, d.column().size());
        if (index >= 0) {
            LaunchDiagram.Cell cell = d.column().get(index);
            lines.add(text("selected", index + 1, sectionName(cell.section())));
            // Only stages 0–2 get a stage line; payload cells with stage -1 get none.
            if (cell.stage() >= 0 && cell.stage() < 3) {
                lines.add(text("stage.number", cell.stage() + 1));
            }
            if (cell.section() == 1) {
                lines.add(text(cell.has(LaunchDiagram.Cell.LIQUID) ? "liquid" : "solid"));
                lines.add(text("fill", cell.fill()));
            }
            // When the diagram's error cell is the hovered one, the controller status is added,
            // since it describes that error.
            if (d.errorCell() == index && controller() != null) {
                lines.add(controller().status());
            }
            for (LaunchDiagram.Advice a : d.advice()) {
                if (a.index() == index) {
                    lines.add(adviceText(a));
                }
            }
            if (!cell.has(LaunchDiagram.Cell.GHOST)) {
                lines.add(text("cell.hint"));
            }
        } else if (SiloLayout.DIAGRAM.contains(mx, my)) {
            // Suggested cells lie past the built column, so test each against a column long enough to hold it.
            for (LaunchDiagram.Advice a : d.advice()) {
                if (a.action() == LaunchDiagram.Advice.ADD
                    && ConsoleNumbers.cellAt(mx, my, a.index() + 1) == a.index()) {
                    lines.add(adviceText(a));
                }
            }
            // The lower part of the diagram, from the base bar down, explains the launch site type
            // using its raw code.
            if (my >= SiloLayout.baseY()) {
                lines.add(text("site." + d.site()));
            }
        }
        if (!launch && SiloLayout.STAGES.contains(mx, my)) {
            // Integer division truncates toward zero, so a point up to one row height above the
            // first data row would also give row 0; the explicit header check below excludes it.
            int row = (my - SiloLayout.STAGES.y() - SiloLayout.STAGE_HEADER) / SiloLayout.STAGE_ROW;
            lines.add(text("table.hint"));
            List<LaunchDiagram.StageInfo> rows = stages.rows(d);
            // Rows with no stage data in the diagram mean ConsoleStages produced them itself, and
            // the tooltip marks them as estimated.
            if (d.stages().isEmpty() && !rows.isEmpty()) {
                lines.add(text("stages.estimated"));
            }
            if (my >= SiloLayout.STAGES.y() + SiloLayout.STAGE_HEADER && row < rows.size()) {
                LaunchDiagram.StageInfo s = rows.get(row);
                lines.add(text("stage.number", row + 1));
                lines.add(text(s.propellant() == 1 ? "liquid" : "solid"));
                lines.add(text("fill", s.fill()));
                lines.add(text("stage.stats", ConsoleNumbers.number(s.twr()),
                    ConsoleNumbers.number(s.deltaV()), ConsoleNumbers.number(s.burnSeconds()),
                    ConsoleNumbers.number(s.reachUpTo())));
            }
        }
        if (!launch && SiloLayout.ADVICE.contains(mx, my)) {
            for (LaunchDiagram.Advice a : d.advice()) {
                lines.add(adviceText(a));
            }
        }
        // Slot hover tests reuse the 16-pixel slot squares and the active count of the selected
        // section, the same bounds drawRocket uses.
        if (!launch && menu.selectedSection() != null) {
            for (int i = 0; i < WarheadBay.activeSlots(menu.selectedSection()); i++) {
                if (mx >= SiloLayout.SLOT_X[i] && mx < SiloLayout.SLOT_X[i] + 16
                    && my >= SiloLayout.SLOT_Y[i] && my < SiloLayout.SLOT_Y[i] + 16) {
                    WarheadBay.SlotType type = WarheadBay.type(menu.selectedSection(), i);
                    if (type != null) {
                        lines.add(text("slot." + type.name().toLowerCase(Locale.ROOT)));
                    }
                    if (menu.locked()) {
                        lines.add(text("locked"));
                    } else if (!menu.getCarried().isEmpty()) {
                        // A WarheadBay refusal becomes a translation key with "refuse." added when
                        // missing: "mass" gives silo.create_nuclearindustry.refuse.mass, and
                        // "refuse.mass" gives the same key.
                        String reason = WarheadBay.refusal(menu.selectedSection(), i, menu.getCarried());
                        if (reason != null) {
                            lines.add(Component.translatable("silo.create_nuclearindustry"
                                + "." + (reason.startsWith("refuse.") ? reason : "refuse." + reason)));
                        } else if (i < menu.slots.size()) {
                            Slot slot = menu.slots.get(i);
                            if (!slot.mayPlace(menu.getCarried())
                                || slot.getItem().getCount() >= slot.getMaxStackSize(menu.getCarried())) {
                                lines.add(text("slot.full"));
                            }
                        }
                    }
                }
            }
        }
        return lines;
    }

    /**
     * Buttons are identified by their SiloLayout rect using reference equality, which selects tab,
     * toggle or arm styling; the widget sits at absolute coordinates for hit testing but draws in
     * panel-relative ones.
     */
    private final class ConsoleButton extends Button {
        private final LayoutRect region;

        ConsoleButton(LayoutRect r, Component label, Button.OnPress action) {
            super(leftPos + r.x(), topPos + r.y(), r.w(), r.h(), label,
                action, DEFAULT_NARRATION);
            region = r;
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mx, int my, float partial) {
            g.pose().pushPose();
            g.pose().translate(leftPos, topPos, 0);
            boolean tab = region == SiloLayout.TAB_ROCKET || region == SiloLayout.TAB_LAUNCH;
            // A tab is selected when it matches the current tab; the other buttons are never
            // selected.
            boolean selected = region == SiloLayout.TAB_LAUNCH ? launch : region == SiloLayout.TAB_ROCKET && !launch;
            // Arm reads as armed while the controller is ARMED or in COUNTDOWN; its label then
            // switches to "armed" and stays bright although updateControls has made the button
            // inactive.
            boolean armed = region == SiloLayout.ARM && controller() != null && (controller().state()
                == SiloControllerEntity.State.ARMED || controller().state() == SiloControllerEntity.State.COUNTDOWN);
            int colour = !active ? -14075842 : isHoveredOrFocused() ? -11966867 : -13612976;
            g.fill(region.x(), region.y(), region.right(), region.bottom(), selected ? -13345703 : colour);
            if (tab) {
                LayoutRect sprite = selected ? SiloLayout.SPRITE_TAB_ACTIVE : SiloLayout.SPRITE_TAB_IDLE;
                sprite(g, region.x(), region.y(), sprite.x(), sprite.y(), region.w(), region.h());
            } else if (region == SiloLayout.AIRBURST) {
                boolean on = controller() != null && controller().airburst();
                // The airburst toggle sprite is taken from the row below, one button height lower,
                // while airburst is on.
                sprite(g, region.x(), region.y(), SiloLayout.SPRITE_TOGGLES.x(),
                    SiloLayout.SPRITE_TOGGLES.y() + (on ? region.h() : 0), region.w(), region.h());
            } else if (region == SiloLayout.ARM || region == SiloLayout.DISARM) {
                // Sprite row for Arm and Disarm: 3 armed, 2 inactive, 1 hovered or focused, 0
                // otherwise, each one Arm-height lower on the sheet.
                int state = armed ? 3 : !active ? 2 : isHoveredOrFocused() ? 1 : 0;
                sprite(g, region.x(), region.y(), SiloLayout.SPRITE_BUTTONS.x(),
                    SiloLayout.SPRITE_BUTTONS.y() + state * SiloLayout.ARM.h(), region.w(), region.h());
            }
            if (selected || isHoveredOrFocused()) {
                g.fill(region.x(), region.bottom() - 1, region.right(), region.bottom(), ACCENT);
            }
            // Labels are vertically centred assuming 8-pixel text; the airburst label leaves 24
            // pixels at the left for its toggle sprite.
            Component label = armed ? text("armed") : getMessage();
            int width = font.width(label);
            if (region == SiloLayout.AIRBURST) {
                line(g, label, region.x() + 24,
                    region.y() + (region.h() - 8) / 2, region.w() - 28, active ? TEXT : MUTED);
            } else if (width > region.w() - 8) {
                line(g, label, region.x() + 3, region.y() + (region.h() - 8) / 2,
                    region.w() - 6, active || armed ? TEXT : MUTED);
            } else {
                line(g, label, region.x() + (region.w() - width) / 2,
                    region.y() + (region.h() - 8) / 2, region.w() - 6,
                    active || armed ? TEXT : MUTED);
            }
            g.pose().popPose();
        }
    }

}
