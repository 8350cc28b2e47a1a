package org.solbenex.create_nuclearindustry.reactor.visual;

import net.minecraft.util.Mth;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Tunable knobs for the reactor's live interior visuals.
 *
 * <p>Repainting many fuel channels isn't something to do all at once every
 * tick. The reactor redraws its interior in two deliberately-slow phases:
 * <ul>
 *   <li>every {@link #rodUpdateInterval} ticks it folds every rod into one of a
 *       handful of looks ({@code RodVisuals});</li>
 *   <li>it then paints at most {@link #rodUpdatesPerTick} rods per tick, so a
 *       change crawls across the core instead of flashing.</li>
 * </ul>
 */
public final class ReactorVisualsConfig {
    private static ModConfigSpec.IntValue ROD_UPDATE_INTERVAL;
    private static ModConfigSpec.IntValue ROD_UPDATES_PER_TICK;

    /**
     * These defaults are in force until bake runs, and equal the spec defaults.
     */
    public static int rodUpdateInterval = 20;
    public static int rodUpdatesPerTick = 64;

    private ReactorVisualsConfig() {
    }

    /**
     * Both ranges here must match the clamps in bake, or values accepted by the spec would be
     * silently altered.
     */
    public static void define(final ModConfigSpec.Builder builder) {
        ROD_UPDATE_INTERVAL = builder
            .comment("Ticks between updates of what the reactor's fuel channels show (fuel, glow, coolant).")
            .defineInRange("reactorVisuals.rodUpdateInterval", 20, 1, 1200);
        ROD_UPDATES_PER_TICK = builder
            .comment("Fuel channels one reactor may redraw per tick at most; the rest wait for the next tick.")
            .defineInRange("reactorVisuals.rodUpdatesPerTick", 64, 1, 4096);
    }

    public static void bake() {
        // Clamping again guards the tick code against an interval of 0 or a budget of 0, which
        // would plan every tick or never paint.
        rodUpdateInterval = Mth.clamp(ROD_UPDATE_INTERVAL.get(), 1, 1200);
        rodUpdatesPerTick = Mth.clamp(ROD_UPDATES_PER_TICK.get(), 1, 4096);
    }
}
