/*
 * Defines the client config spec on one builder and mirrors each value into a public static field,
 * so client code reads plain fields instead of config handles. onLoad and onReload both hand their
 * event to bake, which skips events for any other config and otherwise copies every value, one of
 * them into NuclearTab.bannersEnabled. Until the first load event the static fields keep their
 * initialisers, which equal the spec defaults. SPEC is package-visible, so registering it and
 * wiring the two handlers to the event bus are done by other code in the package.
 */
package org.solbenex.create_nuclearindustry;

import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.solbenex.create_nuclearindustry.creativetab.NuclearTab;

/**
 * Client-side preferences: visuals, sounds and HUD choices.
 *
 * <p>The values are copied into plain static fields whenever this config loads or reloads.
 */
public class ClientConfig {
    /**
     * Entries join the spec in field-initialiser order, so every define call must sit above SPEC;
     * a value defined after build() would not belong to it.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    private static final ModConfigSpec.BooleanValue CONTAMINATION_PARTICLES = BUILDER
            .comment("Show dust over contaminated ground.")
            .define("contamination.particles", true);
    /**
     * Range 0 to 4 with default 1; the spec corrects an out-of-range value in the file on load.
     */
    private static final ModConfigSpec.DoubleValue PARTICLE_DENSITY = BUILDER
            .comment("Multiplier on how much dust contaminated ground shows.")
            .defineInRange("contamination.particleDensity", 1.0, 0.0, 4.0);

    private static final ModConfigSpec.BooleanValue DOSE_HUD = BUILDER
            .comment("Show the dose HUD while you are exposed or still carry a dose.")
            .define("hud.enabled", true);
    /**
     * The enum is kept in the file by constant name; a value that matches no constant is corrected
     * to the TOP_LEFT default.
     */
    private static final ModConfigSpec.EnumValue<HudCorner> HUD_CORNER = BUILDER
            .comment("Screen corner for the dose HUD.")
            .defineEnum("hud.corner", HudCorner.TOP_LEFT);
    private static final ModConfigSpec.BooleanValue PANEL_HUD = BUILDER
            .comment("Show the panel on the right of the screen while looking at a reactor, a tokamak, a control module, a console or an Advanced Redstone Link.")
            .define("hud.panel", true);

    /**
     * Upper bound 1 keeps this a fraction from 0 to 1, unlike the detail multipliers below that
     * reach 2.
     */
    private static final ModConfigSpec.DoubleValue EXPLOSION_FLASH = BUILDER
            .comment("How bright a nuclear detonation's flash is on screen, 0 (none) to 1 (full). Lower it if bright flashes bother you.")
            .defineInRange("explosion.flash", 1.0, 0.0, 1.0);
    /**
     * Range 0.25 to 2 with default 1, the same range as rocket.detail.
     */
    private static final ModConfigSpec.DoubleValue EXPLOSION_CLOUD_DETAIL = BUILDER
            .comment("How many puffs a mushroom cloud is drawn with: 0.25 is light on slow machines, 2 is denser.")
            .defineInRange("explosion.cloudDetail", 1.0, 0.25, 2.0);
    private static final ModConfigSpec.BooleanValue EXPLOSION_SHAKE = BUILDER
            .comment("Shake the view when a nuclear detonation's shock wave passes.")
            .define("explosion.shake", true);

    private static final ModConfigSpec.BooleanValue ROCKET_EFFECTS = BUILDER
            .comment("Draw rocket plumes, smoke trails, staging and re-entry effects, and play their sounds.")
            .define("rocket.effects", true);
    private static final ModConfigSpec.DoubleValue ROCKET_DETAIL = BUILDER
            .comment("How much smoke and how many plume layers rockets are drawn with: 0.25 is light on slow machines, 2 is denser.")
            .defineInRange("rocket.detail", 1.0, 0.25, 2.0);
    private static final ModConfigSpec.BooleanValue ROCKET_FAR_TRAILS = BUILDER
            .comment("Keep drawing a rocket's smoke trail and glow far beyond the distance entities are shown at.")
            .define("rocket.farTrails", true);
    /**
     * Whole seconds from 5 to 120, default 40; the static mirror below starts at the same 40.
     */
    private static final ModConfigSpec.IntValue ROCKET_TRAIL_SECONDS = BUILDER
            .comment("Seconds a rocket's smoke trail lingers in the sky.")
            .defineInRange("rocket.trailSeconds", 40, 5, 120);
    private static final ModConfigSpec.BooleanValue ROCKET_SHAKE = BUILDER
            .comment("Shake the view near a rocket lifting off.")
            .define("rocket.shake", true);

    private static final ModConfigSpec.BooleanValue ROCKET_SATELLITES = BUILDER
            .comment("Show satellites in orbit as small points of light in the night sky: low ones cross it, geostationary ones stand still.")
            .define("rocket.satellites", true);

    private static final ModConfigSpec.BooleanValue RADAR_SOUNDS = BUILDER
            .comment("Play the radar's sweep pings, new-track tones and klaxon in its screen and near radar scopes.")
            .define("radar.sounds", true);
    private static final ModConfigSpec.BooleanValue RADAR_PHOSPHOR = BUILDER
            .comment("Draw radar scopes like a phosphor screen: echoes glow where the sweep passes and fade until it comes round again.")
            .define("radar.phosphor", true);

    /**
     * The one value not mirrored into a field of this class: bake writes it straight into
     * NuclearTab.bannersEnabled, and the tab only picks it up when rebuilt.
     */
    private static final ModConfigSpec.BooleanValue CREATIVE_TAB_SECTIONS = BUILDER
            .comment("Split the mod's creative tab into themed sections with banners. Off, it is one list in the same order.",
                    "Takes effect the next time the tab is rebuilt (rejoin the world).")
            .define("creativeTab.sections", true);

    /**
     * Built after every define call above; the builder is not used again afterwards.
     */
    static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * right() and bottom() split the corner into a horizontal and a vertical flag: BOTTOM_RIGHT
     * gives true and true, TOP_RIGHT gives true and false, TOP_LEFT gives false and false.
     */
    public enum HudCorner {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT;

        public boolean right() { return this == TOP_RIGHT || this == BOTTOM_RIGHT; }

        public boolean bottom() { return this == BOTTOM_LEFT || this == BOTTOM_RIGHT; }
    }

    /**
     * The initialisers match the spec defaults, so anything read before the first load event
     * behaves as a default config would. bake overwrites all of them on each load or reload.
     */
    public static boolean contaminationParticles = true;
    public static double particleDensity = 1.0;
    public static boolean doseHud = true;
    public static HudCorner hudCorner = HudCorner.TOP_LEFT;
    public static boolean panelHud = true;
    public static double explosionFlash = 1.0;
    public static double explosionCloudDetail = 1.0;
    public static boolean explosionShake = true;
    public static boolean rocketEffects = true;
    public static double rocketDetail = 1.0;
    public static boolean rocketFarTrails = true;
    public static int rocketTrailSeconds = 40;
    public static boolean rocketShake = true;
    public static boolean rocketSatellites = true;
    public static boolean radarSounds = true;
    public static boolean radarPhosphor = true;

    /**
     * Both handlers delegate to bake; each takes its concrete event type so it can be registered
     * as its own listener.
     */
    static void onLoad(ModConfigEvent.Loading event) {
        bake(event);
    }

    /**
     * A reload follows an edit of the config file, so the mirrors pick up changes without a
     * restart.
     */
    static void onReload(ModConfigEvent.Reloading event) {
        bake(event);
    }

    private static void bake(ModConfigEvent event) {
        // Config events also arrive for the mod's other configs; this identity check skips them,
        // since only this spec's values are read below.
        if (event.getConfig().getSpec() != SPEC) {
            return;
        }
        // Each get() returns the value after the spec's corrections, so the ranges declared above
        // also hold for the copied fields.
        contaminationParticles = CONTAMINATION_PARTICLES.get();
        particleDensity = PARTICLE_DENSITY.get();
        doseHud = DOSE_HUD.get();
        hudCorner = HUD_CORNER.get();
        panelHud = PANEL_HUD.get();
        explosionFlash = EXPLOSION_FLASH.get();
        explosionCloudDetail = EXPLOSION_CLOUD_DETAIL.get();
        explosionShake = EXPLOSION_SHAKE.get();
        rocketEffects = ROCKET_EFFECTS.get();
        rocketDetail = ROCKET_DETAIL.get();
        rocketFarTrails = ROCKET_FAR_TRAILS.get();
        // get() returns an Integer here, unboxed into the int field.
        rocketTrailSeconds = ROCKET_TRAIL_SECONDS.get();
        rocketShake = ROCKET_SHAKE.get();
        rocketSatellites = ROCKET_SATELLITES.get();
        radarSounds = RADAR_SOUNDS.get();
        radarPhosphor = RADAR_PHOSPHOR.get();
        NuclearTab.bannersEnabled = CREATIVE_TAB_SECTIONS.get();
    }
}
