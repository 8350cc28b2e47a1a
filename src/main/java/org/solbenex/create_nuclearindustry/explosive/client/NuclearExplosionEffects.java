package org.solbenex.create_nuclearindustry.explosive.client;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;
import org.solbenex.create_nuclearindustry.ClientConfig;
import org.solbenex.create_nuclearindustry.civildefense.blast.BlastWaveModel;
import org.solbenex.create_nuclearindustry.explosive.DetonationPayload;
import org.solbenex.create_nuclearindustry.explosive.blast.DetonationStyle;
import org.solbenex.create_nuclearindustry.explosive.blast.ExplosionPalette;
import org.solbenex.create_nuclearindustry.explosive.blast.MushroomCloudModel;

/**
 * The client side of a detonation: the puffs of the mushroom cloud from
 * {@link MushroomCloudModel}, the expanding shock ring, the condensation domes,
 * the antimatter annihilation, the screen flash and fog tint coloured by
 * {@link ExplosionPalette}, and the screen shake.
 */
public final class NuclearExplosionEffects {

    /** How long the camera keeps shaking after the wave arrives. */
    private static final double SHAKE_SECONDS = 1.6;
    /** Sides of each puff's disc. */
    private static final int PUFF_SIDES = 10;
    /** The solid core of a puff, as a fraction of its radius. */
    private static final double PUFF_CORE = 0.6;

    /** How long an antimatter blast lasts at least. */
    private static final double ANNIHILATION_SECONDS = 2.0;
    /** How many annihilation sparks fly outward. */
    private static final int SHELL_SPARKS = 96;
    /** Spark colours. */
    private static final int[] SHELL_COLOURS = {0x6BFF8A, 0x3FD8E8, 0xD8FFE0};

    private static final List<Explosion> ACTIVE = new ArrayList<>();

    /** Per-frame build cache: the scene may be asked for twice (near + far). */
    private static long frame;
    /**
     * Per-frame scene cache: builtFrame equals frame only after quads() ran this frame, so the
     * near and far passes share one list. Starting it at -1 forces a build on the first frame.
     */
    private static long builtFrame = -1L;
    private static List<Quad> built = List.of();
    /** The frame the far pass was last requested in, and its squared start distance. */
    private static long farFrame = -1L;
    private static double farFrom;

    private NuclearExplosionEffects() {
    }

    private static final class Explosion {
        final DetonationPayload payload;
        final ExplosionPalette palette;
        final MushroomCloudModel cloud;
        /** Ground level under the burst, where the stem stands. */
        final double groundY;
        final long startTick;
        /** The level it was seen in; a client that has since changed level no longer shows it. */
        final ClientLevel level = Minecraft.getInstance().level;

        // The shake is decided once, the first frame the wave reaches the camera.
        double shookAt = -1.0;
        double shake;

        Explosion(DetonationPayload payload, long startTick) {
            this.payload = payload;
            this.palette = ExplosionPalette.of(payload.style());
            this.cloud = new MushroomCloudModel(
                payload.seed(), payload.scale(), payload.fireball(),
                payload.airburst(), payload.burstHeight(), palette);
            // Burst height is subtracted from the centre to reach the ground. Negative heights are
            // treated as 0, so groundY never lies above the centre.
            this.groundY = payload.centre().y - Math.max(0f, payload.burstHeight());
            this.startTick = startTick;
        }

        /** Age, sampled between ticks. */
        double seconds(float partialTick) {
            Minecraft mc = Minecraft.getInstance();
            long now = mc.level == null ? startTick : mc.level.getGameTime();
            // The clamp keeps the age from going negative if the level time is behind startTick,
            // for example after a world switch. The division by 20 turns ticks into seconds at 20
            // ticks per second.
            return Math.max(0.0, (now - startTick + partialTick) / 20.0);
        }

        boolean over(double seconds) {
            // Antimatter is gone within seconds, dirty bombs within ten, the
            // rest after four minutes -- and never before the wave has run out.
            double cap = antimatter() ? ANNIHILATION_SECONDS : payload.dirty() ? 10.0 : MushroomCloudModel.LIFETIME;
            // Both conditions must hold. An explosion outlives its cap while its wave is still
            // running; for example, a 600-block wave at 1 block per tick takes 30 s, so an
            // antimatter blast with that wave lasts 30 s instead of 2.
            return seconds > cap && waveRadius(seconds) >= payload.waveRadius();
        }

        boolean antimatter() {
            return payload.style() == DetonationStyle.ANTIMATTER;
        }

        /** How far an antimatter blast's light reaches from the centre. */
        double blastRadius() {
            return Math.max(3.0, payload.fireball() * 2.0);
        }

        /** How far the wave has run by now, capped at its full radius. */
        double waveRadius(double seconds) {
            // waveSpeed is in blocks per tick, hence the factor of 20. For example, a speed of 2
            // at 1.5 s gives 60 blocks, capped at the full radius.
            return Math.min(payload.waveRadius(), payload.waveSpeed() * seconds * 20.0);
        }
    }

    // --- lifecycle ------------------------------------------------------------------

    /** Starts a new explosion at the client's current game time. */
    public static void add(DetonationPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        Explosion explosion = new Explosion(payload, mc.level.getGameTime());
        ACTIVE.add(explosion);
        if (explosion.antimatter()) {
            annihilationParticles(explosion);
        }
    }

    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        ACTIVE.clear();
        // built is cleared so a stale list is not returned. builtFrame is left alone; the next
        // frame increment forces a rebuild.
        built = List.of();
    }

    /** Counts rendered frames, so the quads rebuild at most once however many passes ask. */
    public static void onRenderFrame(RenderFrameEvent.Pre event) {
        frame++;
    }

    /** Number of live explosions. */
    public static int active() {
        return ACTIVE.size();
    }

    // --- the shared scene ------------------------------------------------------------

    /**
     * Renders the near pass. If the far pass was requested this frame, only quads
     * closer than its start distance are drawn here; otherwise all of them are.
     */
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER || ACTIVE.isEmpty()) {
            return;
        }
        List<Quad> quads = quads(event.getPartialTick().getGameTimeDeltaPartialTick(false),
            event.getCamera());
        // The far pass is known to have been requested only if it ran earlier in this same frame.
        // If it did, the near pass draws squared depths below farFrom and the two passes split the
        // list with no overlap or gap. Otherwise the near pass draws everything.
        double until = farFrame == frame ? farFrom : Double.POSITIVE_INFINITY;
        MeshData mesh = mesh(quads, 0.0, until);
        if (mesh != null) {
            RenderType.debugQuads().draw(mesh);
        }
    }

    /**
     * The scene's quads at or past {@code from} blocks from the camera, as one
     * {@code POSITION_COLOR} mesh. The near pass of this frame then leaves them out.
     * {@code null} when there is nothing to draw.
     */
    @Nullable
    public static MeshData farMesh(float partial, Camera camera, double from) {
        if (ACTIVE.isEmpty()) {
            return null;
        }
        farFrame = frame;
        // Depths are squared distances, so the start distance is squared once here. For example,
        // from = 256 gives farFrom = 65536.
        farFrom = from * from;
        return mesh(quads(partial, camera), farFrom, Double.POSITIVE_INFINITY);
    }

    /** Every quad this frame, built once and sorted far-to-near. */
    private static List<Quad> quads(float partial, Camera camera) {
        // A second pass in the same frame gets the list already built. Removals of finished
        // explosions and the sort happen only once per frame.
        if (builtFrame == frame) {
            return built;
        }
        builtFrame = frame;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            // Caching the empty list still marks this frame as built, so a missing level is not
            // retried within the frame.
            return built = List.of();
        }
        Vec3 eye = camera.getPosition();
        float daylight = mc.level.getSkyDarken(partial);

        List<Quad> quads = new ArrayList<>();
        // The explicit iterator allows finished explosions to be removed while the list is walked.
        // A for-each loop would throw ConcurrentModificationException here.
        for (var iterator = ACTIVE.iterator(); iterator.hasNext();) {
            Explosion explosion = iterator.next();
            double seconds = explosion.seconds(partial);
            if (explosion.over(seconds) || explosion.level != mc.level) {
                iterator.remove();
                continue;
            }
            if (explosion.antimatter()) {
                // Antimatter draws its flash, halo and spark shell instead of a cloud.
                annihilation(explosion, seconds, camera, eye, quads);
            } else if (!explosion.payload.dirty()) {
                puffs(explosion, seconds, camera, eye, daylight, quads);
                condensation(explosion, seconds, eye, quads);
            }
            shockRing(explosion, seconds, eye, daylight, quads);
        }
        // Far quads first, so nearer translucent ones are drawn over them.
        quads.sort(Comparator.comparingDouble(Quad::depth).reversed());
        return built = quads;
    }

    /**
     * Translucent quads, all vertices camera-relative, whose squared distance
     * lies in {@code [from, until)}.
     */
    @Nullable
    private static MeshData mesh(List<Quad> quads, double from, double until) {
        BufferBuilder builder = null;
        for (Quad quad : quads) {
            // The range is half-open, so a quad exactly at the far start distance goes to the far
            // pass and only there.
            if (quad.depth() >= from && quad.depth() < until) {
                if (builder == null) {
                    // The builder is begun only when a quad falls in range. An empty range
                    // therefore returns null instead of an empty mesh, and callers must check for
                    // null.
                    builder = Tesselator.getInstance().begin(
                        VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
                }
                quad.emit(builder);
            }
        }
        return builder == null ? null : builder.build();
    }

    /** One quad, vertices in {@code POSITION_COLOR} order, with its ordering depth. */
    private record Quad(float[] xyz, int[] argb, double depth) {
        void emit(BufferBuilder builder) {
            for (int i = 0; i < 4; i++) {
                builder.addVertex(xyz[i * 3], xyz[i * 3 + 1], xyz[i * 3 + 2])
                    .setColor(argb[i]);
            }
        }
    }

    // --- the cloud ------------------------------------------------------------------

    /** Each puff of the cloud model is drawn as a small camera-facing disc. */
    private static void puffs(Explosion explosion, double seconds, Camera camera,
                              Vec3 eye, float daylight, List<Quad> quads) {
        Vec3 base = new Vec3(explosion.payload.centre().x, explosion.groundY, explosion.payload.centre().z);
        Vector3f left = camera.getLeftVector();
        Vector3f up = camera.getUpVector();
        for (MushroomCloudModel.Puff puff : explosion.cloud.puffs(seconds, ClientConfig.explosionCloudDetail)) {
            if (puff.alpha() <= 0.01f) {
                continue;
            }
            double cx = base.x + puff.x() - eye.x;
            double cy = base.y + puff.y() - eye.y;
            double cz = base.z + puff.z() - eye.z;

            float light = puff.glowing() ? 1f : 0.25f + 0.75f * daylight;
            int centre = argb(puff.alpha(), puff.red() * light, puff.green() * light, puff.blue() * light);
            // The rim is the centre's colour with alpha 0 -- a soft edge.
            int rim = centre & 0x00FFFFFF;
            disc(quads, cx, cy, cz, puff.radius(), left, up, centre, rim);
        }
    }

    /** A camera-facing disc: a solid core and a ring fading from the core to the rim. */
    private static void disc(List<Quad> quads, double cx, double cy, double cz, double radius,
                             Vector3f left, Vector3f up, int centre, int rim) {
        // Every slice of one disc shares the depth of its centre, so the sort keeps a disc's quads
        // together.
        double depth = cx * cx + cy * cy + cz * cz;
        double core = radius * PUFF_CORE;
        for (int k = 0; k < PUFF_SIDES; k++) {
            double a0 = 2 * Math.PI * k / PUFF_SIDES;
            double a1 = 2 * Math.PI * (k + 1) / PUFF_SIDES;
            double c0 = Math.cos(a0), s0 = Math.sin(a0), c1 = Math.cos(a1), s1 = Math.sin(a1);

            // The core slice, as a quad with the centre vertex repeated.
            float[] inner = new float[12];
            put(inner, 0, cx, cy, cz);
            edge(inner, 1, cx, cy, cz, core, c0, s0, left, up);
            edge(inner, 2, cx, cy, cz, core, c1, s1, left, up);
            put(inner, 3, cx, cy, cz);
            quads.add(new Quad(inner, new int[]{centre, centre, centre, centre}, depth));

            // The fading rim.
            float[] outer = new float[12];
            edge(outer, 0, cx, cy, cz, core, c0, s0, left, up);
            edge(outer, 1, cx, cy, cz, radius, c0, s0, left, up);
            edge(outer, 2, cx, cy, cz, radius, c1, s1, left, up);
            edge(outer, 3, cx, cy, cz, core, c1, s1, left, up);
            // The vertex order core, rim, rim, core matches the edge() calls above, so colour
            // interpolates outward along each slice.
            quads.add(new Quad(outer, new int[]{centre, rim, rim, centre}, depth));
        }
    }

    private static void edge(float[] xyz, int vertex, double cx, double cy, double cz, double r,
                             double cos, double sin, Vector3f left, Vector3f up) {
        put(xyz, vertex,
            cx + r * (cos * left.x() + sin * up.x()),
            cy + r * (cos * left.y() + sin * up.y()),
            cz + r * (cos * left.z() + sin * up.z()));
    }

    /** The dust wall kicked up at the wave's current radius. */
    private static void shockRing(Explosion explosion, double seconds, Vec3 eye,
                                  float daylight, List<Quad> quads) {
        double max = explosion.payload.waveRadius();
        double radius = explosion.waveRadius(seconds);
        // No ring is drawn once the wave is at full radius, before it starts, or when the wave
        // radius is not positive. Without the max <= 0 check, fade would divide by zero.
        if (max <= 0 || radius >= max || radius <= 0) {
            return;
        }
        double fade = 1.0 - radius / max;
        // The wall grows with the radius; for example, at 200 blocks it is 3 + 8 = 11 blocks tall.
        double height = 3.0 + 0.04 * radius;
        float light = 0.35f + 0.65f * daylight;
        ExplosionPalette.Rgb dust = explosion.palette.shock();
        int bottom = argb((float) (0.55 * fade), dust.red() * light, dust.green() * light, dust.blue() * light);
        int top = bottom & 0x00FFFFFF;

        int segments = 96;
        Vec3 c = explosion.payload.centre();
        for (int k = 0; k < segments; k++) {
            double a0 = 2 * Math.PI * k / segments;
            double a1 = 2 * Math.PI * (k + 1) / segments;
            double x0 = c.x + radius * Math.cos(a0) - eye.x;
            double z0 = c.z + radius * Math.sin(a0) - eye.z;
            double x1 = c.x + radius * Math.cos(a1) - eye.x;
            double z1 = c.z + radius * Math.sin(a1) - eye.z;
            double y0 = explosion.groundY - eye.y;

            float[] xyz = new float[12];
            put(xyz, 0, x0, y0, z0);
            put(xyz, 1, x1, y0, z1);
            put(xyz, 2, x1, y0 + height, z1);
            put(xyz, 3, x0, y0 + height, z0);
            double mx = (x0 + x1) / 2, mz = (z0 + z1) / 2;
            // The depth uses the midpoint of the bottom edge of the segment.
            quads.add(new Quad(xyz, new int[]{bottom, bottom, top, top}, mx * mx + mz * mz + y0 * y0));
        }
    }

    /**
     * Condensation domes around the centre during the first two and a half
     * seconds, fading out over that time; each further dome is 0.6 times the size
     * of the previous one.
     */
    private static void condensation(Explosion explosion, double seconds, Vec3 eye,
                                     List<Quad> quads) {
        if (seconds > 2.5 || explosion.payload.dirty()) {
            return;
        }
        // The outer dome follows the wave but stops at 0.7 times the scale.
        double outer = Math.min(explosion.waveRadius(seconds), 0.7 * explosion.payload.scale());
        float alpha = (float) (explosion.palette.condensationAlpha() * (1.0 - seconds / 2.5));
        int color = argb(alpha, 0.95f, 0.95f, 0.97f);
        for (int dome = 0; dome < explosion.palette.condensationDomes(); dome++) {
            // For example, an outer radius of 50 gives domes of 50, 30 and 18. Any dome smaller
            // than the fireball is skipped.
            double radius = outer * Math.pow(0.6, dome);
            if (radius < explosion.payload.fireball()) {
                continue; // domes smaller than the fireball are skipped
            }
            condensationDome(explosion, radius, color, eye, quads);
        }
    }

    private static void condensationDome(Explosion explosion, double radius, int color,
                                         Vec3 eye, List<Quad> quads) {
        int clear = color & 0x00FFFFFF;
        Vec3 c = explosion.payload.centre();
        int around = 32;
        int rings = 6;
        for (int i = 0; i < rings; i++) {
            double pitch0 = (Math.PI / 2) * i / rings;
            double pitch1 = (Math.PI / 2) * (i + 1) / rings;
            for (int k = 0; k < around; k++) {
                double a0 = 2 * Math.PI * k / around;
                double a1 = 2 * Math.PI * (k + 1) / around;
                float[] xyz = new float[12];
                dome(xyz, 0, c, eye, radius, pitch0, a0);
                dome(xyz, 1, c, eye, radius, pitch0, a1);
                dome(xyz, 2, c, eye, radius, pitch1, a1);
                dome(xyz, 3, c, eye, radius, pitch1, a0);
                // The bottom ring fades out at its base; the rest carries the full alpha.
                double mx = xyz[0], my = xyz[1], mz = xyz[2];
                int lower = i == 0 ? clear : color;
                quads.add(new Quad(xyz, new int[]{lower, lower, color, color},
                    mx * mx + my * my + mz * mz));
            }
        }
    }

    private static void dome(float[] xyz, int vertex, Vec3 c, Vec3 eye, double radius,
                             double pitch, double yaw) {
        double ring = radius * Math.cos(pitch);
        put(xyz, vertex,
            c.x + ring * Math.cos(yaw) - eye.x,
            c.y + radius * Math.sin(pitch) - eye.y,
            c.z + ring * Math.sin(yaw) - eye.z);
    }

    private static void put(float[] xyz, int vertex, double x, double y, double z) {
        xyz[vertex * 3] = (float) x;
        xyz[vertex * 3 + 1] = (float) y;
        xyz[vertex * 3 + 2] = (float) z;
    }

    private static int argb(float alpha, float red, float green, float blue) {
        // Each channel is clamped to [0, 1] before scaling, so an alpha or a light-scaled colour
        // above 1 cannot carry into the next byte.
        return (Math.round(clamp(alpha) * 255) << 24)
            | (Math.round(clamp(red) * 255) << 16)
            | (Math.round(clamp(green) * 255) << 8)
            | Math.round(clamp(blue) * 255);
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    // --- antimatter: a flash, a halo, then an expanding shell of sparks ---------------

    /**
     * The antimatter blast, drawn as camera-facing discs: a flash at the centre,
     * a fading halo sorted slightly behind it, and a sphere of small sparks racing
     * outward and dying within a couple of seconds.
     */
    private static void annihilation(Explosion explosion, double seconds, Camera camera,
                                     Vec3 eye, List<Quad> quads) {
        Vec3 c = explosion.payload.centre();
        double cx = c.x - eye.x;
        double cy = c.y - eye.y;
        double cz = c.z - eye.z;
        Vector3f left = camera.getLeftVector();
        Vector3f up = camera.getUpVector();
        double radius = explosion.blastRadius();
        ExplosionPalette palette = explosion.palette;

        // 1. The flash: grows quickly, then fades over the palette's fireball time.
        if (seconds < palette.fireballSeconds()) {
            double t = seconds / palette.fireballSeconds();
            double size = explosion.payload.fireball() * palette.fireballScale()
                * (0.6 + 1.2 * Math.min(1.0, seconds / 0.12));
            float alpha = (float) Math.pow(1.0 - t, 1.5);
            ExplosionPalette.Rgb heart = palette.flash();
            int centre = argb(alpha, heart.red(), heart.green(), heart.blue());
            disc(quads, cx, cy, cz, size, left, up, centre, centre & 0x00FFFFFF);
        }

        // 2. The halo: wider and fainter, sorted half a block behind the flash.
        double haloEnd = 1.2;
        if (seconds < haloEnd) {
            double t = seconds / haloEnd;
            double size = radius * (0.5 + 0.6 * (1.0 - Math.exp(-seconds / 0.2)));
            ExplosionPalette.Rgb glow = palette.glow();
            int centre = argb((float) (0.4 * (1.0 - t) * (1.0 - t)),
                glow.red(), glow.green(), glow.blue());
            disc(quads, cx, cy, cz, size, left, up, centre, centre & 0x00FFFFFF, 0.5);
        }

        // 3. The shell of sparks: a fibonacci sphere, seeded per explosion, racing
        //    outward and fading out.
        RandomSource random = RandomSource.create(explosion.payload.seed());
        double spin = random.nextDouble() * Math.PI * 2;
        // The sparks finish fading 0.3 s before ANNIHILATION_SECONDS. For example, at 1.0 s the
        // fade is 1 - 1/1.7, about 0.41.
        double fade = Math.max(0.0, 1.0 - seconds / (ANNIHILATION_SECONDS - 0.3));
        if (fade <= 0.0) {
            return;
        }
        double reach = radius * (1.0 - Math.exp(-seconds / 0.22));
        double golden = Math.PI * (3.0 - Math.sqrt(5.0));
        for (int i = 0; i < SHELL_SPARKS; i++) {
            // Fibonacci sphere: y steps evenly from near 1 to near -1, and the golden angle
            // spreads the sparks evenly around the sphere.
            double y = 1.0 - 2.0 * (i + 0.5) / SHELL_SPARKS;
            double ring = Math.sqrt(1.0 - y * y);
            double a = i * golden + spin;
            // The two nextDouble calls per spark must stay in this order, because the seeded
            // sequence gives each spark the same values on every frame.
            double out = reach * (0.8 + 0.35 * random.nextDouble());
            double twinkle = 0.55 + 0.45 * Math.sin(seconds * (18.0 + 10.0 * random.nextDouble()) + i * 1.7);
            int colour = SHELL_COLOURS[i % SHELL_COLOURS.length];
            float alpha = (float) (fade * twinkle);
            int centre = argb(alpha,
                ((colour >> 16) & 0xFF) / 255f, ((colour >> 8) & 0xFF) / 255f, (colour & 0xFF) / 255f);
            double size = (0.12 + 0.025 * radius) * (0.7 + 0.6 * twinkle);
            disc(quads, cx + out * ring * Math.cos(a), cy + out * y, cz + out * ring * Math.sin(a),
                size, left, up, centre, centre & 0x00FFFFFF);
        }
    }

    /** {@link #disc}, ordered as if it stood {@code back} blocks farther from the camera. */
    private static void disc(List<Quad> quads, double cx, double cy, double cz, double radius,
                             Vector3f left, Vector3f up, int centre, int rim, double back) {
        int from = quads.size();
        disc(quads, cx, cy, cz, radius, left, up, centre, rim);
        // The depth is replaced with the squared distance after adding back, so it matches the
        // squared depths used elsewhere.
        double distance = Math.sqrt(cx * cx + cy * cy + cz * cz) + back;
        for (int i = from; i < quads.size(); i++) {
            Quad quad = quads.get(i);
            quads.set(i, new Quad(quad.xyz(), quad.argb(), distance * distance));
        }
    }

    /**
     * The antimatter blast's particles: green and cyan dust bursting outward,
     * end-rod rays, electric sparks, and a few flashes near the centre.
     */
    private static void annihilationParticles(Explosion explosion) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        RandomSource random = mc.level.random;
        Vec3 c = explosion.payload.centre();
        double radius = explosion.blastRadius();

        DustParticleOptions green = new DustParticleOptions(
            new Vector3f(0.41960785f, 1.0f, 0.5411765f), 1.6f);
        DustParticleOptions cyan = new DustParticleOptions(
            new Vector3f(0.24705882f, 0.84705883f, 0.9098039f), 1.4f);
        for (int i = 0; i < 90; i++) {
            Vec3 dir = randomDirection(random);
            double speed = (radius / 25.0) * (0.6 + 0.5 * random.nextDouble());
            mc.level.addParticle(i % 2 == 0 ? green : cyan,
                c.x, c.y, c.z, dir.x * speed, dir.y * speed, dir.z * speed);
        }
        for (int i = 0; i < 40; i++) {
            Vec3 dir = randomDirection(random);
            double speed = (radius / 30.0) * (0.5 + 0.6 * random.nextDouble());
            mc.level.addParticle(ParticleTypes.END_ROD,
                c.x, c.y, c.z, dir.x * speed, dir.y * speed, dir.z * speed);
        }
        for (int i = 0; i < 24; i++) {
            Vec3 dir = randomDirection(random);
            double speed = (radius / 12.0) * (0.5 + 0.5 * random.nextDouble());
            mc.level.addParticle(ParticleTypes.ELECTRIC_SPARK,
                c.x, c.y, c.z, dir.x * speed, dir.y * speed, dir.z * speed);
        }
        for (int i = 0; i < 5; i++) {
            // Flashes are placed within 0.4 times the blast radius of the centre.
            Vec3 at = c.add(randomDirection(random).scale(radius * 0.4 * random.nextDouble()));
            mc.level.addParticle(ParticleTypes.FLASH, at.x, at.y, at.z, 0.0, 0.0, 0.0);
        }
    }

    private static Vec3 randomDirection(RandomSource random) {
        // Uniform in y and angle yields directions uniform over the sphere.
        double y = random.nextDouble() * 2 - 1;
        double a = random.nextDouble() * Math.PI * 2;
        double ring = Math.sqrt(1 - y * y);
        return new Vec3(ring * Math.cos(a), y, ring * Math.sin(a));
    }

    // --- overlay --------------------------------------------------------------------

    public static void renderOverlay(GuiGraphics graphics, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (ACTIVE.isEmpty() || mc.player == null || mc.level == null) {
            return;
        }
        float partial = delta.getGameTimeDeltaPartialTick(false);
        double flash = 0;
        double glow = 0;
        ExplosionPalette.Rgb flashColour = ExplosionPalette.FISSION.flash();
        ExplosionPalette.Rgb glowColour = ExplosionPalette.FISSION.glow();
        Camera camera = mc.gameRenderer.getMainCamera();
        Vec3 eye = camera.getPosition();
        Vector3f forwards = camera.getLookVector();
        Vec3 look = new Vec3(forwards.x(), forwards.y(), forwards.z());

        for (Explosion explosion : ACTIVE) {
            double seconds = explosion.seconds(partial);
            Vec3 fireball = explosion.payload.centre()
                .add(0, explosion.payload.fireball() * 0.5, 0);
            Vec3 toward = fireball.subtract(eye);
            double distance = Math.max(1.0, toward.length());
            // Closeness is clamped to 1. Non-nuclear blasts use at least 32 blocks of thermal
            // radius, so small yields still flash nearby.
            double near = explosion.antimatter()
                ? Math.min(1.0, 6.0 * explosion.blastRadius() / distance)
                : explosion.payload.dirty() ? Math.min(1.0, 24.0 / distance)
                : Math.min(1.0, 2.5 * Math.max(explosion.payload.thermalRadius(), 32) / distance);
            // Looking away still keeps 35% of the flash.
            double facing = 0.35 + 0.65 * Math.max(0, look.dot(toward.scale(1.0 / distance)));
            boolean seen = sees(mc, eye, fireball);

            ExplosionPalette palette = explosion.palette;
            double flashHere = Math.exp(-seconds / palette.flashFade())
                * near * facing * (seen ? 1 : 0.3)
                * (explosion.payload.dirty() && !explosion.antimatter() ? 0.5 : 1.0);
            if (flashHere > flash) {
                flash = flashHere;
                flashColour = palette.flash();
            }
            if (explosion.payload.dirty() && !explosion.antimatter()) {
                continue; // dirty bombs add no glow
            }
            double glowHere = Math.exp(-seconds / palette.glowFade())
                * Math.min(1.0, near * 1.5) * palette.glowAlpha();
            if (glowHere > glow) {
                glow = glowHere;
                glowColour = palette.glow();
            }
        }
        flash *= ClientConfig.explosionFlash;

        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        // The glow first, the flash over it.
        if (glow > 0.01 * ExplosionPalette.FISSION.glowAlpha()) {
            graphics.fill(0, 0, width, height,
                argb((float) glow, glowColour.red(), glowColour.green(), glowColour.blue()));
        }
        if (flash > 0.01) {
            graphics.fill(0, 0, width, height,
                argb((float) Math.min(1.0, flash), flashColour.red(), flashColour.green(), flashColour.blue()));
        }
    }

    /** Whether the fireball is in sight; beyond 512 blocks it always counts as seen. */
    private static boolean sees(Minecraft mc, Vec3 eye, Vec3 fireball) {
        // Beyond 512 blocks the ray is skipped as counted seen, which avoids long block clips.
        if (eye.distanceToSqr(fireball) > 512 * 512) {
            return true;
        }
        HitResult hit = mc.level.clip(new ClipContext(eye, fireball,
            ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, mc.player));
        return hit.getType() == HitResult.Type.MISS
            || hit.getLocation().distanceToSqr(fireball) < 16;
    }

    // --- fog ------------------------------------------------------------------------

    /** Tints the fog towards the blast's fog colour. */
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        Minecraft mc = Minecraft.getInstance();
        if (ACTIVE.isEmpty() || mc.player == null) {
            return;
        }
        double tint = 0;
        ExplosionPalette palette = ExplosionPalette.FISSION;
        Vec3 eye = event.getCamera().getPosition();
        for (Explosion explosion : ACTIVE) {
            if (explosion.payload.dirty() && !explosion.antimatter()) {
                continue; // dirty bombs do not tint the fog
            }
            double seconds = explosion.seconds((float) event.getPartialTick());
            double distance = Math.max(1.0, eye.distanceTo(explosion.payload.centre()));
            double reach = explosion.antimatter()
                ? 4.0 * explosion.blastRadius() : explosion.payload.thermalRadius();
            double here = Math.min(explosion.palette.fogMax(),
                Math.exp(-seconds / explosion.palette.glowFade()) * Math.min(1.0, 3.0 * reach / distance));
            if (here > tint) {
                tint = here;
                palette = explosion.palette;
            }
        }
        if (tint <= 0.01) {
            return;
        }
        float t = (float) tint;
        ExplosionPalette.Rgb fog = palette.fog();
        // This lerps each fog channel towards the palette's fog colour by t.
        event.setRed(event.getRed() + (fog.red() - event.getRed()) * t);
        event.setGreen(event.getGreen() + (fog.green() - event.getGreen()) * t);
        event.setBlue(event.getBlue() + (fog.blue() - event.getBlue()) * t);
    }

    // --- screen shake ----------------------------------------------------------------

    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.getInstance();
        if (ACTIVE.isEmpty() || mc.player == null || !ClientConfig.explosionShake) {
            return;
        }
        Vec3 eye = event.getCamera().getPosition();
        double yaw = 0;
        double pitch = 0;
        double roll = 0;
        for (Explosion explosion : ACTIVE) {
            double seconds = explosion.seconds((float) event.getPartialTick());
            double distance = eye.distanceTo(explosion.payload.centre());
            if (explosion.shookAt < 0) {
                // No shake until the wave reaches the camera, and none far outside its range.
                if (explosion.waveRadius(seconds) < distance
                    || distance > explosion.payload.waveRadius() * 1.5) {
                    continue;
                }
                // shookAt is recorded on the first frame the wave has reached the camera, so the
                // strength is fixed once and the shake then decays over SHAKE_SECONDS.
                explosion.shookAt = seconds;
                // Strength from the overpressure at the camera's distance.
                double kPa = BlastWaveModel.overpressure(distance, explosion.payload.yieldKg());
                // Overpressure sets the strength, clamped to the range 0.15 to 1.5. For example,
                // 30 kPa gives 2.0, which is clamped to 1.5, and 1 kPa gives about 0.07, which is
                // raised to 0.15.
                explosion.shake = Math.max(0.15, Math.min(1.5, kPa / 15.0));
            }
            double since = seconds - explosion.shookAt;
            if (since > SHAKE_SECONDS) {
                continue;
            }
            // The amplitude falls linearly to zero at SHAKE_SECONDS. The sine frequencies of 47,
            // 61 and 37 differ so that yaw, pitch and roll do not move in step.
            double amount = explosion.shake * 3.0 * (1.0 - since / SHAKE_SECONDS);
            yaw += amount * Math.sin(since * 47.0);
            pitch += amount * Math.sin(since * 61.0 + 1.3);
            roll += amount * 0.6 * Math.sin(since * 37.0 + 2.1);
        }
        event.setYaw(event.getYaw() + (float) yaw);
        event.setPitch(event.getPitch() + (float) pitch);
        event.setRoll(event.getRoll() + (float) roll);
    }
}
