package org.solbenex.create_nuclearindustry.missile.fx.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.createmod.catnip.render.CachedBuffers;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.solbenex.create_nuclearindustry.ClientConfig;
import org.solbenex.create_nuclearindustry.missile.flight.FlightFxState;
import org.solbenex.create_nuclearindustry.missile.flight.RocketShape;
import org.solbenex.create_nuclearindustry.missile.fx.FxBudget;
import org.solbenex.create_nuclearindustry.missile.fx.FxCurves;
import org.solbenex.create_nuclearindustry.missile.fx.RocketFxRegistry;
import org.solbenex.create_nuclearindustry.missile.fx.SatelliteFxCurves;
import org.solbenex.create_nuclearindustry.missile.orbit.SatelliteKind;
import org.solbenex.create_nuclearindustry.missile.orbit.client.OrbitPartials;
import org.solbenex.create_nuclearindustry.missile.physics.V3;
import org.solbenex.create_nuclearindustry.missile.silo.RocketSectionBlock;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;

/**
 * Client effects for orbital events: the fairing opening and the satellite being released, the
 * shards of a destroyed satellite, and the fireball of a satellite falling back in.
 */
final class OrbitFx {

    /**
     * Single shared instance. The state lives in three lists that are ticked once a client tick
     * and drawn every frame, so nothing here is meant to be touched off the client thread.
     */
    static final OrbitFx INSTANCE = new OrbitFx();

    /** Shards alive at once, across every recent kill. */
    private static final int MAX_SHARDS = 400;
    /** Pieces one kill turns loose. */
    private static final int SHARDS_PER_KILL = 56;
    /** Path samples kept per fireball. */
    private static final int PATH = 120;
    /** How many of the newest path samples the glowing streak covers. */
    private static final int STREAK = 36;
    /** Distance where a glint starts to show, and where it reaches full strength. */
    private static final double GLINT_FROM = 48.0;
    /**
     * Below GLINT_FROM only the model is drawn. Between GLINT_FROM and GLINT_FULL the point glint
     * fades in along a smoothstep, so at 104 blocks it sits at half strength.
     */
    private static final double GLINT_FULL = 160.0;

    /** A rocket that opened over us. {@code pos} is the corner of the top section at the deploy tick. */
    private record Insertion(
        long start,
        Vec3 pos,
        Vec3 vel,
        Quaternionf rot,
        SatelliteKind kind,
        int seed
    ) {
        /** The stage axis, tip first. */
        Vec3 axis() {
            // The local +Y of the stack, rotated into world space by the attitude captured at
            // deploy.
            return RocketFxManager.rotate(rot, 0, 1, 0);
        }

        Vec3 centre() {
            // The centre of the top section's unit cube, rotated about the stored corner. This is
            // where the payload starts and where the release flash goes.
            return pos.add(RocketFxManager.rotate(rot, 0.5f, 0.5f, 0.5f));
        }

        /** A fairing half's hinge, riding the stack and falling. {@code side} is -1 or +1. */
        Vec3 hinge(int side, double age) {
            // The drift is signed by side, so the two halves move apart symmetrically. The fall is
            // subtracted in world Y, not along the stack axis, so the halves drop straight down
            // whatever the attitude.
            float[] h = side < 0 ? OrbitPartials.FAIRING_LEFT_HINGE : OrbitPartials.FAIRING_RIGHT_HINGE;
            float drift = (float) (side * SatelliteFxCurves.fairingDrift(age));
            return pos.add(RocketFxManager.rotate(rot, h[0] + drift, h[1], h[2]))
                .add(vel.scale(age))
                .subtract(0, SatelliteFxCurves.fairingFall(age), 0);
        }

        /** The satellite: riding and released are the same motion, read from the release tick. */
        Vec3 satellite(double age) {
            // The age is counted from the deploy tick, not from the release at tick 12. Riding and
            // drifting therefore form one continuous path with no jump when the satellite is
            // shown.
            return centre().add(vel.scale(age)).add(axis().scale(SatelliteFxCurves.releaseDrift(age)));
        }

        boolean over(long now) {
            // This evaluates to 240. That is the satellite's fade end, which comes after the 200
            // of the fairing halves, so neither part is removed while still visible.
            return now - start > Math.max(SatelliteFxCurves.FAIRING_LIFE, 240);
        }
    }

    /**
     * Shards are immutable. Their position is a closed-form function of age, so nothing needs
     * stepping per tick.
     */
    private record Shard(
        long start,
        int life,
        V3 from,
        V3 velocity,
        float size,
        int colour,
        int seed
    ) {
        Vec3 at(double age) {
            // Converts to Vec3 for the render and distance APIs.
            V3 p = SatelliteFxCurves.shard(from, velocity, age);
            return new Vec3(p.x(), p.y(), p.z());
        }
    }

    /** A satellite coming back in. Mutable: it is stepped every tick as well as drawn. */
    private static final class Fireball {
        final long start;
        final float size;
        final int seed;
        final double groundY;
        final boolean fragment;
        /** Whether it has broken up; the client's clock may pass tick 70 twice or skip it. */
        boolean broken;
        /**
         * position and previous are the tick endpoints. The renderer interpolates between them
         * with the partial tick.
         */
        Vec3 position;
        Vec3 previous;
        V3 velocity;
        /**
         * Holds at most PATH samples, oldest first. The newest sample is the current position.
         */
        final ArrayDeque<Vec3> path = new ArrayDeque<>();

        Fireball(long start, Vec3 position, V3 velocity, float size, int seed, double groundY, boolean fragment) {
            this.start = start;
            this.position = position;
            // previous starts equal to position, so the first frame interpolates to a fixed point
            // instead of sweeping in from the origin.
            this.previous = position;
            this.velocity = velocity;
            this.size = size;
            this.seed = seed;
            this.groundY = groundY;
            this.fragment = fragment;
        }

        Vec3 at(float partial) {
            return previous.lerp(position, partial);
        }
    }

    private final List<Insertion> insertions = new ArrayList<>();
    private final List<Shard> shards = new ArrayList<>();
    private final List<Fireball> fireballs = new ArrayList<>();

    private OrbitFx() {}

    boolean isEmpty() {
        return insertions.isEmpty() && shards.isEmpty() && fireballs.isEmpty();
    }

    void clear() {
        insertions.clear();
        shards.clear();
        fireballs.clear();
    }

    /** A satellite's fairing opened over us. */
    void insertion(
        ClientLevel level,
        @Nullable FlightFx stack,
        SatelliteKind kind,
        Vec3 pos,
        Vec3 vel,
        long now,
        double metres,
        List<Burst> bursts,
        RandomSource random
    ) {
        RocketShape shape = stack != null ? stack.shape : RocketShape.LEGACY;
        // The attitude is copied, so later changes to the live stack's quaternion do not move the
        // stored effect. A null stack means identity rotation and the LEGACY shape.
        Quaternionf rot = stack != null ? new Quaternionf(stack.attitude) : new Quaternionf();
        int h = shape.height();

        // The stack is gone this tick; what remains is the fairing and the satellite.
        Insertion insertion = new Insertion(
            now,
            pos.add(RocketFxManager.rotate(rot, -0.5f, h - 1, -0.5f)),
            vel,
            rot,
            kind,
            random.nextInt()
        );
        insertions.add(insertion);

        Vec3 axis = RocketFxManager.rotate(rot, 0, 1, 0);
        // Places the exhaust flash and cloud at the bottom of the attached stage. When there is no
        // stack, it uses the base position.
        Vec3 tail = pos.add(axis.scale(stack != null ? shape.attachedBottom(stack.stage, stack.has(FlightFxState.BURNED_OUT)) : 0));
        bursts.add(new Burst(Burst.Kind.FLASH, tail, null, now, 6, 2.5f, 0xFFD8A8, 0));
        bursts.add(new Burst(Burst.Kind.CLOUD, tail.subtract(axis.scale(2)), null, now, 80, 10.0f, 0xF2F4F8, 0));

        // The joint between the top section and the rest of the stack, where the fairing
        // separates.
        Vec3 release = pos.add(axis.scale(h - 1));

        // The fairing separating: a flash and a ring at the joint.
        bursts.add(new Burst(Burst.Kind.FLASH, release, axis, now + 6, 8, 2.0f, 0xFFF2DC, 0));
        bursts.add(new Burst(Burst.Kind.RING, release, axis, now + 6, 16, 5.0f, 0xFFE8C8, 0));

        // The payload coming free.
        bursts.add(new Burst(Burst.Kind.FLASH, insertion.centre(), null, now + 12, 14, 3.0f, 0xE8F2FF, 0));

        // The smoke ring is only spawned within 768 blocks. Particles beyond that are not worth
        // the cost.
        if (metres < 768.0) {
            for (int i = 0; i < 12; i++) {
                // Around the circumference, kicked radially.
                double a = i * Math.PI * 2 / 12 + random.nextDouble() * 0.3;
                Vec3 out = RocketFxManager.rotate(rot, (float) Math.cos(a), 0, (float) Math.sin(a));
                Vec3 at = release.add(out.scale(0.6));
                // Inherits the stack velocity, so the ring moves along with the fairing.
                Vec3 v = out.scale(0.2 + random.nextDouble() * 0.1).add(vel);
                RocketParticles.smoke(level, false, at.x, at.y, at.z, v.x, v.y, v.z,
                    new RocketParticles.Puff(0.95f, 0.95f, 0.96f, 0.6f, 0.3f, 1.6f, 30 + random.nextInt(15), 0, 0));
            }
        }

        RocketSounds.oneShot(RocketFxRegistry.FAIRING_SEPARATION.get(), release, metres, 3200.0, 0.9f, 1.0f, true);
    }

    /** A satellite was destroyed. */
    void killed(
        ClientLevel level,
        Vec3 pos,
        Vec3 vel,
        long now,
        double metres,
        List<Burst> bursts,
        RandomSource random
    ) {
        // The flash grows with distance so it still reads from far off.
        float boom = (float) Math.max(36.0, metres * 0.012);
        bursts.add(new Burst(Burst.Kind.FLASH, pos, null, now, 30, boom, 0xEAF2FF, 0));
        bursts.add(new Burst(Burst.Kind.FLASH, pos, null, now + 3, 50, boom * 0.6f, 0xC8DAFF, 0));
        // Normalising a near-zero vector would produce NaN. A static kill therefore passes null
        // and the ring gets no fixed orientation.
        bursts.add(new Burst(Burst.Kind.RING, pos, vel.lengthSqr() < 1.0e-6 ? null : vel.normalize(), now, 40, 72.0f, 0xD0E0FF, 0));
        bursts.add(new Burst(Burst.Kind.CLOUD, pos, null, now, 320, 48.0f, 0xB4B8C0, 0));

        V3 from = new V3(pos.x, pos.y, pos.z);
        V3 carry = new V3(vel.x, vel.y, vel.z).scale(0.25);
        // Clamps the count against the global cap, so at 400 live shards a new kill adds none. The
        // result is never negative, because the list only grows here by at most this amount.
        int n = Math.min(SHARDS_PER_KILL, MAX_SHARDS - shards.size());
        for (int i = 0; i < n; i++) {
            V3 dir = new V3(random.nextGaussian(), random.nextGaussian(), random.nextGaussian());
            double len = dir.length();
            // Guards a degenerate Gaussian sample with a fixed direction, so no division by
            // near-zero is done.
            dir = len < 1.0e-6 ? V3.UP : dir.scale(1.0 / len);
            // A random outward kick on top of a quarter of the carried velocity.
            double kick = 0.25 + random.nextDouble() * 0.95;
            // Half the shards take the default colour, because cases 2 and 3 both fall through to
            // it.
            int colour = switch (random.nextInt(4)) {
                case 0 -> 0xFFE6A8;
                case 1 -> 0xD8E6FF;
                default -> 0xF4F6FF;
            };
            shards.add(new Shard(
                now,
                220 + random.nextInt(180),
                from,
                carry.add(dir.scale(kick)),
                0.25f + random.nextFloat() * 0.45f,
                colour,
                random.nextInt()
            ));
        }

        if (metres < 1536.0) {
            // The close-range smoke and debris are spawned under 1536 blocks, which is twice the
            // insertion cutoff.
            RocketParticles.smoke(level, true, pos.x, pos.y, pos.z, 0, 0.02, 0,
                new RocketParticles.Puff(0.5f, 0.52f, 0.56f, 0.8f, 6.0f, 22.0f, 120, 6, 0));
            RocketParticles.debris(level, pos, vel, 24, 2.5f, random);
        }

        RocketSounds.oneShot(RocketFxRegistry.SATELLITE_BREAKUP.get(), pos, metres, 6000.0, 1.0f, 0.75f, true);
    }

    /** A satellite falling back in. */
    void reentry(
        ClientLevel level,
        Vec3 pos,
        Vec3 vel,
        long now,
        double metres,
        List<Burst> bursts,
        RandomSource random
    ) {
        // Death altitude is at most 100 blocks below the start, even over high ground. tick() also
        // drops the fireball once it is within 30 of this.
        double ground = RocketFxManager.groundBelow(level, pos);
        V3 start = SatelliteFxCurves.reentryStart(new V3(vel.x, vel.y, vel.z));
        fireballs.add(
            new Fireball(now, pos, start, 1.0f, random.nextInt(), Math.min(ground, pos.y - 100.0), false)
        );

        // A flash as it lights up at altitude; no sound.
        bursts.add(new Burst(Burst.Kind.FLASH, pos, null, now, 16, (float) Math.max(6.0, metres * 0.006), 0xFFC890, 0));
    }

    /** Steps the fireballs and expires finished effects. Called once a client tick. */
    void tick(ClientLevel level, long now, Vec3 eye, List<Burst> bursts, RandomSource random) {
        // Expiry runs before the steps, so nothing past its lifetime is advanced or drawn.
        insertions.removeIf(ins -> ins.over(now));
        shards.removeIf(s -> now - s.start > s.life);

        // Fragments are collected separately and added after the loop. Adding to fireballs while
        // iterating it would throw a ConcurrentModificationException.
        List<Fireball> born = new ArrayList<>();
        Iterator<Fireball> it = fireballs.iterator();
        while (it.hasNext()) {
            Fireball fb = it.next();
            long age = now - fb.start;
            // The fireball ends at age 170 or 30 blocks above its ground level, whichever comes
            // first. Fragments share the parent's start, so they die at the same age.
            if (age >= 170 || fb.position.y < fb.groundY + 30.0) {
                it.remove();
                continue;
            }
            // previous must be saved before the step, otherwise interpolation would have zero
            // length.
            fb.previous = fb.position;
            fb.velocity = SatelliteFxCurves.reentryStep(fb.velocity);
            fb.position = fb.position.add(fb.velocity.x(), fb.velocity.y(), fb.velocity.z());
            fb.path.addLast(fb.position);
            while (fb.path.size() > PATH) {
                fb.path.removeFirst();
            }

            double metres = eye.distanceTo(fb.position);

            // At tick 70 the main body breaks into four fragments.
            if (!fb.fragment && !fb.broken && age >= 70) {
                fb.broken = true;
                for (int i = 0; i < 4; i++) {
                    // The spread is flattened in Y and scaled to 12% of current speed, so a faster
                    // body throws its pieces wider.
                    V3 spread = new V3(
                        random.nextGaussian(),
                        random.nextGaussian() * 0.5,
                        random.nextGaussian()
                    ).scale(0.12 * fb.velocity.length());
                    Fireball piece = new Fireball(
                        fb.start,
                        fb.position,
                        fb.velocity.add(spread),
                        0.45f + random.nextFloat() * 0.25f,
                        random.nextInt(),
                        fb.groundY,
                        true
                    );
                    // Seeds the path with the split point, so a piece has a two-sample streak from
                    // its first step.
                    piece.path.addLast(fb.position);
                    born.add(piece);
                }
                // A flash and a breakup sound where it splits.
                bursts.add(new Burst(Burst.Kind.FLASH, fb.position, null, now, 20, (float) Math.max(8.0, metres * 0.009), 0xFFE0B0, 0));
                RocketSounds.oneShot(RocketFxRegistry.SATELLITE_BREAKUP.get(), fb.position, metres, 5000.0, 0.7f, 0.6f, true);
            }

            // The ember chance scales with size, so fragments shed fewer embers than the main
            // body.
            if (metres < 768.0 && ClientConfig.rocketDetail > 0.0) {
                double heat = SatelliteFxCurves.reentryGlow(age, fb.position.y, fb.groundY);
                if (heat > 0.2 && random.nextFloat() < 0.6f * fb.size) {
                    RocketParticles.ember(level, fb.position.x, fb.position.y, fb.position.z,
                        fb.velocity.x() * 0.3 + random.nextGaussian() * 0.1,
                        fb.velocity.y() * 0.3,
                        fb.velocity.z() * 0.3 + random.nextGaussian() * 0.1,
                        0.4f * fb.size, 20 + random.nextInt(10));
                }
            }
        }
        fireballs.addAll(born);
    }

    /** Everything solid: fairings mid-peel and the satellites riding out of them. Flushes its own
     *  translucent batch. */
    void renderModels(Vec3 eye, float partial, long now, double far) {
        if (insertions.isEmpty()) {
            return;
        }
        MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        BlockState fairingState = SiloRegistry.SATELLITE_FAIRING.get().defaultBlockState();
        // Full sky light and no block light, so the models are lit the same day or night.
        int light = LightTexture.pack(0, 15);
        PoseStack pose = new PoseStack();

        for (Insertion ins : insertions) {
            double age = now - ins.start + partial;
            // Skips entries that start after this frame.
            if (age < 0) {
                continue;
            }

            // The fairing: two halves opening on hinges that rode up the stack with it. Drawn in
            // the stack's own frame, so whatever attitude it had is the attitude they open about.
            double halves = SatelliteFxCurves.fade(age, SatelliteFxCurves.FAIRING_LIFE, 40);
            // Below 2% alpha the halves are not drawn at all.
            if (halves > 0.02) {
                double angle = SatelliteFxCurves.peelDegrees(age);
                for (int side = -1; side <= 1; side += 2) {
                    float[] h = side < 0 ? OrbitPartials.FAIRING_LEFT_HINGE : OrbitPartials.FAIRING_RIGHT_HINGE;
                    pose.pushPose();
                    place(pose, ins.hinge(side, age), eye, far);
                    pose.mulPose(ins.rot);
                    // Peel about Z, mirrored per side. After 60 degrees a mirrored tumble about X
                    // is added at 0.3 times the excess.
                    pose.mulPose(Axis.ZP.rotationDegrees((float) (-side * angle)));
                    pose.mulPose(Axis.XP.rotationDegrees((float) (side * Math.max(0, angle - 60) * 0.3)));
                    // Moves the model so its hinge point sits at the pose origin, and rotations
                    // pivot about the hinge.
                    pose.translate(-h[0], -h[1], -h[2]);
                    draw(side < 0 ? OrbitPartials.FAIRING_HALF_LEFT : OrbitPartials.FAIRING_HALF_RIGHT,
                        fairingState, pose, buffers, light, halves);
                    pose.popPose();
                }
            }

            // The satellite: shown once released, turning slowly about Y.
            double riding = age - 12.0;
            double alive = SatelliteFxCurves.fade(age, 240.0, 80);
            if (riding >= 0 && alive > 0.02) {
                float[] c = OrbitPartials.SATELLITE_CENTRE;
                pose.pushPose();
                place(pose, ins.satellite(age), eye, far);
                // The seed's low byte gives each satellite a starting heading of 0 to 255 degrees.
                pose.mulPose(Axis.YP.rotationDegrees((float) (riding * 0.8 + (ins.seed & 0xFF))));
                pose.translate(-c[0], -c[1], -c[2]);
                PartialModel model = ins.kind == SatelliteKind.COMMS
                    ? OrbitPartials.SATELLITE_COMMS : OrbitPartials.SATELLITE_EARLY_WARNING;
                draw(model, fairingState, pose, buffers, light, alive);
                pose.popPose();
            }
        }
        // Everything was drawn into this one type, so flushing it here makes the models visible
        // before later FX draws.
        buffers.endBatch(Sheets.translucentCullBlockSheet());
    }

    /** Place the pose at a world point, pulled in toward the eye past {@code far}. */
    private static void place(PoseStack pose, Vec3 world, Vec3 eye, double far) {
        Vec3 rel = world.subtract(eye);
        // k shrinks far points toward the eye and scales them equally, so the apparent size is
        // kept while the geometry stays inside the far plane.
        float k = (float) FxBudget.pullIn(rel.length(), far);
        pose.translate(rel.x * k, rel.y * k, rel.z * k);
        pose.scale(k, k, k);
    }

    /** One of our models, faded by modulated alpha. */
    private static void draw(PartialModel model, BlockState state, PoseStack pose,
                             MultiBufferSource buffers, int light, double alpha) {
        // Alpha is clamped to 0..1 before scaling, so a curve overshoot cannot wrap the byte.
        int a = (int) Math.round(255 * Math.max(0, Math.min(1, alpha)));
        RenderType type = Sheets.translucentCullBlockSheet();
        CachedBuffers.partial(model, state)
            .light(light)
            .color(255, 255, 255, a)
            .renderInto(pose, buffers.getBuffer(type));
    }

    // ── Plasma ───────────────────────────────────────────────────────────────

    /** Everything translucent. */
    void draw(FxQuads glow, FxQuads smoke, float partial, long now, Vec3 eye, RocketFxRender.Sky sky) {
        double t = now + (double) partial;
        for (Insertion ins : insertions) {
            drawInsertion(glow, ins, partial, now, eye);
        }
        for (Shard s : shards) {
            double age = t - s.start;
            if (age < 0) {
                continue;
            }
            Vec3 at = s.at(age);
            double d = eye.distanceTo(at);
            if (hidden(d)) {
                continue;
            }
            double alpha = SatelliteFxCurves.fade(age, s.life, 90) * SatelliteFxCurves.glitter(t, s.seed);
            // Shards start orange-hot and shift to their own colour over the first 30 ticks.
            int hot = RocketFxRender.mix(0xFFB070, s.colour, Math.min(1.0, age / 30.0));
            // The radius grows with distance, so a shard keeps at least a fixed angular size.
            glow.disc(at.x, at.y, at.z, Math.max(s.size, d * 0.0022), RocketFxRender.argb(0.9 * alpha, hot), s.seed);
        }
        for (Fireball fb : fireballs) {
            drawFireball(glow, smoke, fb, partial, now, eye, sky);
        }
    }

    /** Beyond 768 blocks nothing is drawn unless far trails are enabled. */
    private static boolean hidden(double distance) {
        // Fireballs, shards and glints all share this cutoff.
        return distance > 768.0 && !ClientConfig.rocketFarTrails;
    }

    private static void drawInsertion(FxQuads glow, Insertion ins, float partial, long now, Vec3 eye) {
        double age = now - ins.start + partial;
        double t = now + (double) partial;

        // The fairing halves glinting as they open and tumble away, fading with the halves.
        double halves = SatelliteFxCurves.fade(age, SatelliteFxCurves.FAIRING_LIFE, 40);
        if (age > 6.0 && halves > 0) {
            for (int side = -1; side <= 1; side += 2) {
                Vec3 at = ins.hinge(side, age);
                double d = eye.distanceTo(at);
                if (!hidden(d)) {
                    // Uses a different glitter phase per side, so the two halves do not flash in
                    // step.
                    glint(glow, at, d, 0.75 * halves * SatelliteFxCurves.glitter(t, ins.seed + side * 977), 0xFFFFFF, ins.seed + side);
                }
            }
        }

        // The satellite, once released: one point of light.
        double riding = age - 12.0;
        double alive = SatelliteFxCurves.fade(age, 240.0, 80);
        if (riding >= 0 && alive > 0) {
            Vec3 at = ins.satellite(age);
            double d = eye.distanceTo(at);
            if (!hidden(d)) {
                int colour = ins.kind == SatelliteKind.COMMS ? 0xE6EEFF : 0xFFE8B8;
                glint(glow, at, d, alive * (0.55 + 0.45 * SatelliteFxCurves.glitter(t * 0.5, ins.seed + 31)), colour, ins.seed + 3);
            }
        }
    }

    /** A glint, not a body: a core and a halo, both angular-sized, fading in between
     *  {@link #GLINT_FROM} and {@link #GLINT_FULL} as the model gets too small to see. */
    private static void glint(FxQuads glow, Vec3 at, double d, double alpha, int colour, int seed) {
        double far = FxCurves.smoothstep(GLINT_FROM, GLINT_FULL, d);
        // Skips the quads when the glint is effectively invisible, which includes anything nearer
        // than GLINT_FROM.
        if (far * alpha <= 0.01) {
            return;
        }
        glow.disc(at.x, at.y, at.z, Math.max(0.5, d * 0.003), RocketFxRender.argb(far * alpha, colour), seed);
        glow.disc(at.x, at.y, at.z, Math.max(1.5, d * 0.009), RocketFxRender.argb(0.2 * far * alpha, colour), seed + 1);
    }

    private static void drawFireball(
        FxQuads glow,
        FxQuads smoke,
        Fireball fb,
        float partial,
        long now,
        Vec3 eye,
        RocketFxRender.Sky sky
    ) {
        Vec3 head = fb.at(partial);
        double d = eye.distanceTo(head);
        if (hidden(d)) {
            return;
        }
        double age = now - fb.start + partial;
        double heat = SatelliteFxCurves.reentryGlow(age, head.y, fb.groundY);
        if (heat <= 0.01) {
            return;
        }
        double s = fb.size;

        // The head: a hot core and a wider halo.
        int hot = RocketFxRender.mix(0xFF6A28, 0xFFF2DC, Math.min(1.0, heat));
        glow.disc(head.x, head.y, head.z, Math.max(1.6 * s, d * 0.006 * s),
            RocketFxRender.argb(Math.min(1.0, 0.95 * heat), hot), fb.seed);
        glow.disc(head.x, head.y, head.z, Math.max(6.0 * s, d * 0.022 * s),
            RocketFxRender.argb(0.22 * heat, 0xFF9A50), fb.seed + 1);

        // The streak behind it, narrowing and fading toward the tail.
        int n = fb.path.size();
        if (n < 2) {
            return;
        }
        Vec3[] pts = fb.path.toArray(new Vec3[0]);
        // The last sample is the tick position while the head is interpolated. Replacing it avoids
        // a gap between streak and head. pts is a copy, so the path is unchanged.
        pts[n - 1] = head; // the drawn body overhangs the sampled head; close the seam
        double width = Math.max(1.2 * s, d * 0.0035 * s);
        int from = Math.max(0, n - STREAK);
        for (int i = from; i + 1 < n; i++) {
            // t runs from 0 at the oldest streak sample up toward 1 at the head, and sets both the
            // taper and the squared fade.
            double t0 = (double) (i - from) / (n - from);
            double t1 = (double) (i + 1 - from) / (n - from);
            Vec3 a = pts[i];
            Vec3 b = pts[i + 1];
            glow.strip(a.x, a.y, a.z, b.x, b.y, b.z,
                width * (0.3 + 0.7 * t0), width * (0.3 + 0.7 * t1),
                RocketFxRender.argb(0.7 * heat * t0 * t0, 0xFF7A38),
                RocketFxRender.argb(0.7 * heat * t1 * t1, 0xFFC890),
                i * 3f, (i + 1) * 3f);
        }

        // A grey smoke trail along the whole path, for the main body only.
        if (fb.fragment) {
            return;
        }
        int grey = RocketFxRender.lit(0xCFCBC6, sky, 0.8);
        double fade = Math.min(1.0, heat * 2.0);
        // Steps three samples at a time to cut the quad count. oa is 1 at the oldest sample, so
        // the smoke is thickest but faintest there and fades out toward the head.
        for (int i = 0; i + 3 < n; i += 3) {
            Vec3 a = pts[i];
            Vec3 b = pts[Math.min(n - 1, i + 3)];
            double oa = (double) (n - i) / n;
            double ob = (double) (n - i - 3) / n;
            double seen = eye.distanceTo(a);
            double wa = Math.max(1.0 + 4.0 * oa, seen * 0.0025);
            double wb = Math.max(1.0 + 4.0 * ob, seen * 0.0025);
            smoke.strip(a.x, a.y, a.z, b.x, b.y, b.z, wa, wb,
                RocketFxRender.argb(0.28 * fade * (1.0 - oa), grey),
                RocketFxRender.argb(0.28 * fade * (1.0 - ob), grey),
                i * 0.2f, (i + 3) * 0.2f);
        }
    }
}
