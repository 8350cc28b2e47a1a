package org.solbenex.create_nuclearindustry.missile.gui;

import java.util.List;

/**
 * Hand-laid coordinates for the holo terminal screen, in panel space (444x256), and the source
 * rects of its widgets atlas. The screen reads its coordinates from this class.
 */
public final class HoloLayout {

    private HoloLayout() {}

    public static final int WIDTH = 444;
    public static final int HEIGHT = 256;

    public static final LayoutRect TITLE = new LayoutRect("title", 6, 4, 432, 13);

    /** The map pane's outline, 6px around {@link #MAP}. */
    public static final LayoutRect MAP_FRAME = new LayoutRect("map_frame", 6, 20, 212, 212);

    /** The map pane itself. */
    public static final LayoutRect MAP = new LayoutRect("map", 12, 26, 200, 200);

    /** Toolbar row under the map. */
    public static final LayoutRect ZOOM_OUT = new LayoutRect("zoom_out", 6, 236, 15, 15);
    /**
     * Toolbar buttons are laid left to right with a 2 pixel gap between each.
     */
    public static final LayoutRect ZOOM_IN = new LayoutRect("zoom_in", 23, 236, 15, 15);
    public static final LayoutRect AUTO = new LayoutRect("auto", 40, 236, 30, 15);
    public static final LayoutRect DESIGNATE = new LayoutRect("designate", 72, 236, 70, 15);
    public static final LayoutRect AIRBURST = new LayoutRect("airburst", 144, 236, 74, 15);

    /**
     * Five tabs of width 41 with 2 pixel gaps span x 224 to 437, the same as LIST.
     */
    public static final LayoutRect TAB_SILOS = new LayoutRect("tab_silos", 224, 20, 41, 14);
    public static final LayoutRect TAB_RADARS = new LayoutRect("tab_radars", 267, 20, 41, 14);
    public static final LayoutRect TAB_TRACKS = new LayoutRect("tab_tracks", 310, 20, 41, 14);
    public static final LayoutRect TAB_DEFENSE = new LayoutRect("tab_defense", 353, 20, 41, 14);
    public static final LayoutRect TAB_SATELLITES = new LayoutRect("tab_satellites", 396, 20, 41, 14);

    /** The list pane under the tab row. */
    public static final LayoutRect LIST = new LayoutRect("list", 224, 36, 213, 155);

    /** Detail line for the selected row. */
    public static final LayoutRect DETAIL = new LayoutRect("detail", 224, 194, 213, 24);

    public static final LayoutRect SALVO_MODE = new LayoutRect("salvo_mode", 224, 220, 84, 13);

    /** The salvo spacing stepper: down/up buttons flanking a readout. */
    public static final LayoutRect SPACING_DOWN = new LayoutRect("spacing_down", 310, 220, 13, 13);
    public static final LayoutRect SPACING = new LayoutRect("spacing", 325, 220, 44, 13);
    public static final LayoutRect SPACING_UP = new LayoutRect("spacing_up", 371, 220, 13, 13);

    /** Bottom button row under the list. */
    public static final LayoutRect ARM = new LayoutRect("arm", 224, 236, 40, 15);
    public static final LayoutRect DISARM = new LayoutRect("disarm", 266, 236, 40, 15);
    public static final LayoutRect SALVO = new LayoutRect("salvo", 308, 236, 44, 15);
    public static final LayoutRect ABORT = new LayoutRect("abort", 354, 236, 40, 15);

    /** Bottom-right corner, beside the salvo controls. */
    public static final LayoutRect NETWORK = new LayoutRect("network", 396, 220, 41, 31);

    /**
     * Lists the panel rects only; MAP is left out here even though it is laid out, and atlas
     * sources go in SPRITES.
     */
    public static final List<LayoutRect> ALL = List.of(
        TITLE, MAP_FRAME, ZOOM_OUT, ZOOM_IN, AUTO, DESIGNATE, AIRBURST, TAB_SILOS, TAB_RADARS, TAB_TRACKS,
        TAB_DEFENSE, TAB_SATELLITES, LIST, DETAIL, SALVO_MODE, SPACING_DOWN, SPACING, SPACING_UP, ARM, DISARM,
        SALVO, ABORT, NETWORK);

    // ---- The map pane -------------------------------------------------------------------------

    public static final int SCALE_INSET = 92;
    public static final int SCALE_W = 54;

    // ---- The list ------------------------------------------------------------------------------

    public static final int LIST_HEADER = 11;
    /**
     * 16 rows of 9 plus the 11 pixel header fill exactly the 155 pixel LIST height.
     */
    public static final int LIST_ROW = 9;
    public static final int LIST_ROWS = 16;

    /** Column x offsets within the list; the header and every row use the same table. */
    public static final int COL_CHECK = 2;
    /**
     * Offsets are from LIST's left edge; the last, 203, leaves 10 pixels before the 213 pixel
     * width ends.
     */
    public static final int COL_NAME = 12;
    public static final int COL_STATE = 50;
    public static final int COL_INFO = 112;
    public static final int COL_DELAY = 160;
    public static final int COL_UNLINK = 203;

    // ---- Texture-atlas sources ------------------------------------------------------------------

    /** Size of the widgets atlas. */
    public static final int WIDGETS_W = 256;
    public static final int WIDGETS_H = 128;

    public static final LayoutRect SPRITE_LAMPS = new LayoutRect("sprite_lamps", 0, 0, 48, 7);

    public static final LayoutRect SPRITE_CHECKS = new LayoutRect("sprite_checks", 0, 8, 16, 8);

    public static final LayoutRect SPRITE_UNLINK = new LayoutRect("sprite_unlink", 0, 16, 16, 8);

    /**
     * Same width as ARM and ABORT, 40 pixels.
     */
    public static final LayoutRect SPRITE_BUTTONS = new LayoutRect("sprite_buttons", 0, 32, 40, 63);

    public static final LayoutRect SPRITE_TABS = new LayoutRect("sprite_tabs", 64, 0, 41, 30);

    public static final LayoutRect SPRITE_SAT_KINDS = new LayoutRect("sprite_sat_kinds", 112, 0, 16, 16);

    public static final LayoutRect SPRITE_ORBITS = new LayoutRect("sprite_orbits", 112, 16, 16, 8);

    public static final LayoutRect SPRITE_STATIONS = new LayoutRect("sprite_stations", 128, 0, 16, 8);

    public static final LayoutRect SPRITE_FAIRINGS = new LayoutRect("sprite_fairings", 128, 8, 16, 8);

    /**
     * Every atlas source rect; these must stay inside WIDGETS_W by WIDGETS_H.
     */
    public static final List<LayoutRect> SPRITES = List.of(SPRITE_LAMPS, SPRITE_CHECKS, SPRITE_UNLINK,
        SPRITE_BUTTONS, SPRITE_TABS, SPRITE_SAT_KINDS, SPRITE_ORBITS, SPRITE_STATIONS, SPRITE_FAIRINGS);
}
