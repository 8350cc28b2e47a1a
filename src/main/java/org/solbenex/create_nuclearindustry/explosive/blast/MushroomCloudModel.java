package org.solbenex.create_nuclearindustry.explosive.blast;

import java.util.ArrayList;
import java.util.List;

/**
 * The mushroom cloud as a set of puffs over time:
 * <ol>
 *   <li><b>Fireball</b> - a self-luminous ball whose colour shifts from white through orange to
 *       red over the palette's fireball time.</li>
 *   <li><b>Cap</b> - a rolling torus that grows to its final size as it rises, with a billowing
 *       core filling its interior.</li>
 *   <li><b>Stem</b> - a column from the ground up to the cap, hottest near the cap.</li>
 *   <li><b>Base surge</b> - a low skirt of ground dust spreading outward.</li>
 * </ol>
 * Every pseudo-random choice mixes in {@link #seed}, so no shot renders identically to the last.
 */
public final class MushroomCloudModel {
    /** Everything is gone from here on. */
    public static final double LIFETIME = 240.0;

    /** Fade-out at the end rather than a hard pop. */
    public static final double FADE = 60.0;
    private final long seed;
    private final double scale;
    private final double fireball;

    private final boolean airburst;

    private final double burstHeight;
    private final ExplosionPalette palette;

    public record Puff(double x, double y, double z, double radius, float red, float green, float blue, float alpha, boolean glowing) {}

    public MushroomCloudModel(
        long seed,
        double scale,
        double fireball,
        boolean airburst,
        double burstHeight
    ) {
        this(seed, scale, fireball, airburst, burstHeight, ExplosionPalette.FISSION);
    }

    public MushroomCloudModel(
        long seed,
        double scale,
        double fireball,
        boolean airburst,
        double burstHeight,
        ExplosionPalette palette
    ) {
        this.seed = seed;
        this.scale = scale;
        this.fireball = fireball;
        this.airburst = airburst;
        // A buried burst is treated as starting at the ground.
        this.burstHeight = Math.max(0, burstHeight);
        this.palette = palette;
    }

    /** Final height of the cap: grows with scale, up to the palette's ceiling. */
    public double topHeight() {
        // Example: scale 100 gives 180, under fission's 360 ceiling.
        return Math.min(palette.topHeightCap(), 60.0 + 1.2 * scale);
    }

    /** Final radius of the cap: grows with scale, up to the palette's ceiling. */
    public double capRadius() {
        return Math.min(palette.capRadiusCap(), 25.0 + 0.55 * scale);
    }

    public boolean hasFireball(double t) {
        return t < palette.fireballSeconds();
    }

    /** Heat of the cloud: 1 at detonation, decaying exponentially at the palette's rate. */
    public double heatAt(double t) {
        return Math.exp(-Math.max(0, t) / palette.heatTau());
    }

    /**
     * Height of the cap: rises from the burst height toward {@link #topHeight()}, approaching it
     * but never reaching it.
     */
    public double capHeight(double t) {
        double growth = 1.0 - Math.exp(-Math.max(0, t) / 18.0);
        return burstHeight + (topHeight() - burstHeight) * growth;
    }

    /** Cooling factor: 1 at detonation -> ~0 after tens of seconds. */
    public static double heat(double t) {
        // This fixed 6-second rate matches only fission's heatTau; puffs() uses heatAt instead.
        return Math.exp(-Math.max(0, t) / 6.0);
    }

    /** 0..1 fade over the last {@link #FADE} seconds. */
    public static double life(double t) {
        // Full strength until LIFETIME - FADE (180 s), then linear to 0 at 240 s.
        return Math.max(0, Math.min(1, (LIFETIME - t) / FADE));
    }

    /**
     * The full puff set at time {@code t}.
     *
     * @param t         seconds since detonation
     * @param detail    scales particle counts so far-away or low-settings shots stay cheap
     */
    public List<Puff> puffs(double t, double detail) {
        List<Puff> out = new ArrayList<>();
        double life = life(t);
        if (life <= 0) return out;

        double heat = heatAt(t);
        double grow = 1.0 - Math.exp(-Math.max(0, t) / 25.0);
        // The cap never draws smaller than the fireball, even at the very start.
        double ring = Math.max(fireball, capRadius() * grow);
        double cy = capHeight(t);
        double fireballSeconds = palette.fireballSeconds();

        // Fireball (self-luminous), before the smoke forms
        if (t < fireballSeconds) {
            double ballRadius = fireball * palette.fireballScale();
            double flare = ballRadius * (1.0 + 0.5 * Math.min(1.0, t * 2.0));

            // The fireball fades out over its last 2 seconds.
            float aa = (float) Math.min(1.0, (fireballSeconds - t) / 2.0);
            // The ball rises at 0.6 of its radius per second, but never above the cap or below the
            // burst point.
            double y = Math.max(burstHeight, Math.min(cy, ballRadius + t * ballRadius * 0.6));

            // Heat progress through the gradient: white early, orange mid, red late.
            double p1 = Math.min(1.0, t / (fireballSeconds * 0.75)); // white -> orange
            double p2 = Math.min(1.0, t / (fireballSeconds * 0.50)); // orange -> red

            // Warm orange body, then a smaller near-white hot core.
            out.add(new Puff(
                0,
                y,
                0,
                flare,
                1.0f,
                (float) (1.0 - (1.0 - palette.fireGreenEnd()) * p1),
                (float) lerp(palette.fireBlueStart(), palette.fireBlueEnd(), p2),
                aa,
                true
            ));
            out.add(new Puff(
                0,
                y,
                0,
                flare * 0.55,
                1.0f,
                1.0f,
                (float) lerp(palette.coreBlueStart(), palette.coreBlueEnd(), p2),
                aa,
                true
            ));
        }

        // 0..1 as the smoke forms, starting shortly after detonation.
        double formation = Math.max(0, Math.min(1.0, (t - 0.8) / 2.5));

        // Cap ring
        int cap = Math.max(12, (int) Math.round(90 * detail));
        // The roll angle advances with time, so the torus appears to turn over.
        double unfurl = t * 0.12;

        for (int i = 0; i < cap; i++) {
            double u = rand(i, 1) * Math.PI * 2;
            double v = rand(i, 2) * Math.PI * 2 + unfurl;

            double major = 0.62 * ring;
            double minor = 0.38 * ring * (0.7 + 0.3 * rand(i, 3));
            double x = Math.cos(u) * (major + minor * Math.cos(v));
            double z = Math.sin(u) * (major + minor * Math.cos(v));
            double y = cy + minor * 0.55 * Math.sin(v);

            double r = ring * 0.32 * (0.75 + 0.5 * rand(i, 4));
            // Lower lobes and the inner side of the roll read hotter.
            double upness = Math.max(0, -Math.sin(v));
            double curl = (1.0 - Math.cos(v)) * 0.5;
            double shade = 0.5 * upness + 0.3 * curl;

            // Shade raises heat by up to 60% on the lower and inner sides before the clamp in
            // smoke().
            out.add(smoke(x, y, z, r, heat * (0.6 + 0.6 * shade), 0.85 * life * formation, i));
        }

        // Core billow filling the torus interior.
        int billow = Math.max(4, (int) Math.round(16 * detail));
        for (int i = 0; i < billow; i++) {
            double u = rand(i, 5) * Math.PI * 2;
            double rr = ring * 0.4 * rand(i, 6);

            out.add(smoke(
                Math.cos(u) * rr,
                cy + ring * 0.2 * (rand(i, 7) - 0.3),
                Math.sin(u) * rr,
                ring * 0.4,
                heat * 1.2,
                0.9 * life * formation,
                i + 1000
            ));
        }

        // Stem: surface column, joined to the cap.
        double stemTop = cy - ring * 0.3;
        // An airburst's stem only grows in after a few seconds, rising toward the cap.
        double climb = airburst ? Math.max(0, Math.min(1.0, (t - 4) / 20)) : 1.0;
        // With climb 0 an airburst has no stem at all, despite the minimum of 8.
        int stem = (int) Math.round(Math.max(8, 34 * detail) * climb);
        double stemWidth = (airburst ? 0.10 : 0.17) * ring + 3.0;

        for (int i = 0; i < stem; i++) {
            double f = (i + rand(i, 8)) / Math.max(1, stem);
            // An airburst stem reaches only climb of the way up to the cap.
            double y = f * stemTop * (airburst ? climb : 1.0);
            double w = stemWidth * 0.35;

            out.add(smoke(
                (rand(i, 9) - 0.5) * w + Math.sin(f * 6 + seed) * stemWidth * 0.15,
                y,
                (rand(i, 10) - 0.5) * w,
                stemWidth * (1.1 - 0.4 * f),
                heat * 0.5 * f,
                0.8 * life * formation,
                i + 2000
            ));
        }

        // Base surge: the dust skirt spreading outward along the ground. An airburst only raises
        // it after a few seconds.
        if (airburst != true || t > 6) {
            // Grows 9 blocks per second from 12, capped at 1.6 times the scale.
            double surgeRadius = Math.min(1.6 * scale, 12.0 + 9.0 * t);
            int dust = (int) Math.round(Math.max(8, 36 * detail));

            for (int i = 0; i < dust; i++) {
                double a = rand(i, 11) * Math.PI * 2;
                double rr = surgeRadius * (0.55 + 0.45 * rand(i, 12));
                double size = 4.0 + 0.08 * surgeRadius * (0.7 + 0.6 * rand(i, 13));

                // The dust settles out over a minute and a half.
                double settle = Math.max(0, 1.0 - t / 90.0);
                out.add(dust(
                    Math.cos(a) * rr,
                    size * 0.5,
                    Math.sin(a) * rr,
                    size,
                    0.55 * life * settle
                ));
            }
        }

        return out;
    }

    private Puff smoke(double x, double y, double z, double radius, double heat, double alpha, int salt) {
        double h = Math.max(0, Math.min(1, heat));
        // A multiplier of 0.85 to 1 darkens each puff slightly so neighbours differ.
        float iv = (float) (0.85 + 0.15 * rand(salt, 14)); // per-puff internal variety
        // Heat drives the colour; the palette owns which two colours bracket it.
        ExplosionPalette.Rgb cool = palette.coolSmoke();
        ExplosionPalette.Rgb hot = palette.hotSmoke();
        float r = (float) lerp(cool.red(), hot.red(), h) * iv;
        float g = (float) lerp(cool.green(), hot.green(), h) * iv;
        float b = (float) lerp(cool.blue(), hot.blue(), h) * iv;

        return new Puff(
            x,
            y,
            z,
            radius,
            r,
            g,
            b,
            (float) Math.max(0, Math.min(1, alpha * palette.smokeAlpha())),
            h > palette.glowThreshold()
        );
    }

    private Puff dust(double x, double y, double z, double radius, double alpha) {
        ExplosionPalette.Rgb d = palette.dust();
        return new Puff(
            x,
            y,
            z,
            radius,
            d.red(),
            d.green(),
            d.blue(),
            (float) Math.max(0, Math.min(1, alpha)),
            false
        );
    }

    /** Deterministic 0..1 hash of (index, salt, seed) - procedural variety without a shared Random. */
    private double rand(int i, int salt) {
        // Both halves of the 64-bit seed are folded into the hash; the index stands in for z.
        return BlastHash.unit((int) seed ^ (int) (seed >>> 32), i, salt);
    }

    private static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }
}
