/*
 * Declares six integer performance settings on a ModConfigSpec builder and mirrors their values
 * into public static ints that other code reads directly. define must run on the builder before
 * the spec is built, because it stores the value handles that bake reads. bake may only run once
 * those handles hold loaded values, and before define runs they are null. Until bake runs, each
 * public field holds the same number that define passes as that setting's default.
 */
package org.solbenex.create_nuclearindustry;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Performance settings; {@link #bake()} copies the configured values into the static fields.
 */
public final class PerformanceConfig {
    /**
     * Value handles stored by define and read only by bake; each stays null until define has run.
     */
    private static ModConfigSpec.IntValue RADIATION_RAY_CACHE_TICKS;
    private static ModConfigSpec.IntValue RADIATION_RAY_MAX_AGE_TICKS;
    private static ModConfigSpec.IntValue BLAST_COLUMNS_PER_TICK;
    private static ModConfigSpec.IntValue BLAST_BLOCKS_PER_TICK;
    private static ModConfigSpec.IntValue FORCED_SYNC_TICKS;
    private static ModConfigSpec.IntValue SCREEN_SYNC_TICKS;

    /**
     * Public copies that callers read. Each initial value equals its setting's default in define,
     * for example 100 for radiationRayCacheTicks, so reads before bake see the defaults.
     */
    public static int radiationRayCacheTicks = 100;
    public static int radiationRayMaxAgeTicks = 1200;
    public static int blastColumnsPerTick = 600;
    public static int blastBlocksPerTick = 3500;
    public static int forcedSyncTicks = 100;
    public static int screenSyncTicks = 20;

    private PerformanceConfig() {
    }

    public static void define(ModConfigSpec.Builder builder) {
        // The dotted key places the setting in a "performance" section of the config file. The
        // allowed range is 0 to 1200, and an out-of-range value is handled by ModConfigSpec's
        // range check.
        RADIATION_RAY_CACHE_TICKS = builder
                .comment(
                        "Ticks a radiation ray (from a source to a player or a monitored area) may go unused and still be",
                        "reused, as long as neither end has moved and no block changed along it. Players are updated every",
                        "20 ticks, so 20 or more keeps a standing player's rays. 0 casts every ray every time."
                )
                .defineInRange("performance.radiationRayCacheTicks", 100, 0, 1200);
        RADIATION_RAY_MAX_AGE_TICKS = builder
                .comment(
                        "Ticks after which a cached radiation ray is cast again even if it is still in use, so a block",
                        "changed without notifying its neighbours is noticed at last. 0 never recasts a ray in use."
                )
                .defineInRange("performance.radiationRayMaxAgeTicks", 1200, 0, 72000);
        // Both blast limits go under an "explosive" section and have a lower bound of 1, so each
        // tick has a budget of at least one column and one block.
        BLAST_COLUMNS_PER_TICK = builder
                .comment("Columns of the crater a nuclear detonation digs per tick. Lower spreads the work over more ticks.")
                .defineInRange("explosive.blastColumnsPerTick", 600, 1, 100000);
        BLAST_BLOCKS_PER_TICK = builder
                .comment("Blocks a nuclear detonation removes or changes per tick at most.")
                .defineInRange("explosive.blastBlocksPerTick", 3500, 1, 1000000);
        // Allowed range is 10 to 1200 ticks, so the forced interval can never be shorter than 10
        // ticks.
        FORCED_SYNC_TICKS = builder
                .comment(
                        "Most ticks a machine controller (steam generator, cryogenic plant, tokamak, accelerator) or a",
                        "control room monitor goes without sending its clients an update. Between them, updates go out",
                        "only when something they show changed by a visible step."
                )
                .defineInRange("performance.forcedSyncTicks", 100, 10, 1200);
        // Allowed range is 1 to 200 ticks, and the default of 20 matches the default of one update
        // per second at 20 ticks.
        SCREEN_SYNC_TICKS = builder
                .comment(
                        "Least ticks between two updates a control room monitor or chart recorder sends its clients;",
                        "a chart recorder sends the samples drawn in between together."
                )
                .defineInRange("performance.screenSyncTicks", 20, 1, 200);
    }

    /**
     * Each call overwrites all six fields with the current values, unboxing each Integer from
     * get(). Calling it again after the values change replaces the earlier copies.
     */
    public static void bake() {
        radiationRayCacheTicks = RADIATION_RAY_CACHE_TICKS.get();
        radiationRayMaxAgeTicks = RADIATION_RAY_MAX_AGE_TICKS.get();
        blastColumnsPerTick = BLAST_COLUMNS_PER_TICK.get();
        blastBlocksPerTick = BLAST_BLOCKS_PER_TICK.get();
        forcedSyncTicks = FORCED_SYNC_TICKS.get();
        screenSyncTicks = SCREEN_SYNC_TICKS.get();
    }
}
