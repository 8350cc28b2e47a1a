/*
 * Holds a named rectangle and tests whether a point lies inside it, with the left and top edges
 * included and the right and bottom excluded.
 */
package org.solbenex.create_nuclearindustry.missile.gui;

/**
 * A named, hand-laid rectangle of a screen layout, in GUI pixels from the panel's top-left corner.
 */
public record LayoutRect(String name, int x, int y, int w, int h) {

    /**
     * Right and bottom are exclusive edges, matching contains.
     */
    public int right() { return x + w; }
    public int bottom() { return y + h; }

    /**
     * For x 10 and w 4, px 10 and 13.9 are inside and 14 is not.
     */
    public boolean contains(double px, double py) {
        return px >= x && px < x + w && py >= y && py < y + h;
    }
}
