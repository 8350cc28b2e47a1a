package org.solbenex.create_nuclearindustry.missile.fx.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Quaternionf;
import org.solbenex.create_nuclearindustry.ClientConfig;
import org.solbenex.create_nuclearindustry.missile.MissileConfig;
import org.solbenex.create_nuclearindustry.missile.flight.FlightFxState;
import org.solbenex.create_nuclearindustry.missile.flight.RocketFxSource;
import org.solbenex.create_nuclearindustry.missile.flight.RocketShape;
import org.solbenex.create_nuclearindustry.missile.flight.client.ClientFlight;
import org.solbenex.create_nuclearindustry.missile.fx.FxBudget;
import org.solbenex.create_nuclearindustry.missile.fx.FxCurves;
import org.solbenex.create_nuclearindustry.missile.fx.PlumeModel;
import org.solbenex.create_nuclearindustry.missile.fx.TrailModel;
import org.solbenex.create_nuclearindustry.missile.physics.V3;

/**
 * Paints all rocket effects: plumes, trails, re-entry sheaths, streaks,
 * impostor bodies and bursts. Everything is batched into two quad buffers,
 * a sorted smoke batch and an additive glow batch, drawn after the weather.
 */
final class RocketFxRender {

    private static final FxQuads SMOKE = new FxQuads();
    private static final FxQuads GLOW = new FxQuads();

    /* ---- plume palette, RGB ----
       Roles are addressed by [OUTER]..[PAINT]. */
    private static final int[] SOLID = {
        0xFF6A1E, 0xFFAA4C, 0xFFF0C8, 0xFFE2A8, 0xFFB868, 0xFF8A2A};
    private static final int[] LIQUID = {
        0x5C78FF, 0xA8BEFF, 0xF2F6FF, 0xFFC8E4, 0xD8E2FF, 0x9DB6FF};
    private static final int OUTER = 0;   // outer flame body
    private static final int MID = 1;     // bright mantle
    private static final int CORE = 2;    // core cone
    private static final int DIAMOND = 3; // shock diamonds
    private static final int FLARE = 4;   // exit flare
    private static final int PAINT = 5;   // daylit outer shell

    private RocketFxRender() {
    }

    /**
     * Sky state around the rocket. {@code day} is 0 at night ramping to 1 by
     * day, {@code twilight} peaks at dawn/dusk, and the fog colour is the
     * renderer's current shader fog colour.
     */
    record Sky(float day, float twilight, float fogR, float fogG, float fogB) {

        static Sky of(ClientLevel level, float partial) {
            // Maps the sky darken value from 0.2..1 onto 0..1 and clamps it, so a darken of 0.6
            // gives day 0.5.
            float day = Math.max(0f, Math.min(1f, (level.getSkyDarken(partial) - 0.2f) / 0.8f));
            // The cosine of the day-time angle is near zero when the sun crosses the horizon. The
            // bell below is 1 at t = -0.08 and reaches 0 once |t + 0.08| is 0.30 or more.
            double t = Math.cos(level.getTimeOfDay(partial) * Math.PI * 2.0);
            // Crude dawn/dusk bell around the sun's own angle.
            float twilight = (float) Math.max(0.0, 1.0 - Math.abs(t + 0.08) / 0.30);
            // The shader fog colour is read here, inside the weather stage, so smoke blends toward
            // the fog that is active for this frame.
            float[] fog = RenderSystem.getShaderFogColor();
            return new Sky(day, twilight, fog[0], fog[1], fog[2]);
        }
    }

    static void onRenderLevel(RenderLevelStageEvent event) {
        // Everything is drawn once, at the after-weather stage; other stages of the same event are
        // ignored.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER
                || !ClientConfig.rocketEffects) {
            return;
        }
        var fx = RocketFxManager.INSTANCE;
        var orbit = OrbitFx.INSTANCE;
        // This early exit skips the per-frame setup and both batch passes when there is nothing to
        // draw.
        if (fx.flights.isEmpty() && fx.bursts.isEmpty() && !fx.debrisNear && orbit.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) {
            return;
        }
        // The false argument takes the partial tick without applying pause freezing.
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Camera camera = event.getCamera();
        Vec3 cam = camera.getPosition();
        // Reach stays 10% inside the far plane, so the batches can drop or limit geometry before
        // it reaches the clip distance.
        double reach = mc.gameRenderer.getDepthFar() * 0.9;
        boolean shaded = RocketRenderTypes.shaded();

        // Both batches must begin before any drawing, including the orbit models and effects
        // below, because begin fixes the camera basis and reach they use.
        SMOKE.begin(cam, reach, shaded, camera.getLeftVector(), camera.getUpVector());
        GLOW.begin(cam, reach, shaded, camera.getLeftVector(), camera.getUpVector());
        Sky sky = Sky.of(level, partial);
        long gameTime = level.getGameTime();
        // Now is fractional ticks, used for flicker phases and trail ages; gameTime stays whole
        // for fades that count from endedTick.
        double now = gameTime + (double) partial;

        orbit.renderModels(cam, partial, gameTime, reach);

        for (FlightFx f : fx.flights.values()) {
            drawFlight(f, partial, now, gameTime, cam, sky);
        }
        if (fx.debrisNear) {
            for (Entity entity : level.entitiesForRendering()) {
                if (entity instanceof RocketFxSource source) {
                    drawDebris(source, partial, now, cam);
                }
            }
        }
        for (Burst burst : fx.bursts) {
            drawBurst(burst, gameTime, partial, cam, sky);
        }
        // Orbit effects go into the same batches.
        orbit.draw(GLOW, SMOKE, partial, gameTime, cam, sky);

        // Translucent smoke is sorted back to front before drawing.
        SMOKE.sortFarToNear();
        SMOKE.draw(RocketRenderTypes.smoke(shaded));
        GLOW.draw(RocketRenderTypes.glow(shaded));
    }

    private static void drawFlight(FlightFx fx, float partial, double now, long gameTime,
            Vec3 cam, Sky sky) {
        ClientFlight flight = fx.flight;
        // Without a client flight the manager's stored position and attitude are used, so partial
        // has no effect on them.
        Vec3 pos = flight != null ? flight.position(partial) : fx.position;
        Quaternionf attitude = flight != null ? flight.attitude(partial) : fx.attitude;
        Vec3 up = RocketFxManager.rotate(attitude, 0, 1, 0);

        double distance = cam.distanceTo(pos);
        FxBudget.Lod lod = FxBudget.lod(distance);
        if (lod == FxBudget.Lod.FAR && !ClientConfig.rocketFarTrails) {
            return;
        }

        // Head of the trail: a point down the plume while it is lit, none otherwise.
        Vec3 trailHead = null;
        // The trail head is placed only for a plume above 0.05. Below that, head stays null and
        // trail() stops at the last stored point.
        if (!fx.ended() && fx.plume > 0.05f) {
            // Nozzle centre of the live stage with a client flight, the manager's
            // estimate without one.
            Vec3 nozzle = flight != null ? centre(flight, fx, partial) : RocketFxManager.nozzleCentre(fx);
            var plume = RocketFxManager.plumeOf(fx, nozzle.y, 1.0);
            double length = RocketFxManager.clipLength(fx, nozzle, up);
            // The head sits 55% down the plume, but never past the clip and never closer than 0.5
            // blocks. A 20-block plume with a 6-block clip gives 6.
            double trimmed = Math.min(plume.length() * 0.55, Math.max(0.5, length));
            trailHead = nozzle.subtract(up.scale(trimmed));
        }
        if (fx.trailed) {
            trail(fx, trailHead, now, cam, sky);
        }

        if (!fx.ended()) {
            if (fx.plume > 0.01f) {
                plumes(fx, flight, pos, up, partial, now, distance, lod, sky);
            }
            if (!fx.has(FlightFxState.PUPPET)) {
                impostor(fx, pos, up, distance, sky);
            }
            sheath(fx, pos, up, distance, 1.0, sky);
            // Flag bit 128 enables the climb glint, and the glint is drawn only outside NEAR
            // range.
            if (fx.has(FlightFxState.SATELLITE) && lod != FxBudget.Lod.NEAR) {
                climbGlint(fx, pos, up, distance, sky, now);
            }
        } else if (fx.nuclearEnd && gameTime - fx.endedTick < 10) {
            // Fading sheath for a short while after a nuclear end.
            double fade = 1.0 - (gameTime - fx.endedTick + partial) / 10.0;
            sheath(fx, pos, up, distance, fade, sky);
        }

        // The streak is drawn even after the flight ends, because streak() applies its own 20-tick
        // fade.
        streak(fx, pos, up, gameTime, partial);
    }

    /** Average world position of the current stage's nozzles, or the flight position without any. */
    private static Vec3 centre(ClientFlight flight, FlightFx fx, float partial) {
        var stage = fx.shape.stage(fx.stage);
        // A stage with no nozzles falls back to the flight position, which also avoids dividing by
        // zero.
        if (stage == null || stage.nozzles().isEmpty()) {
            return flight.position(partial);
        }
        Vec3 sum = Vec3.ZERO;
        for (int i = 0; i < stage.nozzles().size(); i++) {
            sum = sum.add(flight.nozzleWorld(fx.stage, i, partial));
        }
        return sum.scale(1.0 / stage.nozzles().size());
    }

    // --- plumes --------------------------------------------------------------

    private static void plumes(FlightFx fx, ClientFlight flight, Vec3 pos, Vec3 up,
            float partial, double now, double distance, FxBudget.Lod lod, Sky sky) {
        var stage = fx.shape.stage(fx.stage);
        if (stage == null) {
            return;
        }
        boolean liquid = stage.propellant() == RocketShape.Propellant.LIQUID;
        // Exhaust leaves the nozzles along -up.
        Vec3 exhaust = up.scale(-1);
        // A burned-out or non-burning engine pulses between 0.6 and 1.0 of the plume strength; a
        // steady burn is unmodulated.
        double throttleFlick = fx.plume
                * (fx.burnoutTick >= 0 || !fx.burning() ? 0.6 + 0.4 * Math.abs(Math.sin(now * 1.7)) : 1.0);
        for (int i = 0; i < stage.nozzles().size(); i++) {
            Vec3 nozzle = flight != null
                    ? flight.nozzleWorld(fx.stage, i, partial)
                    : pos.add(RocketFxManager.rotate(fx.attitude, stage.nozzles().get(i).x(),
                            stage.nozzles().get(i).y(), stage.nozzles().get(i).z()));
            var plume = RocketFxManager.plumeOf(fx, nozzle.y, 1.0);
            double clip = RocketFxManager.clipLength(fx, nozzle, up);
            // Seeds are spaced 31 apart per nozzle so that clustered nozzles flicker out of phase.
            // Smoke is drawn only for solid propellant.
            plume(nozzle, exhaust, plume, liquid, throttleFlick, now, fx.seed + i * 31, lod, clip,
                    distance, sky, !liquid);
        }
    }

    /**
     * One plume along {@code dir} from a single nozzle: shell, mantle, core,
     * shock diamonds, end-on discs, clip marker, optional smoke and the exit
     * flare. Used per nozzle by flights and by {@link RocketFxRender#drawDebris}.
     */
    static void plume(Vec3 nozzle, Vec3 dir, PlumeModel.Plume p, boolean liquid,
            double throttleFlick, double now, int seed, FxBudget.Lod lod, double clip,
            double distance, Sky sky, boolean smoky) {
        int[] c = liquid ? LIQUID : SOLID;
        double flick = PlumeModel.flicker(now, seed) * throttleFlick;
        // Length wobbles between 92% and 100% of the model length and is capped by the clip. The
        // 0.30 floor keeps a stub visible even when the clip is near 0.
        double length = Math.min(p.length()
                        * (0.92 + 0.08 * PlumeModel.flicker(now * 1.3, seed + 7)),
                Math.max(0.30, clip));
        // Section fractions along the cone.
        double[] ts = {0.0, 0.10, 0.30, 0.60, 1.0};
        double hz = haze(distance);
        // Haze tops out at 0.4, so this multiplier never falls below 0.78.
        double hazeCut = 1.0 - 0.55 * hz;

        if (lod != FxBudget.Lod.FAR) {
            // ---- daylit outer shell, painted into the smoke batch.
            if (sky != null && sky.day() > 0.05) {
                cone(SMOKE, nozzle, dir, length * 0.70, ts,
                        p.exitRadius() * 1.05, p.endRadius() * 0.70, c[PAINT],
                        (liquid ? 0.30 : 0.60) * flick * sky.day() * hazeCut, 1.4);
            }

            // ---- outer flame body.
            cone(GLOW, nozzle, dir, length, ts,
                    p.exitRadius() * 1.15, p.endRadius(), c[OUTER]
                    , (liquid ? 0.22 : 0.42) * flick * hazeCut, 1.3);

            // ---- bright mantle, NEAR only.
            if (lod == FxBudget.Lod.NEAR && ClientConfig.rocketDetail >= 0.5) {
                cone(GLOW, nozzle, dir, length * 0.62, ts,
                        p.exitRadius() * 0.95, p.endRadius() * 0.55, c[MID],
                        0.55 * flick * hazeCut, 1.6);
            }

            // ---- hot core.
            double core = Math.min(p.coreLength(), length);
            cone(GLOW, nozzle, dir, core, new double[]{0.0, 0.25, 1.0},
                    p.coreRadius(), p.coreRadius() * 0.35, c[CORE],
                    0.95 * flick, 1.0);

            // ---- shock diamonds, spaced slightly wider and fading down the plume.
            if (lod == FxBudget.Lod.NEAR && p.diamonds() > 0) {
                for (int k = 1; k <= p.diamonds(); k++) {
                    // Spacing widens 6% per diamond; with a spacing of 2, diamonds sit at 2.12,
                    // 4.48 and 7.08.
                    double s = p.diamondSpacing() * k * (1.0 + 0.06 * k);
                    if (s > length * 0.90) {
                        break;
                    }
                    Vec3 at = nozzle.add(dir.scale(s));
                    // With 3 diamonds the fade steps through 1, 0.75 and 0.5.
                    double fade = 1.0 - (k - 1.0) / (p.diamonds() + 1);
                    double a = p.diamondStrength() * flick * fade * 0.95;
                    // The squeeze shrinks with each diamond and is floored at 0.05 below, so later
                    // ones stay visible.
                    double squeeze = p.coreRadius() * (0.75 - 0.07 * k);
                    GLOW.ellipse(at.x, at.y, at.z, p.coreRadius() * 1.10,
                            Math.max(0.05, squeeze), dir, argb(a, c[DIAMOND]));
                }
            }

            // ---- end-on: camera-facing discs down the plume when it points at the eye.
            Vec3 fwd = GLOW.eye().subtract(nozzle).normalize();
            // The absolute value counts a plume pointing straight toward or straight away from the
            // camera as end-on.
            double endOn = Math.abs(dir.dot(fwd));
            if (endOn > 0.5) {
                // Weight rises from 0 at a 60° view angle to 1 when looking straight down the
                // axis.
                double w = (endOn - 0.5) * 2.0;
                for (double t : new double[]{0.12, 0.40, 0.75}) {
                    Vec3 at = nozzle.add(dir.scale(length * t));
                    double radius = p.exitRadius() + (p.endRadius() - p.exitRadius()) * Math.sqrt(t);
                    GLOW.disc(at.x, at.y, at.z, radius * 1.3,
                            argb(0.35 * w * flick * (1 - t), c[t < 0.3 ? MID : OUTER]), seed + t);
                }
            }

            // ---- clip marker where the plume is cut short.
            if (clip < p.length()) {
                Vec3 at = nozzle.add(dir.scale(clip));
                // The disc is raised 0.2 blocks above the cut point.
                GLOW.disc(at.x, at.y + 0.2, at.z, p.endRadius() * 2.4, argb(0.5 * flick, c[MID]), seed);
            }

            // ---- smoke past the shoulder, ending at the tip or the clip.
            if (smoky && lod == FxBudget.Lod.NEAR) {
                Vec3 from = nozzle.add(dir.scale(length * 0.55));
                Vec3 to = nozzle.add(dir.scale(Math.min(clip, length * 1.7)));
                // Smoke is skipped when the clip falls before 60% of the length, which keeps the
                // strip from running backward past its 55% start.
                if (clip > length * 0.60) {
                    int grey = lit(0xD6D3CE, sky, 0.9);
                    SMOKE.strip(from.x, from.y, from.z,
                            to.x, to.y, to.z,
                            p.endRadius() * 0.9, p.endRadius() * 1.9,
                            argb(0, grey), argb(0.55 * p.smoke() * throttleFlick, grey),
                            0, (float) (length * 0.4));
                }
            }
        }

        // ---- exit flare and its halo, with distance-based minimum sizes;
        // the halo grows at night away from NEAR.
        Vec3 pivot = nozzle.add(dir.scale(Math.min(p.coreLength() * 0.4, Math.max(0.1, clip))));
        double near = lod == FxBudget.Lod.NEAR ? 1.0 : 0.0;
        double night = sky == null ? 0.0 : 1.0f - sky.day();
        // The minimum radius grows with distance; at 1000 blocks the flare is at least 6.5 blocks
        // and the halo at least 26.
        GLOW.disc(pivot.x, pivot.y, pivot.z, Math.max(p.exitRadius() * (near > 0 ? 2.2 : 3.2),
                distance * 0.0065), argb((0.85 - 0.25 * near) * flick * hazeCut, c[FLARE]), seed);
        GLOW.disc(pivot.x, pivot.y, pivot.z, Math.max(p.exitRadius() * 8.0, distance * 0.026),
                argb((0.20 - 0.12 * near + 0.30 * night * (1 - near)) * flick * hazeCut, c[FLARE]), seed + 1);
    }

    /**
     * A cone of quad strips from {@code base} along {@code dir}, sectioned at
     * the fractions {@code ts}; radius blends along t^0.6 and alpha along
     * (1-t)^power.
     */
    private static void cone(FxQuads quads, Vec3 base, Vec3 dir, double length, double[] ts,
            double r0, double r1, int rgb, double alpha, double power) {
        // Sections that are too short or too faint produce no quads.
        if (length <= 0.05 || alpha <= 0.003) {
            return;
        }
        for (int i = 0; i + 1 < ts.length; i++) {
            double t0 = ts[i];
            double t1 = ts[i + 1];
            Vec3 a = base.add(dir.scale(length * t0));
            Vec3 b = base.add(dir.scale(length * t1));
            // The t^0.6 curve flares the radius early; at t = 0.3 the cone is already 49% of the
            // way from r0 to r1.
            double ra = r0 + (r1 - r0) * Math.pow(t0, 0.6);
            double rb = r0 + (r1 - r0) * Math.pow(t1, 0.6);
            // The first section's near edge ramps up from 70% alpha so the nozzle lip is not a
            // hard bright edge.
            double aa = alpha * Math.pow(1 - t0, power) * (t0 < 0.1 ? 0.7 + 3.0 * t0 : 1.0);
            double ab = alpha * Math.pow(1 - t1, power);
            quads.strip(a.x, a.y, a.z,
                    b.x, b.y, b.z,
                    ra, rb, argb(aa, rgb), argb(ab, rgb), (float) (length * t0), (float) (length * t1));
        }
    }

    /**
     * Stand-in body of a vehicle: a solid column per attached stage, the
     * payload column and a nose cone, shaded by daylight and never thinner
     * than a distance-based minimum radius.
     */
    private static void impostor(FlightFx fx, Vec3 pos, Vec3 up, double distance, Sky sky) {
        RocketShape shape = fx.shape;
        // Flag bit 16 is passed to attachedBottom along with the current stage to choose the
        // lowest block still drawn.
        int floor = shape.attachedBottom(fx.stage, fx.has(FlightFxState.BURNED_OUT));
        // The body is never thinner than 0.16% of the distance, which is 1.6 blocks at 1000.
        double oneWide = Math.max(shape.radius(), distance * 0.0016);
        double light = 0.30 + 0.70 * sky.day();
        for (int s = 0; s < shape.stages().size(); s++) {
            var stage = shape.stages().get(s);
            int from = Math.max(floor, stage.bottom());
            // Stage columns stop at the payload bottom, so they do not overlap the payload column.
            int to = Math.min(stage.top() + 1, shape.payloadBottom());
            if (to > from) {
                body(pos, up, from, to, oneWide, s % 2 == 0 ? 0xE6E6E2 : 0xC4C7CC, light, distance);
            }
        }
        // Payload column and the cone capping it up to the shape's top.
        int capFrom = Math.max(floor, shape.payloadBottom());
        // The cylinder ends one block below the top; the cone fills that last block and reaches
        // 0.4 beyond it.
        int nose = Math.max(capFrom, shape.height() - 1);
        if (nose > capFrom) {
            body(pos, up, capFrom, nose, oneWide, 0x9EA3A8, light, distance);
        }
        Vec3 tip = pos.add(up.scale(nose));
        Vec3 apex = pos.add(up.scale(shape.height() + 0.4));
        int a = argb(1.0, shade(0x7A7F86, light));
        SMOKE.solidStrip(tip.x, tip.y, tip.z,
                apex.x, apex.y, apex.z,
                oneWide, Math.max(0.04, oneWide * 0.12), a, a);
    }

    /** Solid tube from {@code bottom} to {@code top} blocks up the vehicle. */
    private static void body(Vec3 pos, Vec3 up, double bottom, double top,
            double radius, int rgb, double light, double distance) {
        Vec3 a = pos.add(up.scale(bottom));
        Vec3 b = pos.add(up.scale(top));
        int c = argb(1.0, shade(rgb, light));
        SMOKE.solidStrip(a.x, a.y, a.z,
                b.x, b.y, b.z,
                radius, radius, c, c);
    }

    /**
     * A twinkling bright point with a small halo high on the climb, fading in
     * between 150 and 500 blocks above the launch; stronger at night and
     * twilight, dimmer while the plume is strong.
     */
    private static void climbGlint(FlightFx fx, Vec3 pos, Vec3 up, double distance, Sky sky, double now) {
        Vec3 at = pos.add(up.scale(fx.shape.height() * 0.7));
        // Height is measured against the launch height, not absolute y.
        double rise = FxCurves.smoothstep(150.0, 500.0, at.y - fx.launchY);
        double night = 1.0f - sky.day();
        // At full rise this runs from 0.30 at noon to 1.10 in twilight night; a strong plume
        // multiplies it by 0.4.
        double alpha = rise * (0.30 + 0.50 * night + 0.30 * sky.twilight()) * (fx.plume > 0.3f ? 0.4 : 1.0);
        if (alpha <= 0.01) {
            return;
        }
        double pulse = 0.9 + 0.1 * Math.sin(now * 0.37 + fx.seed);
        GLOW.disc(at.x, at.y, at.z, Math.max(fx.shape.radius() * 1.5, distance * 0.0035),
                argb(alpha * pulse, 0xF2F5FF), fx.seed + 5);
        GLOW.disc(at.x, at.y, at.z, Math.max(fx.shape.radius() * 4f, distance * 0.011),
                argb(0.18 * alpha, 0xD8E4FF), fx.seed + 6);
    }

    /** Re-entry sheath: nose glow, a glowing tail and, by day, a smoke tail. */
    private static void sheath(FlightFx fx, Vec3 pos, Vec3 up, double distance, double visible, Sky sky) {
        // Callers may pass visible of 0 or less at the end of a fade, and nothing is drawn then.
        if (!fx.descending() || visible <= 0) {
            return;
        }
        double t = fx.velocity.length();
        double heat = FxCurves.reentryHeat(t,
                FxCurves.airDepth(pos.y, MissileConfig.atmosphereTop)) * visible;
        if (heat < 0.01) {
            return;
        }
        // For a rocket at rest the flow falls back to the vehicle axis, avoiding a zero-length
        // normalise.
        Vec3 flow = t > 1e-6 ? fx.velocity.scale(1.0 / t) : up;
        double r = fx.shape.radius();
        Vec3 nose = pos.add(up.scale(fx.shape.height()));

        // Nose glow, nudged forward along the flow.
        int hot = mix(0xFF6A28, 0xFFE8C8, heat);
        GLOW.ellipse(nose.x + flow.x * 0.2, nose.y + flow.y * 0.2, nose.z + flow.z * 0.2,
                r * (1.4 + heat), r * (2.2 + 2.5 * heat), flow, argb(0.9 * heat, hot));

        // Tail behind the nose, longer with speed and heat; smoke only by day.
        Vec3 tail = nose.subtract(flow.scale(3 + t * 3.5 * heat));
        if (sky.day() > 0.05) {
            SMOKE.strip(nose.x, nose.y, nose.z,
                    tail.x, tail.y, tail.z,
                    r * (1.3 + heat), r * 0.3,
                    argb(0.6 * heat * sky.day(), 0xFF7A30), argb(0, 0xFF5A20), 0, (float) (t * 4));
        }

        GLOW.strip(nose.x, nose.y, nose.z,
                tail.x, tail.y, tail.z,
                r * (1.6 + heat), r * 0.4,
                argb(0.75 * heat, 0xFF7A38), argb(0, 0xFF4A20), 0, (float) (t * 4));
        // Nose flare and halo.
        GLOW.disc(nose.x, nose.y, nose.z,
                Math.max(r * 3.0, distance * 0.004), argb(0.7 * Math.sqrt(heat), hot), fx.seed);
        GLOW.disc(nose.x, nose.y, nose.z,
                Math.max(r * 8.0, distance * 0.012), argb(0.18 * heat, 0xFF8A40), fx.seed + 3);
    }

    // --- flight streak -------------------------------------------------------

    /**
     * A tapered glowing ribbon through the recent positions, bright with the
     * re-entry heat and fading out over 20 ticks after the flight ends.
     */
    private static void streak(FlightFx fx, Vec3 pos, Vec3 up, long gameTime, float partial) {
        // A ribbon needs at least two points.
        if (fx.streak.size() < 2) {
            return;
        }
        double heat = FxCurves.reentryHeat(fx.velocity.length(),
                FxCurves.airDepth(pos.y, MissileConfig.atmosphereTop));
        if (fx.ended()) {
            heat *= Math.max(0.0, 1.0 - (gameTime - fx.endedTick + partial) / 20.0);
        }
        if (heat < 0.01) {
            return;
        }
        double r = fx.shape.radius();
        int n = fx.streak.size();
        int i = 0;
        Vec3 a = null;
        for (Vec3 b : fx.streak) {
            if (a != null) {
                // Ages run from 0 at the oldest point up toward 1. The squared alpha keeps older
                // segments faint, and the width tapers from 2.2r to 0.8r.
                double age0 = (double) i / n;
                double age1 = (double) (i + 1) / n;
                GLOW.strip(a.x, a.y, a.z,
                        b.x, b.y, b.z,
                        r * (2.2 - 1.4 * age0), r * (2.2 - 1.4 * age1),
                        argb(0.55 * heat * age0 * age0, 0xFF5A24),
                        argb(0.55 * heat * age1 * age1, 0xFF7A3A), i * 3, (i + 1) * 3);
                i++;
            }
            a = b;
        }
    }

    // --- trail ---------------------------------------------------------------

    private static void trail(FlightFx fx, Vec3 head, double now, Vec3 cam, Sky sky) {
        TrailModel trail = fx.trail;
        int n = trail.size();
        if (n == 0) {
            return;
        }
        double life = fx.trailTicks();
        // Wind is keyed on the level's day time, not on the game time used for ages.
        double time = Minecraft.getInstance().level.getDayTime();
        boolean liquid = RocketFxManager.liquid(fx);
        int base = liquid ? 0xF2F4F8 : 0xDCD9D3;

        // Walk oldest -> newest, ending at the live head.
        double px = 0, py = 0, pz = 0, pw = 0, pa = 0;
        int pc = 0;
        float pv = 0;
        // The loop runs one past the last stored point, so the final segment ties the newest point
        // to the live head.
        for (int i = 0; i <= n; i++) {
            double x, y, z, w, alpha;
            int colour;
            float v;
            if (i < n) {
                TrailModel.Point p = trail.get(i);
                double age = now - p.tick();
                V3 wind = TrailModel.wind(p.y(), time);
                V3 at = TrailModel.drifted(p, age, wind);
                x = at.x();
                y = at.y();
                z = at.z();
                double distance = cam.distanceTo(new Vec3(x, y, z));
                // Distance-based minimum width.
                w = Math.max(TrailModel.width(age, p.width()), distance * 0.0028);
                // Young smoke is dimmer; FAR trails draw at full strength.
                double young = fx.lod == FxBudget.Lod.FAR ? 1.0
                        : FxCurves.smoothstep(0.0, 30.0, age);
                alpha = Math.min(0.9, p.density() * TrailModel.alpha(age, life) * (0.5 + 0.4 * young)
                        * (distance > 400 ? 1.25 : 1.0));
                v = p.tick() * 0.07f;
                colour = smokeColour(base, y, age, fx.plume, sky, distance);
            } else {
                if (head == null) {
                    // Without a head the walk stops at the newest stored point.
                    return;
                }
                x = head.x;
                y = head.y;
                z = head.z;
                TrailModel.Point tip = trail.newest();
                w = tip.width();
                // The head end starts faint under the plume, except at FAR.
                alpha = fx.lod == FxBudget.Lod.FAR ? 0.60 * tip.density() : 0.12;
                v = (float) (now * 0.07);
                colour = smokeColour(base, y, 0.0, fx.plume, sky, cam.distanceTo(head));
            }

            // The first pass only primes the previous point; segments faint at both ends are
            // skipped.
            if (i > 0 && (pa > 0.003 || alpha > 0.003)) {
                // The stored widths are full widths; the strip takes half widths.
                SMOKE.strip(px, py, pz, x, y, z, pw * 0.5, w * 0.5,
                        argb(pa, pc), argb(alpha, colour), pv, v);
            }
            px = x;
            py = y;
            pz = z;
            pw = w;
            pa = alpha;
            pc = colour;
            pv = v;
        }
    }

    /**
     * Smoke colour at a point: the base tint dimmed at night, warmed by
     * twilight high up and by engine fire while young, then blended toward
     * the fog colour with distance.
     */
    private static int smokeColour(int base, double y, double age, float plume, Sky sky, double distance) {
        double r = ((base >> 16) & 0xFF) / 255.0;
        double g = ((base >> 8) & 0xFF) / 255.0;
        double b = (base & 0xFF) / 255.0;
        // Night keeps 12% of the base tint, so smoke does not vanish entirely.
        double day = 0.12 + 0.88 * sky.day();
        r *= day;
        g *= day;
        b *= day;
        // Twilight glow, stronger higher up.
        double lowSun = sky.twilight() * FxCurves.clamp01((y - 110.0) / 260.0) * (1.0 - 0.4 * sky.day());
        r += 0.95 * lowSun;
        g += 0.48 * lowSun;
        b += 0.40 * lowSun;
        // Engine fire in young smoke, mostly at night.
        double fire = plume * Math.max(0, 1 - age / 40.0) * (1.0 - 0.7 * sky.day());
        r += 0.90 * fire;
        g += 0.45 * fire;
        b += 0.15 * fire;
        // Distance haze toward the fog colour.
        double h = haze(distance);
        r += (sky.fogR() - r) * h;
        g += (sky.fogG() - g) * h;
        b += (sky.fogB() - b) * h;
        return rgb(r, g, b);
    }

    private static double haze(double distance) {
        // Haze approaches 0.4; at 2500 blocks it is about 0.25.
        return 0.4 * (1.0 - Math.exp(-distance / 2500.0));
    }

    // --- passive debris ------------------------------------------------------

    /**
     * Any burning {@link RocketFxSource}: one plume per nozzle of its stage.
     */
    private static void drawDebris(RocketFxSource source, float partial, double now, Vec3 cam) {
        if (!source.fxBurning()) {
            return;
        }
        Vec3 pos = source.fxPosition(partial);
        double distance = cam.distanceTo(pos);
        FxBudget.Lod lod = FxBudget.lod(distance);
        if (lod == FxBudget.Lod.FAR && !ClientConfig.rocketFarTrails) {
            return;
        }
        Quaternionf attitude = source.fxAttitude(partial);
        var stage = source.fxStage();
        boolean liquid = stage.propellant() == RocketShape.Propellant.LIQUID;
        Vec3 exhaust = RocketFxManager.rotate(attitude, 0, -1, 0);
        // Plume strength is shared across the nozzles: four nozzles give 0.2 each. The max(1)
        // keeps the square root off zero for a stage with no nozzles.
        int nozzles = Math.max(1, stage.nozzles().size());
        for (int i = 0; i < stage.nozzles().size(); i++) {
            var n = stage.nozzles().get(i);
            // Nozzle heights are taken relative to the stage bottom, so the offset starts from the
            // debris origin.
            Vec3 nozzle = pos.add(RocketFxManager.rotate(attitude, n.x(), n.y() - stage.bottom(), n.z()));
            var plume = PlumeModel.of(liquid, 0.4 / Math.sqrt(nozzles), 1000, nozzle.y,
                    MissileConfig.atmosphereTop, 0.5);
            // Debris plumes are never clipped.
            plume(nozzle, exhaust, plume, liquid, 0.7, now, System.identityHashCode(source) + i,
                    lod, Double.MAX_VALUE, distance, null, false);
        }
    }

    // --- bursts --------------------------------------------------------------

    private static void drawBurst(Burst burst, long gameTime, float partial, Vec3 cam, Sky sky) {
        // A negative age means the burst has not started yet.
        double age = burst.seconds(gameTime, partial);
        if (age < 0) {
            return;
        }
        double life = burst.ticks() / 20.0;
        double localT = Math.min(1.0, age / life);
        Vec3 at = burst.at();
        double distance = cam.distanceTo(at);
        // Beyond 768 blocks bursts are drawn only with far trails enabled.
        if (distance > 768 && !ClientConfig.rocketFarTrails) {
            return;
        }
        switch (burst.kind()) {
            case FLASH -> {
                double a = FxCurves.flash(age, life);
                double r = burst.size() * (0.45 + 0.55 * Math.sqrt(localT));
                GLOW.disc(at.x, at.y, at.z, Math.max(r, distance * 0.006), argb(a, burst.colour()), burst.start());
                // Wider, fainter halo.
                GLOW.disc(at.x, at.y, at.z, Math.max(r * 2.6, distance * 0.018), argb(0.35 * a, burst.colour()), burst.start() + 1);
            }
            case RING -> {
                double a = (1.0 - localT) * (1.0 - localT);
                // The ring expands fast and then eases: at t = 0.5 it has already reached 78% of
                // its size.
                double r = burst.size() * (1.0 - Math.pow(1.0 - localT, 2.2));
                Vec3 axis = burst.axis() == null ? new Vec3(0, 1, 0) : burst.axis();
                ringAcross(GLOW, at, axis, r, 0.25 + 0.06 * r, argb(0.7 * a, burst.colour()));
                // A thicker, slightly smaller smoke ring inside the glow ring.
                ringAcross(SMOKE, at, axis, r * 0.85, 0.4 + 0.12 * r, argb(0.4 * a, lit(0xF0F0EE, sky, 1.0)));
            }
            case SHAFT -> {
                double a = FxCurves.flash(age, life);
                GLOW.strip(at.x, at.y, at.z,
                        at.x, at.y + burst.height(), at.z,
                        burst.size(), burst.size() * 1.3,
                        argb(0.9 * a, burst.colour()), argb(0.6 * a, burst.colour()),
                        0, (float) burst.height());
                // Hot head near the top of the shaft.
                Vec3 head = at.add(0, burst.height() - 2, 0);
                GLOW.disc(head.x, head.y, head.z, 3.5 + 3.0 * localT, argb(0.7 * a, burst.colour()), burst.start());
            }
            case CLOUD -> {
                // A smoke cloud that grows and fades over its life.
                double a = (1.0 - localT) * (1.0 - localT) * Math.min(1.0, age * 8.0);
                if (a <= 0.01) {
                    return;
                }
                // Distance-based minimum size.
                double r = Math.max(burst.size() * (0.25 + 0.75 * Math.sqrt(localT)), distance * 0.006);
                double sunlit = Math.min(1.0, sky.day() + sky.twilight() * 0.8 + 0.15);
                int colour = shade(burst.colour(), sunlit);
                SMOKE.disc(at.x, at.y, at.z, r, argb(0.5 * a, colour), burst.start());
                SMOKE.disc(at.x, at.y + r * 0.15, at.z, r * 0.7, argb(0.35 * a, colour), burst.start() + 2);
            }
            case DUST_RING -> {
                // Expanding ring of dust puffs at the burst's ground height.
                double a = FxCurves.dustAlpha(age);
                if (a <= 0.01) {
                    return;
                }
                double r = FxCurves.dustRadius(age) * burst.size() / 24.0;
                int colour = lit(burst.colour(), sky, 1.0);
                // At least 16 puffs are drawn, and more as the radius grows, which keeps the
                // spacing roughly even.
                int puffs = Math.max(16, (int) (r * 2.2));
                double size = 1.0 + 0.11 * r;
                // Seeding with the burst start keeps the puff jitter the same every frame, so the
                // ring does not shimmer.
                Random random = new Random(burst.start());
                for (int k = 0; k < puffs; k++) {
                    double angle = (k + random.nextDouble() * 0.6) * 2 * Math.PI / puffs;
                    double s = size * (0.7 + 0.6 * random.nextDouble());
                    double rr = r * (0.94 + 0.08 * random.nextDouble());
                    double x = at.x + Math.cos(angle) * rr;
                    double z = at.z + Math.sin(angle) * rr;
                    // Every second puff gets a smaller one stacked above it.
                    SMOKE.disc(x, burst.height() + s * 0.55, z, s, argb(0.55 * a, colour), angle * 7 + k);
                    if (k % 2 == 0) {
                        SMOKE.disc(x, burst.height() + s * 1.25, z, s * 0.8, argb(0.30 * a, colour), angle * 5 + k);
                    }
                }
            }
            default -> {
            }
        }
    }

    /** A thick circle lying perpendicular to {@code axis} (drawn into {@code quads}). */
    private static void ringAcross(FxQuads quads, Vec3 centre, Vec3 axis, double radius, double thickness, int colour) {
        if (radius < 0.05) {
            return;
        }
        Vec3 u = RocketFxManager.perpendicular(axis);
        // The two axes u and w span the ring plane; w is at right angles to both u and the
        // normalised axis.
        Vec3 w = axis.normalize().cross(u);
        int segments = 28;
        Vec3 prev = centre.add(u.scale(radius));
        for (int i = 1; i <= segments; i++) {
            double a = i * 2 * Math.PI / segments;
            Vec3 next = centre.add(u.scale(Math.cos(a) * radius)).add(w.scale(Math.sin(a) * radius));
            quads.strip(prev.x, prev.y, prev.z,
                    next.x, next.y, next.z,
                    thickness, thickness,
                    colour, colour, (float) (radius * (i - 1) * 0.2), (float) (radius * i * 0.2));
            prev = next;
        }
    }

    // --- colour helpers ------------------------------------------------------

    /**
     * Darkens {@code rgb} toward night by {@code strength} (0 leaves it as
     * is); without a sky the colour is returned unchanged.
     */
    static int lit(int rgb, Sky sky, double strength) {
        if (sky == null) {
            return rgb;
        }
        // Light is 1 - strength + strength * (0.15 + 0.85 * day). With strength 1 at night the
        // colour is at 15%; with strength 0.9 at night it is 23.5%.
        return shade(rgb, 1.0 - strength + strength * (0.15 + 0.85 * sky.day()));
    }

    /**
     * Scales every channel by light; values above 1 brighten up to the clamp, and light 0 gives
     * black.
     */
    static int shade(int rgb, double light) {
        return rgb((rgb >> 16 & 0xFF) / 255.0 * light, (rgb >> 8 & 0xFF) / 255.0 * light,
                (rgb & 0xFF) / 255.0 * light);
    }

    /**
     * Linear blend per channel, where t = 0 gives a and t = 1 gives b. A t outside 0..1
     * extrapolates, and the clamp in rgb then caps each channel; the re-entry heat passed here can
     * exceed 1.
     */
    static int mix(int a, int b, double t) {
        double inv = 1.0 - t;
        return rgb(((a >> 16 & 0xFF) * inv + (b >> 16 & 0xFF) * t) / 255.0,
                ((a >> 8 & 0xFF) * inv + (b >> 8 & 0xFF) * t) / 255.0,
                ((a & 0xFF) * inv + (b & 0xFF) * t) / 255.0);
    }

    /**
     * Each channel is clamped separately; with r = 1.3, g = 0.5 and b = 0 the result is 0xFF8000.
     */
    private static int rgb(double r, double g, double b) {
        return clamp255(r) << 16 | clamp255(g) << 8 | clamp255(b);
    }

    /**
     * Alpha is clamped to 0..1 and packed into the top byte; the RGB part keeps only its low 24
     * bits, so any alpha already in the input is dropped.
     */
    static int argb(double alpha, int rgb) {
        return clamp255(alpha) << 24 | rgb & 0xFFFFFF;
    }

    /**
     * Maps a unit value to a byte, clamping first so over-bright sums (fire plus twilight can
     * exceed 1) saturate at 255 instead of wrapping into the neighbouring channel. NaN input falls
     * through Math.max/min unchanged and rounds to 0.
     */
    private static int clamp255(double v) {
        return (int) Math.round(Math.max(0, Math.min(1, v)) * 255);
    }
}
