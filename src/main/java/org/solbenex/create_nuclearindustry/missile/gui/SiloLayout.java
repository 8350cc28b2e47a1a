/*
 * Holds fixed pixel coordinates for a 336 by 256 silo panel with two pages, a rocket page and a
 * launch page. Both pages share a title strip, two tabs, a status bar and a diagram column on the
 * left. Each page's rectangles fill the same area to the right of the diagram, and the grouping
 * lists collect them per page. Sprite rectangles address a 256-square widget sheet. baseY and
 * cellY derive the diagram's base and cell positions from the DIAGRAM rectangle.
 */
package org.solbenex.create_nuclearindustry.missile.gui;

import java.util.List;

/** Every rectangle and sprite offset of the silo panel — layout only. */
public final class SiloLayout {

    private SiloLayout() {
    }

    /**
     * Panel size. TITLE spans 324, which is 336 less a 6-unit margin on each side, and STATUS ends
     * at 330 (140 + 190), matching that right margin.
     */
    public static final int WIDTH = 336;
    public static final int HEIGHT = 256;

    // --- common strip ----------------------------------------------------------------------
    public static final LayoutRect TITLE = new LayoutRect("title", 6, 4, 324, 13);
    /**
     * Both tabs are 64 by 14, the same size as SPRITE_TAB_IDLE and SPRITE_TAB_ACTIVE.
     */
    public static final LayoutRect TAB_ROCKET = new LayoutRect("tab_rocket", 6, 20, 64, 14);
    public static final LayoutRect TAB_LAUNCH = new LayoutRect("tab_launch", 72, 20, 64, 14);
    public static final LayoutRect STATUS = new LayoutRect("status", 140, 20, 190, 14);

    // --- diagram column (both pages) -------------------------------------------------------
    public static final LayoutRect DIAGRAM = new LayoutRect("diagram", 6, 38, 92, 212);

    // --- pages -----------------------------------------------------------------------------
    public static final LayoutRect STAGES = new LayoutRect("stages", 102, 38, 228, 44);
    /**
     * Starts 4 units below STAGES, which ends at 82 (38 + 44).
     */
    public static final LayoutRect SECTION = new LayoutRect("section", 102, 86, 228, 64);
    /**
     * Lies inside SECTION's right part, at x 228 to 326 and y 98 to 146, and is not listed in
     * ROCKET.
     */
    public static final LayoutRect SECTION_STATS = new LayoutRect("section_stats", 228, 98, 98, 48);
    public static final LayoutRect ADVICE = new LayoutRect("advice", 102, 153, 228, 13);

    /**
     * INV_X and INV_Y sit one unit inside this box's top-left corner.
     */
    public static final LayoutRect INVENTORY = new LayoutRect("inventory", 134, 169, 164, 78);

    /**
     * Shares its top-left corner (102, 38) with STAGES, so the launch page covers the same area as
     * the rocket page.
     */
    public static final LayoutRect TARGET = new LayoutRect("target", 102, 38, 228, 58);
    /**
     * The three boxes are 64 wide at 70-unit steps (110, 180, 250), and all lie inside TARGET.
     */
    public static final LayoutRect BOX_X = new LayoutRect("box_x", 110, 52, 64, 16);
    public static final LayoutRect BOX_Y = new LayoutRect("box_y", 180, 52, 64, 16);
    public static final LayoutRect BOX_Z = new LayoutRect("box_z", 250, 52, 64, 16);
    public static final LayoutRect SET = new LayoutRect("set", 110, 74, 100, 16);
    public static final LayoutRect AIRBURST = new LayoutRect("airburst", 216, 74, 106, 16);
    public static final LayoutRect READOUT = new LayoutRect("readout", 102, 100, 228, 64);
    public static final LayoutRect COUNTDOWN = new LayoutRect("countdown", 102, 168, 110, 40);
    public static final LayoutRect ARM = new LayoutRect("arm", 216, 168, 114, 18);
    public static final LayoutRect DISARM = new LayoutRect("disarm", 216, 190, 114, 18);
    public static final LayoutRect REDSTONE = new LayoutRect("redstone", 102, 212, 228, 38);

    // --- "what draws me" groups -------------------------------------------------------------
    public static final List<LayoutRect> COMMON = List.of(TITLE, TAB_ROCKET, TAB_LAUNCH, STATUS, DIAGRAM);
    /**
     * ROCKET and LAUNCH hold the page-specific rectangles. COMMON holds the ones both pages share.
     */
    public static final List<LayoutRect> ROCKET = List.of(STAGES, SECTION, ADVICE, INVENTORY);
    public static final List<LayoutRect> LAUNCH =
            List.of(TARGET, READOUT, COUNTDOWN, ARM, DISARM, REDSTONE);
    /**
     * Every part here lies within TARGET's bounds, and none is in LAUNCH.
     */
    public static final List<LayoutRect> TARGET_PARTS = List.of(BOX_X, BOX_Y, BOX_Z, SET, AIRBURST);

    // --- text offsets relative to their rect -----------------------------------------------
    public static final int STAGE_HEADER = 8;
    /**
     * STAGE_ROW is the vertical pitch between stage rows.
     */
    public static final int STAGE_ROW = 12;
    /**
     * Column x offsets from the STAGES left edge, increasing left to right. The last, C_REACH at
     * 180, leaves 48 of the 228 width for its text.
     */
    public static final int C_STAGE = 3;
    public static final int C_TANKS = 26;
    public static final int C_TWR = 56;
    public static final int C_DV = 96;
    public static final int C_BURN = 140;
    public static final int C_REACH = 180;

    public static final int SECTION_TITLE = 11;

    /** Positions of the silo's own slots, paired by index. */
    public static final int[] SLOT_X = {110, 128, 146, 110, 128, 146, 164, 190, 208, 190};
    /**
     * Both arrays hold 10 entries and must stay the same length. Slot i sits at (SLOT_X[i],
     * SLOT_Y[i]), so index 9 is at (190, 100).
     */
    public static final int[] SLOT_Y = {100, 100, 100, 122, 122, 122, 122, 122, 122, 100};
    /**
     * HOTBAR_Y, at 228, lies below INV_Y, still within INVENTORY's bottom edge of 247 (169 + 78).
     */
    public static final int INV_X = 135;
    public static final int INV_Y = 170;
    public static final int HOTBAR_Y = 228;

    // --- the missile silo cross-section diagram --------------------------------------------
    /** Cell size. */
    public static final int CELL_W = 18;
    public static final int CELL_H = 10;
    public static final int COL_CX = 52;
    /** Base platform height and width. */
    public static final int BASE_H = 8;
    public static final int BASE_W = 54;
    /** Stage bracket column. */
    public static final int BRACKET_X = 9;
    public static final int BRACKET_W = 4;
    /** Stage labels. */
    public static final int LABEL_X = 66;
    /** Number of cell rows in the diagram column. */
    public static final int CELLS = 18;

    /** Base platform top edge Y: 4 above the diagram bottom, less the base height. */
    public static int baseY() {
        // The literal 8 equals BASE_H. If bottom() returns y plus height (38 + 212 = 250), the
        // result is 238.
        return DIAGRAM.bottom() - 4 - 8;
    }

    /** Top Y of the given cell row, counted upwards from the base. */
    public static int cellY(int row) {
        // The literal 10 equals CELL_H. Row 0 gives baseY() - 10, and row 17, the last of CELLS,
        // gives baseY() - 180, which is 58 when baseY() is 238 and still below DIAGRAM's top at
        // 38.
        return baseY() - (row + 1) * 10;
    }

    /**
     * 43 equals COL_CX minus half of CELL_W (52 - 9).
     */
    public static int cellX() {
        return 43;
    }

    // --- colours ---------------------------------------------------------------------------
    public static final int[] STAGE_COLOURS = {0xFFE0883C, 0xFF4FA3D9, 0xFF9C6ADE};
    /**
     * Colours are ARGB with alpha in the high byte. GHOST_COLOUR's 0x80 alpha makes it
     * half-transparent white, while the other colours are opaque.
     */
    public static final int PAYLOAD_COLOUR = 0xFFD8D8D8;
    public static final int ERROR_COLOUR = 0xFFFF4A3A;
    public static final int GHOST_COLOUR = 0x80FFFFFF;

    // --- sprite sheet offsets --------------------------------------------------------------
    public static final int WIDGETS_SIZE = 256;

    /**
     * Cell state indices 0 to 3. Four rows of CELL_H height fit in SPRITE_CELLS' 40-unit height.
     */
    public static final int CELL_NORMAL = 0;
    public static final int CELL_SELECTED = 1;
    public static final int CELL_ERROR = 2;
    public static final int CELL_GHOST = 3;
    public static final LayoutRect SPRITE_CELLS = new LayoutRect("sprite_cells", 0, 0, 72, 40);
    /** The interceptor cell and the satellite cell, each 10 units tall. */
    public static final LayoutRect SPRITE_CELL_KILL_VEHICLE =
            new LayoutRect("sprite_cell_kill_vehicle", 80, 0, 72, 10);
    /**
     * Sits directly below the kill vehicle cell, at y 10, with the same 72 width as SPRITE_CELLS.
     */
    public static final LayoutRect SPRITE_CELL_SATELLITE =
            new LayoutRect("sprite_cell_satellite", 80, 10, 72, 10);

    /** The styled base top: open platform and closed silo door. */
    public static final LayoutRect SPRITE_BASE_PLATFORM = new LayoutRect("sprite_base_platform", 0, 40, 54, 8);
    /**
     * Both are 54 by 8, matching BASE_W and BASE_H. The silo door sprite lies directly below the
     * platform sprite.
     */
    public static final LayoutRect SPRITE_BASE_SILO = new LayoutRect("sprite_base_silo", 0, 48, 54, 8);

    /** Ghost variants of every cell kind, at 16-unit pitch: core, radiological, tnt, lithium,
     *  tamper, bomb, propellant, tracker, satellite. */
    public static final LayoutRect SPRITE_GHOSTS = new LayoutRect("sprite_ghosts", 0, 64, 144, 16);
    /**
     * Multiply an index by 16 for its x offset within SPRITE_GHOSTS. For example, GHOST_TRACKER
     * (7) gives x 112, and nine indices times 16 give the 144 width.
     */
    public static final int GHOST_CORE = 0;
    public static final int GHOST_RADIOLOGICAL = 1;
    public static final int GHOST_TNT = 2;
    public static final int GHOST_LITHIUM = 3;
    public static final int GHOST_TAMPER = 4;
    public static final int GHOST_BOMB = 5;
    public static final int GHOST_PROPELLANT = 6;
    public static final int GHOST_TRACKER = 7;
    public static final int GHOST_SATELLITE = 8;

    public static final LayoutRect SPRITE_TAB_IDLE = new LayoutRect("sprite_tab_idle", 0, 80, 64, 14);
    public static final LayoutRect SPRITE_TAB_ACTIVE = new LayoutRect("sprite_tab_active", 64, 80, 64, 14);

    public static final LayoutRect SPRITE_BUTTONS = new LayoutRect("sprite_buttons", 0, 96, 114, 72);
    public static final LayoutRect SPRITE_TOGGLES = new LayoutRect("sprite_toggles", 128, 96, 106, 32);
    public static final LayoutRect SPRITE_LAMPS = new LayoutRect("sprite_lamps", 0, 170, 60, 10);

    /**
     * Every sprite fits inside WIDGETS_SIZE. The farthest right edge is SPRITE_TOGGLES at 234, and
     * the lowest is SPRITE_LAMPS at 180.
     */
    public static final List<LayoutRect> SPRITES = List.of(
            SPRITE_CELLS, SPRITE_CELL_KILL_VEHICLE, SPRITE_CELL_SATELLITE,
            SPRITE_BASE_PLATFORM, SPRITE_BASE_SILO,
            SPRITE_GHOSTS, SPRITE_TAB_IDLE, SPRITE_TAB_ACTIVE,
            SPRITE_BUTTONS, SPRITE_TOGGLES, SPRITE_LAMPS);
}
