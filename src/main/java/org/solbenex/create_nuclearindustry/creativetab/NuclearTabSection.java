package org.solbenex.create_nuclearindustry.creativetab;

import java.util.Locale;

/**
 * The creative tab's sections, in tab order. Each non-empty section starts with a banner row.
 */
public enum NuclearTabSection {
    /**
     * The first three arguments are ARGB colours for the background, text and shadow, and the last
     * is the ticks per animation frame. Declaration order is the tab order.
     */
    MATERIALS(-1440009434, -3154288, -13747682, 3),
    FUEL_CYCLE(-1438831860, -466822, -10797294, 2),
    FISSION(-1441781686, -5708545, -15323058, 3),
    PRIMARY_LOOP(-1439030238, -1138294, -11785944, 3),
    POWER(-1440075988, -9593, -10404565, 2),
    CONTROL_ROOM(-1440798684, -4659536, -14405590, 4),
    SPENT_FUEL(-1441517521, -4988977, -14664899, 3),
    ISOTOPES(-1440859606, -3872877, -14664664, 3),
    SAFETY(-1440078832, -794734, -11059165, 2),
    FUSION(-1439819210, -603905, -12377276, 2),
    CRYOGENICS(-1440600006, -1640705, -13088438, 4),
    ACCELERATOR(-1441522381, -3547917, -14865851, 2),
    ANTIMATTER(-1440607176, -2703361, -13754555, 3),
    CIVIL_DEFENSE(-1440339432, -2038096, -13288928, 3),
    WEAPONS(-1439032820, -16256, -11787248, 3),
    PROPULSION(-1441126856, -9816, -14011576, 2),
    /** Fallback for items without a section. */
    OTHER(-1440077270, -2039584, -13619152, 4);

    /** Animation frames per banner. */
    public static final int FRAMES = 16;
    /**
     * One banner covers a full row of nine 18-pixel slots, so 9 × 18 = 162 pixels wide.
     */
    public static final int WIDTH = 162;
    /** Pixel height of one banner: one header row. */
    public static final int HEIGHT = 18;

    /** Banner colours (ARGB). */
    public final int background;
    public final int text;
    public final int shadow;
    /** Ticks each animation frame is shown. */
    public final int frametime;

    NuclearTabSection(int background, int text, int shadow, int frametime) {
        this.background = background;
        this.text = text;
        this.shadow = shadow;
        this.frametime = frametime;
    }

    public String id() {
        // Derived from the constant name, so renaming a constant changes its id and its lang key.
        return name().toLowerCase(Locale.ROOT);
    }

    /** Lang key of the section's label. */
    public String langKey() {
        return "itemGroup.create_nuclearindustry.section." + id();
    }
}
