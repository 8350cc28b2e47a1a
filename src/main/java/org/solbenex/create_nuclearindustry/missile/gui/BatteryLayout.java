package org.solbenex.create_nuclearindustry.missile.gui;

import java.util.List;

/**
 * Hand-laid coordinates for the battery screen, drawn at 232x236. The screen reads its
 * coordinates from this class.
 */
public final class BatteryLayout {

    private BatteryLayout() {}

    public static final int WIDTH = 232;
    public static final int HEIGHT = 236;

    /** Panel title: y 4..16. */
    public static final LayoutRect TITLE = new LayoutRect("title", 6, 4, 220, 12);

    /** Schematic: y 18..144. */
    public static final LayoutRect SCHEMATIC = new LayoutRect("schematic", 6, 18, 100, 126);

    /** Tube compartment: y 18..62. */
    public static final LayoutRect TUBES = new LayoutRect("tubes", 112, 18, 44, 44);
    /**
     * Sits right of the tube compartment, inset 4 pixels from its top.
     */
    public static final LayoutRect TUBE_STATUS = new LayoutRect("tube_status", 158, 22, 68, 40);

    public static final LayoutRect STATUS = new LayoutRect("status", 112, 66, 114, 24);
    public static final LayoutRect CODE = new LayoutRect("code", 112, 94, 46, 14);
    public static final LayoutRect CODE_LAMP = new LayoutRect("code_lamp", 160, 94, 14, 14);
    /** AUTO and DOCTRINE share a row. */
    public static final LayoutRect AUTO = new LayoutRect("auto", 112, 112, 54, 15);
    public static final LayoutRect DOCTRINE = new LayoutRect("doctrine", 168, 112, 58, 15);

    /** Zone row: y 130..143, above the inventory band. */
    public static final LayoutRect ZONE_DOWN = new LayoutRect("zone_down", 112, 130, 13, 13);
    public static final LayoutRect ZONE = new LayoutRect("zone", 127, 130, 52, 13);
    public static final LayoutRect ZONE_UP = new LayoutRect("zone_up", 181, 130, 13, 13);
    public static final LayoutRect ZONE_HERE = new LayoutRect("zone_here", 196, 130, 30, 13);

    /** The player inventory band, backpack and hotbar. */
    public static final LayoutRect INVENTORY = new LayoutRect("inventory", 34, 150, 166, 82);

    /**
     * Every laid-out rect in one list; a new rect must be added here too to be included.
     */
    public static final List<LayoutRect> ALL = List.of(
        TITLE, SCHEMATIC, TUBES, TUBE_STATUS, STATUS, CODE, CODE_LAMP, AUTO, DOCTRINE,
        ZONE_DOWN, ZONE, ZONE_UP, ZONE_HERE, INVENTORY);

    /** Positions of the four battery slots. */
    public static final int[] SLOT_X = {116, 136, 116, 136};
    public static final int[] SLOT_Y = {24, 24, 44, 44};

    /**
     * Two pixels inside the INVENTORY band; the hotbar row begins 58 pixels below the backpack.
     */
    public static final int INV_X = 36;
    public static final int INV_Y = 154;
    public static final int HOTBAR_Y = 212;
}
