/*
 * Holds the template names the GameTests pass to @GameTest, so every test sharing an arena refers
 * to the same string.
 */
package org.solbenex.create_nuclearindustry.gametest;

/** Arena template names shared by the GameTests. */
public final class NuclearGameTests {

    public static final String SMALL_ARENA = "gametest/empty_13x16x13";
    public static final String TOKAMAK_ARENA = "gametest/empty_41x9x41";
    public static final String LONG_ARENA = "gametest/empty_11x10x20";
    public static final String TOWER_ARENA = "gametest/empty_19x26x19";
    public static final String PLANT_ARENA = "gametest/empty_25x18x25";
    /**
     * Uses the same template as TOKAMAK_ARENA.
     */
    public static final String BLAST_ARENA = "gametest/empty_41x9x41";

    /**
     * The private constructor keeps this constants holder from being instantiated.
     */
    private NuclearGameTests() {}
}
