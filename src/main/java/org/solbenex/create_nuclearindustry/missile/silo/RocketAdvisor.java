/*
 * Suggests a fix for a rocket column by walking it bottom-up with a bitmask of allowed next
 * sections, one bit per Section ordinal, following the order parse requires. The first section
 * outside the mask yields REPLACE, and a column that ends early yields ADD with what may come
 * next. A complete rocket with fewer than three stages yields an INFO hint at the guidance
 * section, and a full three-stage rocket yields no advice.
 */
package org.solbenex.create_nuclearindustry.missile.silo;

import java.util.List;

/**
 * Walks a column to the first section that breaks the rocket grammar and suggests which sections fit
 * there, or what is still missing.
 */
public final class RocketAdvisor {
    private RocketAdvisor() {}

    public static List<LaunchDiagram.Advice> advise(List<RocketComposition.Section> column) {
        // Only an engine may start the column, e.g. a tank at index 0 gets REPLACE with the engine
        // bit.
        int expected = mask(RocketComposition.Section.ENGINE);
        int stages = 0;
        int tanks = 0;
        boolean guidance = false;
        boolean done = false;
        int guidanceIndex = -1;
        for (int i = 0; i < column.size(); i++) {
            RocketComposition.Section section = column.get(i);
            // After a payload the mask is zero, so any further section fails here and is reported
            // as remove_extra.
            if ((expected & mask(section)) == 0)
                return List.of(new LaunchDiagram.Advice((byte) i, LaunchDiagram.Advice.REPLACE,
                        (byte) expected, done ? "remove_extra" : "replace", 0));
            switch (section) {
                case ENGINE -> {
                    stages++;
                    // A new engine resets the tank count, so the four-tank limit applies per
                    // stage.
                    tanks = 0;
                    expected = mask(RocketComposition.Section.TANK);
                }
                case TANK -> {
                    tanks++;
                    // After a tank: guidance always, another tank until four, another engine until
                    // three stages.
                    expected = mask(RocketComposition.Section.GUIDANCE)
                            | (tanks < 4 ? mask(RocketComposition.Section.TANK) : 0)
                            | (stages < 3 ? mask(RocketComposition.Section.ENGINE) : 0);
                }
                case GUIDANCE -> {
                    guidance = true;
                    guidanceIndex = i;
                    expected = mask(RocketComposition.Section.WARHEAD)
                            | mask(RocketComposition.Section.KILL_VEHICLE)
                            | mask(RocketComposition.Section.SATELLITE);
                }
                default -> {
                    done = true;
                    expected = 0;
                }
            }
        }
        // Reason for an unfinished column: after guidance a payload is missing, right after an
        // engine a tank, in an empty column an engine, otherwise "next"; the last field carries
        // the stage count.
        if (!done)
            return List.of(new LaunchDiagram.Advice((byte) column.size(),
                    LaunchDiagram.Advice.ADD, (byte) expected,
                    guidance ? "warhead" : tanks == 0 && stages > 0 ? "tank"
                            : stages == 0 ? "engine" : "next", stages));
        // Example: ENGINE, TANK, GUIDANCE, WARHEAD finishes with one stage, so INFO add_stage
        // points at index 2 with the engine bit and 1.
        if (stages < 3)
            return List.of(new LaunchDiagram.Advice((byte) guidanceIndex,
                    LaunchDiagram.Advice.INFO, (byte) mask(RocketComposition.Section.ENGINE),
                    "add_stage", stages));
        return List.of();
    }

    /**
     * With six sections the highest bit is 32, so every mask fits the byte casts.
     */
    private static int mask(RocketComposition.Section section) {
        return 1 << section.ordinal();
    }
}
