/*
 * Fixes the rectangles of a 200 by 100 station panel: a title strip, a square sky view on the
 * left, and code, lamp, rpm, status and network boxes to its right. ALL gathers all seven
 * rectangles.
 */
package org.solbenex.create_nuclearindustry.missile.gui;

import java.util.List;

/** Every rectangle of the station panel — layout only. */
public final class StationLayout {

    private StationLayout() {
    }

    public static final int WIDTH = 200;
    public static final int HEIGHT = 100;

    public static final LayoutRect TITLE = new LayoutRect("title", 6, 4, 188, 12);
    public static final LayoutRect SKY = new LayoutRect("sky", 6, 18, 76, 76);
    public static final LayoutRect CODE = new LayoutRect("code", 88, 18, 46, 14);
    public static final LayoutRect CODE_LAMP = new LayoutRect("code_lamp", 136, 18, 14, 14);
    public static final LayoutRect RPM = new LayoutRect("rpm", 152, 18, 42, 14);
    public static final LayoutRect STATUS = new LayoutRect("status", 88, 36, 106, 24);
    public static final LayoutRect NETWORK = new LayoutRect("network", 88, 64, 106, 30);

    /** All rectangles of the panel. */
    public static final List<LayoutRect> ALL = List.of(TITLE, SKY, CODE, CODE_LAMP, RPM, STATUS, NETWORK);

    /**
     * Centre of SKY: 6 + 76 / 2 = 44 and 18 + 76 / 2 = 56. Radius 34 stays 4 units inside the 38
     * half-width.
     */
    public static final int SKY_CX = 44;
    public static final int SKY_CY = 56;
    public static final int SKY_RADIUS = 34;
}
