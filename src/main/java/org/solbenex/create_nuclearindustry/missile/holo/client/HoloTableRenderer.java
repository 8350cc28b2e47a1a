package org.solbenex.create_nuclearindustry.missile.holo.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.createmod.catnip.render.CachedBuffers;
import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.solbenex.create_nuclearindustry.controlroom.client.MonitorRenderTypes;
import org.solbenex.create_nuclearindustry.missile.holo.HoloProjection;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTable;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTableBlockEntity;
import org.solbenex.create_nuclearindustry.missile.holo.HoloTracksPayload;
import org.solbenex.create_nuclearindustry.missile.holo.HoloView;
import org.solbenex.create_nuclearindustry.missile.orbit.client.OrbitPartials;
import org.solbenex.create_nuclearindustry.missile.physics.RocketAttitude;
import org.solbenex.create_nuclearindustry.missile.physics.V3;
import org.solbenex.create_nuclearindustry.missile.radar.RadarModel;
import org.solbenex.create_nuclearindustry.missile.radar.client.RadarSounds;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerEntity;
import org.solbenex.create_nuclearindustry.missile.terrain.TerrainTile;
import org.solbenex.create_nuclearindustry.missile.terrain.client.ClientTerrain;

/**
 * Draws the holographic plate of the table: the terrain tiles with
 * {@link RenderType#entityTranslucentEmissive}, everything else as flat
 * geometry with {@link MonitorRenderTypes#FLAT}, and the labels on top.
 */
public class HoloTableRenderer implements BlockEntityRenderer<HoloTableBlockEntity> {

    static final float MIN = -0.875f, MAX = 1.875f, SIZE = MAX - MIN;
    static final float MID = 0.5f, Y = 0.85f;
    private static final int LIGHT = 0xF000F0;

    static final int CYAN = 0xFF6FF4FF;
    static final int GREEN = 0xFF7DFF9A;
    static final int RED = 0xFFFF4A3A;
    static final int AMBER = 0xFFFFB347;
    static final int WHITE = 0xFFE8FFFF;

    static final float ICON = 0.17f;

    private static final String KEY = "holo_table.create_nuclearindustry.";

    /** The key last under the pointer, so the blip plays once per object
     *  instead of every frame while aiming at it. */
    @Nullable private static String lastHover;
    /** The table whose object {@link #lastHover} was. */
    @Nullable private static BlockPos lastHoverTable;

    private final Font font;

    static final float SAT_HEIGHT = 1.35f;
    static final float SAT_SCALE = 0.25f;

    public HoloTableRenderer(BlockEntityRendererProvider.Context context) {
        this.font = context.getFont();
    }

    @Override
    public void render(HoloTableBlockEntity table, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || !HoloTable.intact(mc.level, table.getBlockPos())) return;

        BlockPos centre = table.getBlockPos();
        HoloTracksPayload picture = ClientHolo.picture(centre);
        long now = Util.getMillis();
        double gameTime = mc.level.getGameTime() + (double) partialTick;

        HoloProjection p = picture == null
            ? HoloProjection.of(HoloView.VIEWS[0], 0, 0, 50.0)
            : picture.projection();

        /* Ticks since the snapshot was taken, capped: contacts are flown
         * forward by this much so they move between snapshots. */
        double since = picture == null ? 0
            : Math.max(0, Math.min(20.0, gameTime - picture.sample()));

        /* The labels wait until the whole plate is down, so they are drawn on
         * top of everything instead of being hidden by the grid. */
        List<Runnable> texts = new ArrayList<>();

        pose.pushPose();
        Matrix4f m = pose.last().pose();

        boolean land = terrain(pose, buffers, centre, p);
        grid(m, buffers, land, now);

        /* One resolve per frame: the object under the pointer feeds the
         * tooltip and lights up. */
        Hover hovered = picture == null ? null : hover(table, p, picture, since, partialTick);

        if (picture != null) {
            radars(pose, buffers, p, picture, gameTime, hovered);
            silo(pose, buffers, p, picture, now, hovered);
            HoloTracksPayload.Track pinned = null;
            for (HoloTracksPayload.Track t : picture.tracks()) {
                boolean lit = hovered != null && hovered.track() == t;
                /* The track selected on the board is pinned and lit. */
                boolean held = t.id().equals(picture.board().selected());
                if (held) pinned = t;
                track(pose, buffers, p, picture, t, since, now, lit || held);
            }
            defense(pose, buffers, p, picture, since, texts);
            satellites(table, pose, buffers, p, picture, gameTime, since, now, texts);
            mark(m, buffers, p, picture, centre, texts, pose);
            if (pinned != null) panel(pose, buffers, picture, pinned, since, texts);
        }

        flashes(m, buffers, p, centre, now);

        /* Blip once when the pointer moves onto a new object; the bare glass
         * stays silent. */
        String key = hovered == null ? null : hovered.key();
        if (key != null && !key.equals(lastHover) && !key.startsWith("glass")) {
            RadarSounds.holoBlip();
        }
        if (hovered != null) {
            lastHover = key;
            lastHoverTable = centre;
        } else if (lastHover != null && isLookingAt(table) && centre.equals(lastHoverTable)) {
            /* Forgotten only while near the table; out of range the last
             * object is remembered. */
            lastHover = null;
        }

        /* A ring around the pointed-at object and its label lines. */
        if (hovered != null) {
            Hover h = hovered;
            /* Bare glass gets a smaller, dashed ring. */
            boolean bareGlass = h.track() == null && h.key().startsWith("glass");
            ring(flat(buffers), m, h.x(), h.z(),
                bareGlass ? 0.040f : 0.070f, Y + 0.016f, 0.008f, WHITE, bareGlass);
            for (int i = 0; i < h.lines().size(); i++) {
                Component line = h.lines().get(i);
                float y = Math.max(h.y(), Y) + 0.30f + (h.lines().size() - 1 - i) * 0.12f;
                int colour = i == 0 ? h.colour() : WHITE;
                texts.add(() -> label(pose, buffers, h.x(), y, h.z(), line, colour));
            }
        }

        /* Labels after everything else, otherwise the grid eats them. */
        texts.forEach(Runnable::run);

        pose.popPose();
    }

    /** Whether the player is within eight blocks of the table. */
    private boolean isLookingAt(HoloTableBlockEntity table) {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && mc.player.distanceToSqr(table.getBlockPos().getCenter()) < 64.0;
    }

    /* ------------------------------------------------------------------ */
    /*  Primitives.                                                        */
    /* ------------------------------------------------------------------ */

    /** Whether a plate point lies on the glass. */
    private static boolean inGlass(float x, float z) {
        return HoloProjection.onGlass(x, z);
    }

    private static float clamp(float v) {
        return Math.max(MIN, Math.min(MAX, v));
    }

    static int alpha(int argb, float k) {
        return argb & 0xFFFFFF | (Math.max(0, Math.min(255, (int) ((argb >>> 24) * k))) << 24);
    }

    private static VertexConsumer flat(MultiBufferSource buffers) {
        return buffers.getBuffer(MonitorRenderTypes.FLAT);
    }

    private static void vertex(VertexConsumer v, Matrix4f m, float x, float y, float z, int argb) {
        v.addVertex(m, x, y, z).setColor(argb).setLight(LIGHT);
    }

    /** One polygon, emitted twice with opposite winding so it shows from
     *  both sides. */
    private static void quad(VertexConsumer v, Matrix4f m, float[] a, float[] b, float[] c, float[] d,
                             int ca, int cb) {
        vertex(v, m, a[0], a[1], a[2], ca);
        vertex(v, m, b[0], b[1], b[2], cb);
        vertex(v, m, c[0], c[1], c[2], cb);
        vertex(v, m, d[0], d[1], d[2], ca);
        // The second half repeats the four corners in reverse order (d, c, b, a), so the same face
        // is wound the other way and survives back-face culling from either side.
        vertex(v, m, d[0], d[1], d[2], ca);
        vertex(v, m, c[0], c[1], c[2], cb);
        vertex(v, m, b[0], b[1], b[2], cb);
        vertex(v, m, a[0], a[1], a[2], ca);
    }

    private static void tri(VertexConsumer v, Matrix4f m, float[] a, float[] b, float[] c, int ca, int cb) {
        // A triangle is a quad whose last corner repeats the third, so it keeps the two-sided
        // emission of quad.
        quad(v, m, a, b, c, c, ca, cb);
    }

    /** A line as a flat band of the given width at height {@code y}. */
    private static void strip(VertexConsumer v, Matrix4f m, float x0, float z0, float x1, float z1, float y,
                              float width, int c0, int c1) {
        float dx = x1 - x0, dz = z1 - z0;
        float len = (float) Math.sqrt(dx * dx + dz * dz);
        // A segment shorter than this has no direction to take a normal from; it is dropped
        // instead of dividing by a near-zero length.
        if (len < 1.0e-5f) return;
        // The offset is the unit normal in the x-z plane scaled to half the width, so the band is
        // centred on the line. Example: from (0,0) to (1,0) at width 0.02 gives nx 0, nz 0.01.
        float nx = -dz / len * width / 2, nz = dx / len * width / 2;
        quad(v, m, new float[]{x0 + nx, y, z0 + nz}, new float[]{x1 + nx, y, z1 + nz},
            new float[]{x1 - nx, y, z1 - nz}, new float[]{x0 - nx, y, z0 - nz}, c0, c1);
    }

    /** A 3-D segment as two crossed bands, so it has width from any side. */
    private static void ribbon(VertexConsumer v, Matrix4f m, float[] a, float[] b, float width, int c0, int c1) {
        float dx = b[0] - a[0], dz = b[2] - a[2];
        float len = (float) Math.sqrt(dx * dx + dz * dz);
        // A vertical segment has no horizontal direction, so the horizontal band falls back to
        // spreading along x instead of collapsing to zero width.
        float nx = len < 1.0e-5f ? width / 2 : -dz / len * width / 2, nz = len < 1.0e-5f ? 0 : dx / len * width / 2;
        /* A horizontal band, then a vertical one. */
        quad(v, m, new float[]{a[0] + nx, a[1], a[2] + nz}, new float[]{b[0] + nx, b[1], b[2] + nz},
            new float[]{b[0] - nx, b[1], b[2] - nz}, new float[]{a[0] - nx, a[1], a[2] - nz}, c0, c1);
        float h = width / 2;
        quad(v, m, new float[]{a[0], a[1] + h, a[2]}, new float[]{b[0], b[1] + h, b[2]},
            new float[]{b[0], b[1] - h, b[2]}, new float[]{a[0], a[1] - h, a[2]}, c0, c1);
    }

    /** A trail as a torch: a wide faint band underneath, a bright thread on
     *  top. */
    private static void glow(VertexConsumer v, Matrix4f m, float[] a, float[] b, float w, int ca, int cb) {
        ribbon(v, m, a, b, w * 3, alpha(ca, 0.22f), alpha(cb, 0.22f));
        ribbon(v, m, a, b, w, ca, cb);
    }

    /** A ring on the glass, optionally dashed. */
    private static void ring(VertexConsumer v, Matrix4f m, float cx, float cz, float r, float y,
                             float width, int argb, boolean dashed) {
        // The segment count follows the radius and is kept between 24 and 128. Example: r 0.05
        // gives 6, raised to 24; r 0.5 gives 60.
        int segments = Math.max(24, Math.min(128, (int) (r * 120)));
        for (int i = 0; i < segments; i++) {
            // When dashed, every odd segment is skipped, so a dashed ring shows half of its
            // segments.
            if (dashed && (i & 1) == 1) continue;
            double a0 = 2 * Math.PI * i / segments, a1 = 2 * Math.PI * (i + 1) / segments;
            float x0 = cx + (float) Math.sin(a0) * r, z0 = cz - (float) Math.cos(a0) * r;
            float x1 = cx + (float) Math.sin(a1) * r, z1 = cz - (float) Math.cos(a1) * r;
            /* Segments entirely off the glass are skipped, the rest clamped. */
            if (!inGlass(x0, z0) && !inGlass(x1, z1)) continue;
            // Clamping to MIN..MAX pulls a segment that straddles the edge back onto the plate
            // instead of letting it hang past it.
            strip(v, m, clamp(x0), clamp(z0), clamp(x1), clamp(z1), y, width, argb, argb);
        }
    }

    /* ----------------- the movement of the background ------------------ */

    /**
     * The coordinate grid, pulsing while no terrain is painted, with a
     * sweeping scan line and a ring at the table's own position.
     */
    private void grid(Matrix4f m, MultiBufferSource buffers, boolean land, long now) {
        VertexConsumer v = flat(buffers);
        // With no terrain the grid alpha swings between 16 and 96 around 56, with a period of
        // about one second; with terrain it holds at 56.
        int base = land ? 56 : (int) (56 + 40 * Math.sin(now / 160.0));
        int minor = (base << 24) | 0x40E0FF;
        for (int i = 0; i <= 8; i++) {
            // Nine lines each way split the plate into eight cells of SIZE/8, about 0.34 block.
            float g = MIN + SIZE * i / 8;
            strip(v, m, g, MIN, g, MAX, Y + 0.006f, 0.006f, minor, minor);
            strip(v, m, MIN, g, MAX, g, Y + 0.006f, 0.006f, minor, minor);
        }
        /* A scan line sweeping the plate. */
        float t = (now % 5000) / 5000f;
        float sweep = MIN + t * SIZE;
        v = flat(buffers);
        for (int i = 0; i < 6; i++) {
            float z0 = sweep - i * 0.04f;
            float z1 = z0 - 0.04f;
            // The trailing bands stop at the plate's near edge instead of drawing past MIN.
            if (z1 < MIN) break;
            // Each trailing band fades in steps of one sixth, from alpha 56 down to about 9.
            int aa = (int) (56 * (1 - i / 6f));
            strip(v, m, MIN, (z0 + z1) / 2, MAX, (z0 + z1) / 2, Y + 0.007f, 0.04f,
                (aa << 24) | 0x6FF4FF, (aa << 24) | 0x6FF4FF);
        }
        /* The table's own position. */
        ring(flat(buffers), m, MID, MID, 0.05f, Y + 0.008f, 0.012f, WHITE, false);
    }

    private void radars(PoseStack pose, MultiBufferSource buffers, HoloProjection p,
                        HoloTracksPayload picture, double gameTime, @Nullable Hover hovered) {
        Matrix4f m = pose.last().pose();
        for (int i = 0; i < picture.radars().size(); i++) {
            HoloTracksPayload.Radar r = picture.radars().get(i);
            float x = p.x(r.dx() + MID), z = p.z(r.dz() + MID);
            int colour = r.online() ? GREEN : 0xFF607060;
            boolean lit = hovered != null && hovered.key().equals("radar" + i);
            /* The dish spins only while the radar is online; its reach ring
             * is drawn even when the radar itself is off the glass. */
            if (inGlass(x, z)) {
                // gameTime * 6 turns the dish 6 degrees a tick, a full turn every 60 ticks; an
                // offline dish rests at 0.
                radarIcon(flat(buffers), m, x, z, r.online() ? gameTime * 6 % 360 : 0, colour, lit);
            }
            if (r.reach() > 0) {
                ring(flat(buffers), m, x, z, r.reach() * p.scale(), Y + 0.009f,
                    lit ? 0.012f : 0.008f, alpha(colour, lit ? 0.9f : 0.5f), true);
            }
        }
    }

    private void silo(PoseStack pose, MultiBufferSource buffers, HoloProjection p,
                      HoloTracksPayload picture, long now, @Nullable Hover hovered) {
        Matrix4f m = pose.last().pose();
        /* One site per launch point, not one per track. */
        List<float[]> sites = new ArrayList<>();
        for (HoloTracksPayload.Track t : picture.tracks()) {
            float x = p.x(t.fx()), z = p.z(t.fz());
            boolean known = false;
            // Sites within 0.03 plate units of each other on both axes count as one, so several
            // tracks from the same launch point draw a single icon.
            for (float[] s : sites) known |= Math.abs(s[0] - x) < 0.03f && Math.abs(s[1] - z) < 0.03f;
            if (!known && inGlass(x, z)) sites.add(new float[]{x, z});
        }
        HoloTracksPayload.Silo selected = picture.silo();
        float sx = selected == null ? 0 : p.x(selected.dx() + MID);
        float sz = selected == null ? 0 : p.z(selected.dz() + MID);

        for (float[] s : sites) {
            /* A site on the selected silo is already marked by it. */
            if (selected != null && Math.abs(s[0] - sx) < 0.03f && Math.abs(s[1] - sz) < 0.03f) continue;
            siloIcon(flat(buffers), m, s[0], s[1], 0.045f, alpha(GREEN, 0.85f), false);
        }
        for (HoloTracksPayload.Silo s : picture.silos()) {
            // Unloaded silos are neither drawn here nor offered to the pointer in hover.
            if (!s.loaded()) continue;
            sx = p.x(s.dx() + MID);
            sz = p.z(s.dz() + MID);
            int colour = AMBER;
            boolean lit = hovered != null && hovered.key().equals("silo" + s.index());
            VertexConsumer v = flat(buffers);
            if (inGlass(sx, sz)) siloIcon(v, m, sx, sz, 0.06f, colour, lit);
            // The reach ring is shown only for the silo selected on the board, and only when it
            // has a positive reach.
            if (s.index() == picture.board().selectedSilo() && s.reach() > 0) {
                ring(flat(buffers), m, sx, sz, s.reach() * p.scale(), Y + 0.011f,
                    lit ? 0.014f : 0.010f, alpha(colour, lit ? 0.95f : 0.6f), false);
            }
            if (s.targeted()) {
                float tx = p.x(s.tx() + MID), tz = p.z(s.tz() + MID);
                if (inGlass(tx, tz)) {
                /* A pulsing X at the designated point, with its claimed CEP. */
                float s2 = (now % 1200) / 1200f;
                v = flat(buffers);
                ring(v, m, tx, tz, 0.03f + s2 * 0.08f, Y + 0.012f, 0.010f, alpha(RED, 1 - s2), false);
                strip(v, m, tx - 0.04f, tz - 0.04f, tx + 0.04f, tz + 0.04f, Y + 0.012f, 0.012f, RED, RED);
                strip(v, m, tx - 0.04f, tz + 0.04f, tx + 0.04f, tz - 0.04f, Y + 0.012f, 0.012f, RED, RED);
                if (s.cep() > 0) {
                    // The CEP ring never drops below 0.010 so a tiny CEP still shows.
                    ring(v, m, tx, tz, Math.max(0.010f, s.cep() * p.scale()),
                        Y + 0.012f, 0.006f, alpha(RED, 0.6f), true);
                }
                /* Silo → target, as short dashes on the sheet. */
                v = flat(buffers);
                int dash = 24;
                // 24 steps taken two at a time give 12 dashes, each one step long with one step of
                // gap.
                for (int i = 0; i < dash; i += 2) {
                    float f0 = (float) i / dash, f1 = (float) (i + 1) / dash;
                    // Only the start of each dash is tested; a dash starting on the glass and
                    // running off it is clamped to the edge.
                    if (!inGlass(sx + (tx - sx) * f0, sz + (tz - sz) * f0)) continue;
                    strip(v, m, clamp(sx + (tx - sx) * f0), clamp(sz + (tz - sz) * f0),
                        clamp(sx + (tx - sx) * f1), clamp(sz + (tz - sz) * f1),
                        Y + 0.011f, 0.008f, alpha(RED, 0.7f), alpha(RED, 0.7f));
                }
                }
            }
        }
    }

    /**
     * Air defence: the shooters with their range rings, every interceptor in
     * flight with a dashed line back to its launch point and its kill
     * probability, and on each track the number of interceptors aimed at it.
     */
    private void defense(PoseStack pose, MultiBufferSource buffers, HoloProjection p,
                         HoloTracksPayload picture, double since, List<Runnable> texts) {
        Matrix4f m = pose.last().pose();

        for (HoloTracksPayload.Shooter s : picture.shooters()) {
            /* Only shooters of type 0 are drawn. */
            if (s.type() != 0 || !p.shows(s.dx() + MID, s.dz() + MID)) continue;
            float x = p.x(s.dx() + MID), z = p.z(s.dz() + MID);
            int colour = s.loaded() ? GREEN : AMBER;
            // Range is scaled by SIZE / view, the plate width over the view width in blocks.
            ring(flat(buffers), m, x, z, s.range() * SIZE / p.view(), Y + 0.012f, 0.006f, alpha(colour, 0.3f), true);
            siloIcon(flat(buffers), m, x, z, 0.12f, colour, false);
            strip(flat(buffers), m, x - 0.08f, z, x + 0.08f, z, Y + 0.1f, 0.035f, colour, colour);
        }

        for (HoloTracksPayload.Intercept it : picture.intercepts()) {
            /* Flown forward by the same offset as the tracks. */
            double x = it.x() + it.vx() * since, z = it.z() + it.vz() * since;
            if (!p.shows(x, z)) continue;
            float[] round = {p.x(x), p.y(it.y() + it.vy() * since), p.z(z)};
            // Only the launch point is clamped onto the plate; the interceptor itself is drawn
            // only when p.shows accepts it.
            float[] mount = {clamp(p.x(it.px())), p.y(it.py()), clamp(p.z(it.pz()))};

            ribbon(flat(buffers), m, new float[]{round[0] - 0.025f, round[1], round[2]},
                new float[]{round[0] + 0.025f, round[1], round[2]}, 0.04f, GREEN, WHITE);

            /* A dashed line from the interceptor back to its launch point. */
            for (int i = 0; i < 24; i += 2) {
                float f0 = i / 24f, f1 = (i + 1) / 24f;
                float[] a0 = new float[3], a1 = new float[3];
                for (int k = 0; k < 3; k++) {
                    a0[k] = round[k] + (mount[k] - round[k]) * f0;
                    a1[k] = round[k] + (mount[k] - round[k]) * f1;
                }
                ribbon(flat(buffers), m, a0, a1, 0.008f, GREEN, GREEN);
            }

            /* An X at the launch point. */
            for (int i = -1; i <= 1; i += 2) {
                ribbon(flat(buffers), m, new float[]{mount[0] - 0.04f, mount[1], mount[2] - i * 0.04f},
                    new float[]{mount[0] + 0.04f, mount[1], mount[2] + i * 0.04f}, 0.012f, AMBER, AMBER);
            }

            texts.add(() -> label(pose, buffers, mount[0], mount[1] - 0.10f, mount[2],
                Component.translatable(KEY + "screen.defense.pk", Math.round(it.pk() * 100)), AMBER));
        }

        /* On each track, how many interceptors are aimed at it. */
        for (HoloTracksPayload.Track t : picture.tracks()) {
            // Counts interceptors whose target equals this track's id; tracks with none get no
            // label.
            long rounds = picture.intercepts().stream().filter(it -> it.target().equals(t.id())).count();
            if (rounds == 0 || !p.shows(t.x(), t.z())) continue;
            float mx = p.x(t.x()), my = p.y(t.y()) + 0.15f, mz = p.z(t.z());
            texts.add(() -> label(pose, buffers, mx, my, mz, Component.literal("×" + rounds), AMBER));
        }
    }

    /**
     * The ground stations and the satellites overhead: each satellite with
     * its footprint, its ground track, a stalk up to a small spinning model,
     * its designation and, when known, its kill probability.
     */
    private void satellites(HoloTableBlockEntity table, PoseStack pose, MultiBufferSource buffers,
                            HoloProjection p, HoloTracksPayload picture, double gameTime,
                            double since, long now, List<Runnable> texts) {
        Matrix4f m = pose.last().pose();
        HoloTracksPayload.Orbital o = picture.orbital();
        BlockPos centre = picture.centre();

        /* The ground stations first. */
        for (HoloTracksPayload.Station st : o.stations()) {
            if (!p.shows(st.dx() + MID, st.dz() + MID)) continue;
            radarIcon(flat(buffers), m, p.x(st.dx() + MID), p.z(st.dz() + MID),
                135, st.online() ? CYAN : 0xFF607060, false);
        }

        for (HoloTracksPayload.Sat s : o.satellites()) {
            // The position is taken at gameTime plus since, so satellites are flown forward just
            // like the tracks.
            double[] now0 = SatelliteViews.offset(s, centre, gameTime, since);
            if (!p.shows(now0[0], now0[1])) continue;

            float x = p.x(now0[0]), z = p.z(now0[1]);
            // The model floats at a fixed height of 2.2 in block space, well above the plate at Y.
            float ax = 2.2f;
            int colour = s.own() ? CYAN : AMBER;

            /* Its footprint on the floor, unless it would cover far more
             * than the plate. */
            if (SatelliteViews.hasFootprint(s) && s.footprint() * p.scale() < 11f) {
                ring(flat(buffers), m, x, z, s.footprint() * p.scale(), Y + 0.013f, 0.008f, alpha(colour, 0.45f), true);
            }

            /* Its ground track, where both ends lie on the glass. */
            VertexConsumer v = flat(buffers);
            for (double[] q : SatelliteViews.track(s, centre, gameTime, since, 48)) {
                float tx0 = p.x(q[0]), tz0 = p.z(q[1]), tx1 = p.x(q[2]), tz1 = p.z(q[3]);
                // A ground-track step is drawn only when both ends are on the glass; nothing is
                // clamped here.
                if (!inGlass(tx0, tz0) || !inGlass(tx1, tz1)) continue;
                strip(v, m, tx0, tz0, tx1, tz1, Y + 0.012f, 0.007f, alpha(colour, 0.55f), alpha(colour, 0.55f));
            }

            /* The bird itself, up on its stalk above its ring on the ground. */
            v = flat(buffers);
            ring(v, m, x, z, 0.030f, Y + 0.014f, 0.006f, alpha(colour, 0.85f), false);
            // The stalk is two crossed thin quads that fade from half alpha at the plate to almost
            // nothing at the model.
            quad(v, m, new float[]{x - 0.003f, Y + 0.01f, z}, new float[]{x - 0.003f, ax, z},
                new float[]{x + 0.003f, ax, z}, new float[]{x + 0.003f, Y + 0.01f, z},
                alpha(colour, 0.5f), alpha(colour, 0.08f));
            quad(v, m, new float[]{x, Y + 0.01f, z - 0.003f}, new float[]{x, ax, z - 0.003f},
                new float[]{x, ax, z + 0.003f}, new float[]{x, Y + 0.01f, z + 0.003f},
                alpha(colour, 0.5f), alpha(colour, 0.08f));
            /* A faint diamond halo behind the model. */
            float r0 = 0.13f;
            quad(v, m, new float[]{x - r0, ax, z}, new float[]{x, ax + r0, z},
                new float[]{x + r0, ax, z}, new float[]{x, ax - r0, z},
                alpha(colour, 0.16f), alpha(colour, 0.0f));
            /* A small spinning model, tinted in the ring's colour; the phase
             * of the spin comes from the satellite's id. */
            float spin = (now + (s.id().getLeastSignificantBits() & 0xFFFF) * 7) % 16000 / 16000f * 360f;
            pose.pushPose();
            pose.translate(x, ax, z);
            pose.mulPose(Axis.YP.rotationDegrees(spin));
            float size = SAT_SCALE;
            pose.scale(size, size, size);
            // The partial model lives in a 0..1 block, so it is recentred on the origin after
            // scaling.
            pose.translate(-0.5f, -0.5f, -0.5f);
            // Own satellites are tinted cyan and others amber, both at alpha 0xE6.
            int mr = s.own() ? 0x90 : 0xFF, mg = s.own() ? 0xF4 : 0xC8, mb = s.own() ? 0xFF : 0x78;
            CachedBuffers.partial(
                    s.kind() == 1
                        ? OrbitPartials.SATELLITE_COMMS : OrbitPartials.SATELLITE_EARLY_WARNING,
                    table.getBlockState())
                .color(mr, mg, mb, 0xE6).light(LIGHT)
                .renderInto(pose, buffers.getBuffer(RenderType.translucent()));
            pose.popPose();
            Component designation = Component.literal(s.designation());
            texts.add(() -> label(pose, buffers, x, ax + 0.17f, z, designation, colour));
            /* Its kill probability, when one is known. */
            if (s.pk() >= 0f) {
                Component pk = Component.translatable(KEY + "screen.defense.pk", Math.round(s.pk() * 100f));
                texts.add(() -> label(pose, buffers, x, ax + 0.30f, z, pk, RED));
            }
        }
    }

    private void track(PoseStack pose, MultiBufferSource buffers, HoloProjection p,
                       HoloTracksPayload picture, HoloTracksPayload.Track t, double since, long now, boolean lit) {
        Matrix4f m = pose.last().pose();
        /* A track under intercept turns amber. */
        int colour = picture.intercepts().stream().anyMatch(it -> it.target().equals(t.id())) ? AMBER
            : t.own() ? GREEN : t.threat() ? RED : CYAN;
        // Gravity is kept strictly positive so the impact time and the parabola below have no
        // division by zero.
        float gravity = Math.max(1.0e-5f, picture.gravity());
        /* The ground height for the predicted arc, never above 63. */
        double floor = Math.min(63, t.fy());
        double[] model = t.at(since, gravity);
        float[] h = t.history();

        /* The recorded trail, brightening toward the present. */
        VertexConsumer v = flat(buffers);
        float[] last = null;
        // history is packed as x, y, z triples; any trailing partial triple is ignored.
        int points = h.length / 3;
        float width = lit ? 0.026f : 0.018f;
        for (int i = 0; i < points; i++) {
            float[] q = {p.x(h[i * 3]), p.y(h[i * 3 + 1]), p.z(h[i * 3 + 2])};
            if (last != null && inGlass(q[0], q[2]) && inGlass(last[0], last[2])) {
                glow(v, m, last, q, width,
                    alpha(colour, 0.25f + 0.6f * i / points), alpha(colour, 0.25f + 0.6f * (i + 1) / points));
            }
            last = q;
        }
        /* From the last sample to the live position, so the trail and the
         * rocket drawn on it never separate. */
        float[] head = {p.x(model[0]), p.y(model[1]), p.z(model[2])};
        if (last != null && inGlass(head[0], head[2])) glow(v, m, last, head, width, alpha(colour, 0.85f), alpha(colour, 0.85f));

        /* The predicted arc down to the ground, dashed, drawn from where the
         * model says the contact is now. */
        double vy = t.vy() - gravity * since;
        double impact = RadarModel.timeToGround(
            new V3(model[0], model[1], model[2]), new V3(t.vx(), vy, t.vz()), gravity, floor);
        // With no finite ground time the arc has zero length and all points collapse onto the
        // head.
        if (!Double.isFinite(impact)) impact = 0;
        v = flat(buffers);
        int steps = 32;
        float[] prev = head;
        int future = lit ? WHITE : t.threat() ? RED : AMBER;
        for (int i = 1; i <= steps; i++) {
            double dt = impact * i / steps;
            float[] q = {p.x(model[0] + t.vx() * dt),
                p.y(model[1] + vy * dt - 0.5 * gravity * dt * dt),
                p.z(model[2] + t.vz() * dt)};
            // Only odd steps are drawn, giving 16 dashes along the 32 steps.
            if ((i & 1) == 1 && inGlass(prev[0], prev[2]) && inGlass(q[0], q[2])) {
                glow(v, m, prev, q, lit ? 0.018f : 0.012f, alpha(future, 0.75f), alpha(future, 0.75f));
            }
            prev = q;
        }

        /* The impact ellipse, oriented along the heading. */
        float ex = p.x(t.ix()), ez = p.z(t.iz());
        if (inGlass(ex, ez)) {
        // The ellipse is kept at least 0.014 by 0.010 so a precise impact stays visible.
        float rx = (float) Math.max(0.014, t.along() * p.scale());
        float rz = (float) Math.max(0.010, t.across() * p.scale());
        int edge = lit ? WHITE : t.threat() ? RED : AMBER;
        ellipse(flat(buffers), m, ex, ez, rx, rz, t.heading(),
            alpha(edge, 0.9f), alpha(t.threat() ? RED : AMBER, lit ? 0.3f : 0.16f), lit ? 0.012f : 0.007f);
        }

        if (inGlass(head[0], head[2])) {
        /* The contact, with a drop line down to the plate so its altitude
         * can be read. */
        v = flat(buffers);
        quad(v, m, new float[]{head[0], Y + 0.01f, head[2]}, new float[]{head[0], head[1], head[2]},
            new float[]{head[0] + 0.002f, head[1], head[2]}, new float[]{head[0] + 0.002f, Y + 0.01f, head[2]},
            alpha(colour, 0.1f), alpha(colour, 0.45f));
        ring(v, m, head[0], head[2], 0.018f, Y + 0.011f, 0.006f, alpha(colour, 0.6f), false);
        /* And the rocket itself, oriented by the attitude model. */
        V3 course = new V3(t.vx() * p.scale(), vy * p.heightScale(), t.vz() * p.scale());
        byte phase = t.phase();
        missile(pose, buffers, head, course, t.heading(), colour, lit,
            phase == 0, phase >= 2, now);
        }
    }

    /** A closed curve as a fan of filled cells plus its edge strips. */
    private static void ellipse(VertexConsumer v, Matrix4f m, float cx, float cz, float a, float b,
                                double heading, int edge, int fill, float width) {
        float s = (float) Math.sin(heading), c = (float) Math.cos(heading);
        int segments = 32;
        float px = 0, pz = 0;
        for (int i = 0; i <= segments; i++) {
            double t = 2 * Math.PI * i / segments;
            float u = (float) Math.cos(t) * a, w = (float) Math.sin(t) * b;
            // Rotates the point by heading, with u along the heading and w across it.
            float x = cx + u * s + w * c, z = cz + u * c - w * s;
            if (i > 0 && inGlass(x, z) && inGlass(px, pz)) {
                // The fan quad repeats its last corner, making a triangle from the centre to this
                // edge segment.
                quad(v, m, new float[]{cx, Y + 0.01f, cz}, new float[]{px, Y + 0.01f, pz},
                    new float[]{x, Y + 0.01f, z}, new float[]{x, Y + 0.01f, z}, fill, fill);
                strip(v, m, px, pz, x, z, Y + 0.011f, width, edge, edge);
            }
            px = x;
            pz = z;
        }
    }

    /** The board's latest mark, shown for 100 ticks: green with the
     *  coordinates when it succeeded, red with the reason when it did not. */
    private void mark(Matrix4f m, MultiBufferSource buffers, HoloProjection p,
                      HoloTracksPayload picture, BlockPos centre, List<Runnable> texts, PoseStack pose) {
        HoloTracksPayload.Mark mark = picture.board().mark();
        if (mark == null || Minecraft.getInstance().level == null) return;
        long age = Minecraft.getInstance().level.getGameTime() - mark.at();
        // A mark from the future, or older than 100 ticks, is not shown.
        if (age > 100 || age < 0) return;

        float x = p.x(mark.dx()), z = p.z(mark.dz());
        if (!inGlass(x, z)) return;
        boolean ok = mark.result() == 0;
        int colour = ok ? GREEN : RED;
        // The mark fades to 40 percent of its alpha over the 100 ticks.
        float k = 1 - 0.6f * age / 100;

        VertexConsumer v = flat(buffers);
        float pulse = (Util.getMillis() % 800) / 800f;
        ring(v, m, x, z, 0.045f, Y + 0.014f, 0.012f, alpha(colour, k), false);
        ring(v, m, x, z, 0.045f + 0.06f * pulse, Y + 0.014f, 0.008f, alpha(colour, k * (1 - pulse)), false);
        /* A cross hair on the point. */
        strip(v, m, x - 0.06f, z, x + 0.06f, z, Y + 0.015f, 0.008f, colour, colour);
        strip(v, m, x, z - 0.06f, x, z + 0.06f, Y + 0.015f, 0.008f, colour, colour);
        /* A stake standing on the plate. */
        quad(v, m, new float[]{x, Y, z}, new float[]{x, Y + 0.35f, z},
            new float[]{x + 0.003f, Y + 0.35f, z}, new float[]{x + 0.003f, Y, z},
            alpha(colour, 0.9f), alpha(colour, 0f));

        HoloTableBlockEntity.Designation[] all = HoloTableBlockEntity.Designation.values();
        // Out-of-range result codes are clamped onto the first or last Designation instead of
        // throwing.
        HoloTableBlockEntity.Designation d = all[Math.max(0, Math.min(all.length - 1, mark.result()))];
        int wx = centre.getX() + mark.dx(), wz = centre.getZ() + mark.dz();
        Component first = Component.literal(wx + ", " + wz);
        Component second = ok ? Component.translatable(KEY + "label.mark_ok")
            : Component.translatable(KEY + "designate." + d.name().toLowerCase(Locale.ROOT), wx, wz);
        texts.add(() -> label(pose, buffers, x, Y + 0.48f, z, first, colour));
        texts.add(() -> label(pose, buffers, x, Y + 0.38f, z, second, ok ? WHITE : RED));
    }

    private void flashes(Matrix4f m, MultiBufferSource buffers, HoloProjection p, BlockPos centre, long now) {
        for (ClientHolo.Flash f : ClientHolo.flashes()) {
            // Flashes are in world coordinates; taking away the table position and MID moves them
            // into the projection's frame.
            float x = p.x(f.x() - centre.getX() - MID), z = p.z(f.z() - centre.getZ() - MID);
            if (!inGlass(x, z)) continue;
            // k runs from 0 to 1 over six seconds; past that, alpha goes negative and is clamped
            // to 0 by alpha.
            float k = (now - f.at()) / 6000f;
            float r = Math.max(0.03f, f.radius() * p.scale());
            VertexConsumer v = flat(buffers);
            for (int ring = 0; ring < 3; ring++) {
                // Three rings spaced a third apart each cycle three times over the flash's life.
                float grow = (k * 3 + ring * 0.33f) % 1f;
                ring(v, m, x, z, r * (0.3f + grow * 2.2f), Y + 0.014f, 0.016f,
                    alpha(0xFFFFF0C0, (1 - grow) * (1 - k)), false);
            }
            // The pillar lasts only the first third of the flash, about two seconds.
            float pillar = Math.max(0, 1 - k * 3);
            if (pillar > 0) {
                quad(v, m, new float[]{x - 0.03f, Y, z},
                    new float[]{x - 0.010f, Y + 1.2f, z}, new float[]{x + 0.010f, Y + 1.2f, z},
                    new float[]{x + 0.03f, Y, z}, alpha(0xFFFFFFE0, pillar), alpha(AMBER, 0));
            }
        }
    }

    /* ------------------------------------------------------------------ */
    /*  The pointed-at object and the pinned one.                          */
    /* ------------------------------------------------------------------ */

    /** What the pointer is over and the label it carries. Drawn last, over
     *  every other line on the plate. */
    private record Hover(String key, float x, float y, float z, List<Component> lines, int colour,
                         @Nullable HoloTracksPayload.Track track) {}

    /**
     * The object hit by the view ray, in table coordinates: tracks first,
     * then silos, radars and launch sites, then the bare glass.
     */
    @Nullable
    private Hover hover(HoloTableBlockEntity table, HoloProjection p, HoloTracksPayload picture,
                        double since, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        /* Only while walking around, not with a screen open. */
        if (mc.player == null || mc.screen != null || !isLookingAt(table)) return null;

        Camera camera = mc.gameRenderer.getMainCamera();
        BlockPos c = table.getBlockPos();
        Vec3 eye0 = camera.getPosition();
        /* The block's own frame: everything on the plate is placed in it. */
        Vec3 look = mc.player.getViewVector(partialTick);
        // Eye and direction are moved into the block's frame so they match the plate coordinates
        // used by pick.
        double[] eye = {eye0.x - c.getX(), eye0.y - c.getY(), eye0.z - c.getZ()};
        double[] dir = {look.x, look.y, look.z};

        double[] marks = picture.marks(p, since);
        // Tracks are tested first with a wider 0.09 radius, so a contact wins over anything
        // beneath it.
        int hit = HoloProjection.pick(eye, dir, marks, 0.09);
        if (hit >= 0) {
            HoloTracksPayload.Track t = picture.tracks().get(hit);
            double[] at = t.at(since, picture.gravity());
            double vy = t.vy() - picture.gravity() * since;
            // Velocity is per tick; times 20 gives blocks per second.
            double mps = Math.sqrt(t.vx() * t.vx() + vy * vy + t.vz() * t.vz()) * 20;
            // eta is in ticks; divided by 20 it is seconds, never below zero.
            double eta = Math.max(0, (t.eta() - since) / 20);
            List<Component> lines = List.of(
                Component.literal(t.designation() + " · ")
                    .append(Component.translatable("radar.create_nuclearindustry.phase." + phase(t.phase()))),
                Component.translatable(KEY + "label.altitude", Math.round(at[1])),
                Component.translatable(KEY + "label.speed", Math.round(mps), Math.round(eta))
            );
            // A track's hover key is its id, so the blip fires again only when the pointer moves
            // to another object.
            return new Hover(t.id().toString(), (float) marks[hit * 3],
                (float) marks[hit * 3 + 1], (float) marks[hit * 3 + 2], lines,
                t.own() ? GREEN : t.threat() ? RED : CYAN, t);
        }

        /* Then the structures and launch sites on the glass. */
        List<double[]> stand = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        for (HoloTracksPayload.Silo s : picture.silos()) {
            if (!s.loaded()) continue;
            if (!p.shows(s.dx() + MID, s.dz() + MID)) continue;
            stand.add(new double[]{p.x(s.dx() + MID), Y + 0.03, p.z(s.dz() + MID)});
            keys.add("silo" + s.index());
        }
        for (int i = 0; i < picture.radars().size(); i++) {
            HoloTracksPayload.Radar r = picture.radars().get(i);
            if (!p.shows(r.dx() + MID, r.dz() + MID)) continue;
            stand.add(new double[]{p.x(r.dx() + MID), Y + 0.06, p.z(r.dz() + MID)});
            keys.add("radar" + i);
        }
        for (int i = 0; i < picture.tracks().size(); i++) {
            HoloTracksPayload.Track t = picture.tracks().get(i);
            if (!p.shows(t.fx(), t.fz())) continue;
            stand.add(new double[]{p.x(t.fx()), Y + 0.02, p.z(t.fz())});
            keys.add("site" + i);
        }
        // pick takes one flat array of x, y, z triples; keys keeps the same order so the index
        // maps back.
        double[] flat0 = new double[stand.size() * 3];
        for (int i = 0; i < stand.size(); i++) System.arraycopy(stand.get(i), 0, flat0, i * 3, 3);
        int spot = HoloProjection.pick(eye, dir, flat0, 0.072);
        if (spot >= 0) {
            String key = keys.get(spot);
            float x = (float) flat0[spot * 3], y = (float) flat0[spot * 3 + 1], z = (float) flat0[spot * 3 + 2];
            if (key.startsWith("silo")) {
                // The silo is looked up by its index in silos(), taken from the "silo" key.
                HoloTracksPayload.Silo s = picture.silos().get(Integer.parseInt(key.substring(4)));
                SiloControllerEntity.State[] states = SiloControllerEntity.State.values();
                // An out-of-range state is clamped onto the first or last State instead of
                // throwing.
                String state = states[Math.max(0, Math.min(states.length - 1, s.state()))].name()
                    .toLowerCase(Locale.ROOT);
                /* Reach and CEP only when the silo has a reach. */
                List<Component> lines = s.reach() > 0
                    ? List.of(Component.translatable(KEY + "label.silo",
                        Component.translatable("silo.create_nuclearindustry.state." + state)),
                    Component.translatable(KEY + "label.silo_reach", Math.round(s.reach()), Math.round(s.cep())))
                    : List.of(Component.translatable(KEY + "label.silo",
                        Component.translatable("silo.create_nuclearindustry.state." + state)));
                return new Hover(key, x, y, z, lines, AMBER, null);
            }
            if (key.startsWith("radar")) {
                HoloTracksPayload.Radar r = picture.radars().get(Integer.parseInt(key.substring(5)));
                Component code = r.code().isEmpty()
                    ? Component.translatable(KEY + "label.no_code") : Component.literal(r.code());
                Component second = !r.online()
                    ? Component.translatable(KEY + "label.radar_off")
                    : Component.translatable(KEY + "label.radar_reach", Math.round(r.reach()));
                return new Hover(key, x, y,
                    z, List.of(Component.translatable(KEY + "label.radar", code), second),
                    r.online() ? GREEN : RED, null);
            }
            // Whatever is left is a "site" key, whose four-letter prefix is cut off to get the
            // track index.
            HoloTracksPayload.Track t = picture.tracks().get(Integer.parseInt(key.substring(4)));
            return new Hover(key, x, y, z, List.of(
                Component.translatable(KEY + "label.launch_site", t.designation()),
                Component.literal((int) Math.floor(c.getX() + 0.5 + t.fx()) + ", "
                    + (int) Math.floor(c.getZ() + 0.5 + t.fz()))), GREEN, null);
        }

        /* The glass itself: the world coordinates under the pointer. */
        double[] on = HoloProjection.onGlassPlane(eye, dir);
        if (on != null && HoloProjection.onGlass(on[0], on[2])) {
            // floor instead of round so negative coordinates land on the block under the pointer.
            int wx = (int) Math.floor(c.getX() + 0.5 + p.worldDx(on[0]));
            int wz = (int) Math.floor(c.getZ() + 0.5 + p.worldDz(on[2]));
            return new Hover("glass", (float) on[0], Y, (float) on[2],
                List.of(Component.literal(wx + ", " + wz)), WHITE, null);
        }
        return null;
    }

    /**
     * The track selected on the board, with its details shown high above
     * the table without needing the pointer on it.
     */
    private void panel(PoseStack pose, MultiBufferSource buffers, HoloTracksPayload picture,
                       HoloTracksPayload.Track t, double since, List<Runnable> texts) {
        BlockPos c = picture.centre();
        double[] at = t.at(since, picture.gravity());
        double vy = t.vy() - picture.gravity() * since;
        double mps = Math.sqrt(t.vx() * t.vx() + vy * vy + t.vz() * t.vz()) * 20;
        double eta = Math.max(0, (t.eta() - since) / 20);

        List<Component> lines = List.of(
            Component.translatable(KEY + "label.pinned")
                .append(" " + t.designation() + " · ")
                .append(Component.translatable("radar.create_nuclearindustry.phase." + phase(t.phase()))),
            Component.translatable(KEY + "label.altitude", Math.round(at[1])),
            Component.translatable(KEY + "label.speed", Math.round(mps), Math.round(eta)),
            /* World coordinates of the predicted impact. */
            Component.translatable(KEY + "label.impact",
                (int) Math.floor(c.getX() + 0.5 + t.ix()), (int) Math.floor(c.getZ() + 0.5 + t.iz()))
        );
        int colour = t.own() ? GREEN : t.threat() ? RED : CYAN;
        for (int i = 0; i < lines.size(); i++) {
            Component line = lines.get(i);
            float y = Y + 2.05f - i * 0.13f;
            int argb = i == 0 ? colour : WHITE;
            texts.add(() -> label(pose, buffers, MID, y, MID, line, argb, 0.016f));
        }
    }

    private static String phase(byte phase) {
        String[] names = {"boost", "midcourse", "reentry", "terminal", "impact"};
        // Phases past the end read as "impact", and negative ones as "boost".
        return names[Math.max(0, Math.min(names.length - 1, phase))];
    }

    /* ------------------------------------------------------------------ */
    /*  Glyphs on glass.                                                   */
    /* ------------------------------------------------------------------ */

    /** A silo as a square shaft with a nose cone rising out of it. */
    private static void siloIcon(VertexConsumer v, Matrix4f m, float x, float z, float size,
                                 int colour, boolean lit) {
        float w = size / 2;
        float h = size * 0.8f;
        float y = Y + 0.005f;
        int c = lit ? WHITE : colour;
        int base = alpha(colour, 0.5f);
        float[][] k = {{x - w, z - w}, {x + w, z - w}, {x + w, z + w}, {x - w, z + w}};
        for (int i = 0; i < 4; i++) {
            // (i + 1) & 3 wraps the fourth side back to the first corner.
            float[] a0 = k[i], a1 = k[(i + 1) & 3];
            quad(v, m, new float[]{a0[0], y, a0[1]}, new float[]{a1[0], y, a1[1]},
                new float[]{a1[0], y + h, a1[1]}, new float[]{a0[0], y + h, a0[1]}, base, c);
        }
        /* The cone is built around z = 0, so the matrix is moved to the silo. */
        Matrix4f at = new Matrix4f(m).translate(x, 0, z);
        cone(v, at, 0, y + h * 0.5f, w * 0.45f, h * 0.9f, 4, base, c);
    }

    /* ------------------------------------------------------------------ */
    /*  The terrain under the hologram.                                    */
    /* ------------------------------------------------------------------ */

    /** Whether anything got painted: the grid pulses when this comes back
     *  empty. */
    private boolean terrain(PoseStack pose, MultiBufferSource buffers, BlockPos centre, HoloProjection p) {
        int lod = HoloView.lod(p.view());
        double half = p.view() / 2.0;
        double wx = centre.getX() + 0.5, wz = centre.getZ() + 0.5;
        // The view square in world coordinates, view blocks across, centred on the table plus the
        // projection offset.
        double span0 = wx + p.ox() - half, spanZ = wz + p.oz() - half;
        double span1 = wx + p.ox() + half, spanZ1 = wz + p.oz() + half;

        long[] near = TerrainTile.covering(lod, (int) Math.floor(span0), (int) Math.floor(spanZ),
            (int) Math.ceil(span1), (int) Math.ceil(spanZ1));
        ClientTerrain.want(centre, near);

        /* One level coarser too, as a fallback for tiles whose fine bake
         * has not arrived yet. */
        int coarse = Math.min(TerrainTile.LODS - 1, lod + 1);
        if (coarse != lod) {
            ClientTerrain.want(centre, TerrainTile.covering(coarse,
                (int) Math.floor(span0), (int) Math.floor(spanZ),
                (int) Math.ceil(span1), (int) Math.ceil(spanZ1)));
        }

        boolean any = false;
        int fine = TerrainTile.span(lod);
        for (long key : near) {
            double cx0 = TerrainTile.origin(lod, TerrainTile.tx(key));
            double cz0 = TerrainTile.origin(lod, TerrainTile.tz(key));
            /* The part of this tile that lies inside the view. */
            double x0 = Math.max(cx0, span0), z0 = Math.max(cz0, spanZ);
            double x1 = Math.min(cx0 + fine, span1), z1 = Math.min(cz0 + fine, spanZ1);
            // Tiles that only touch the view along an edge are skipped.
            if (x0 >= x1 || z0 >= z1) continue;

            /* Fall back to the coarser tile when the fine one is not baked. */
            long drawn = key;
            ResourceLocation tex = ClientTerrain.texture(drawn);
            if (tex == null && coarse != lod) {
                // The coarse tile holding this fine tile's corner; the UVs below are then worked
                // out inside the coarse span.
                drawn = TerrainTile.key(coarse, TerrainTile.tileOf(coarse, (int) Math.floor(cx0)),
                    TerrainTile.tileOf(coarse, (int) Math.floor(cz0)));
                tex = ClientTerrain.texture(drawn);
            }
            if (tex == null) continue;
            any = true;

            int dlod = TerrainTile.lod(drawn);
            int dspan = TerrainTile.span(dlod);
            double ox = TerrainTile.origin(dlod, TerrainTile.tx(drawn));
            double oz = TerrainTile.origin(dlod, TerrainTile.tz(drawn));
            // UVs are the visible part's share of the drawn tile. Example: span 64, origin 0, x0
            // 16 and x1 48 give u 0.25 to 0.75.
            float u0 = (float) ((x0 - ox) / dspan), v0 = (float) ((z0 - oz) / dspan);
            float u1 = (float) ((x1 - ox) / dspan), v1 = (float) ((z1 - oz) / dspan);

            VertexConsumer v = buffers.getBuffer(RenderType.entityTranslucentEmissive(tex));
            Matrix4f m = pose.last().pose();
            float ax = p.x(x0 - wx), az = p.z(z0 - wz);
            float bx = p.x(x1 - wx), bz = p.z(z1 - wz);
            int white = 0xD8FFFFFF;
            /* Just above the glass and below the grid. */
            float ty = Y + 0.003f;
            textured(v, pose, m, ax, ty, az, u0, v0, white);
            textured(v, pose, m, ax, ty, bz, u0, v1, white);
            textured(v, pose, m, bx, ty, bz, u1, v1, white);
            textured(v, pose, m, bx, ty, az, u1, v0, white);
        }
        return any;
    }

    private static void textured(VertexConsumer v, PoseStack pose, Matrix4f m,
                                 float x, float y, float z, float u, float tv, int argb) {
        v.addVertex(m, x, y, z).setColor(argb).setUv(u, tv)
            .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LIGHT)
            .setNormal(pose.last(), 0, 1, 0);
    }

    /* ------------------------------------------------------------------ */
    /*  Glyphs.                                                            */
    /* ------------------------------------------------------------------ */

    /** The rocket standing on the marker, oriented by the attitude model,
     *  larger while lit, with a flame during boost and a bare cone once it
     *  reenters. */
    private static void missile(PoseStack pose, MultiBufferSource buffers, float[] at,
                                V3 velocity, double heading, int colour, boolean lit,
                                boolean boost, boolean terminal, long now) {
        RocketAttitude.Quat q = RocketAttitude.orientation(velocity, heading);
        pose.pushPose();
        pose.translate(at[0], at[1], at[2]);
        pose.mulPose(new Quaternionf((float) q.x(), (float) q.y(), (float) q.z(), (float) q.w()));

        float len = lit ? ICON * 1.25f : ICON;
        // Moves the rocket down half its length so it turns about its middle and sits centred on
        // the contact.
        pose.translate(0, -len / 2, 0);
        Matrix4f m = pose.last().pose();
        int body = lit ? WHITE : colour;
        // Both branches take colour, so the shade is the same lit or not.
        int shade = alpha(lit ? colour : colour, 0.75f);
        VertexConsumer v = flat(buffers);

        if (terminal) {
            /* Only the reentry vehicle: a cone. */
            float r = len * 0.18f, h = len * 0.6f;
            cone(v, m, 0, len * 0.2f, r, h, 6, shade, body);
        } else {
            /* A square body under a nose cone. */
            float bw = len * 0.075f, top = len * 0.68f;
            float[][] c = {{-bw, 0, -bw}, {bw, 0, -bw}, {bw, 0, bw}, {-bw, 0, bw}};
            for (int i = 0; i < 4; i++) {
                float[] a0 = c[i], a1 = c[(i + 1) & 3];
                quad(v, m, a0, a1, new float[]{a1[0], top, a1[2]}, new float[]{a0[0], top, a0[2]}, shade, body);
            }
            cone(v, m, 0, top, bw * 1.25f, len - top, 4, body, WHITE);
            /* Four fins at the base. */
            float fw = len * 0.2f, fh = len * 0.24f;
            for (int i = 0; i < 4; i++) {
                // The fins sit at 45 degrees, on the corners of the square body.
                double a0 = Math.PI / 2 * i + Math.PI / 4;
                float sx = (float) Math.sin(a0), sz = (float) Math.cos(a0);
                tri(v, m, new float[]{sx * bw, 0, sz * bw}, new float[]{sx * (bw + fw), -len * 0.04f, sz * (bw + fw)},
                    new float[]{sx * bw, fh, sz * bw}, shade, body);
            }
            /* A flickering exhaust flame during boost. */
            if (boost) {
                float flick = 0.75f + 0.25f * (float) Math.sin(now / 37.0) * (float) Math.cos(now / 23.0);
                float blen = len * 0.55f * flick;
                for (int i = 0; i < 2; i++) {
                    // Two crossed flame quads, one across x and one across z.
                    float sx = i == 0 ? bw * 1.4f : 0, sz = i == 0 ? 0 : bw * 1.4f;
                    quad(v, m, new float[]{-sx, 0, -sz}, new float[]{-sx * 0.2f, -blen, -sz * 0.2f},
                        new float[]{sx * 0.2f, -blen, sz * 0.2f}, new float[]{sx, 0, sz},
                        0xF0FFE6A0, 0x00FF7A20);
                }
            }
        }

        /* A faint halo around a lit missile. */
        if (lit) {
            float r = len * 0.7f;
            VertexConsumer g = flat(buffers);
            quad(g, m, new float[]{-r, len / 2, 0}, new float[]{0, len / 2 + r, 0},
                new float[]{r, len / 2, 0}, new float[]{0, len / 2 - r, 0}, alpha(WHITE, 0.12f), alpha(colour, 0.05f));
        }
        pose.popPose();
    }

    /** A small cone as filled faces. */
    private static void cone(VertexConsumer v, Matrix4f m, float cx, float base, float r, float h,
                             int sides, int rim, int apex) {
        for (int i = 0; i < sides; i++) {
            // Shifted by half a step so a four-sided cone lines up with the square body instead of
            // being turned 45 degrees to it.
            double a0 = 2 * Math.PI * i / sides + Math.PI / sides;
            double a1 = 2 * Math.PI * (i + 1) / sides + Math.PI / sides;
            float x0 = cx + (float) Math.sin(a0) * r, z0 = (float) Math.cos(a0) * r;
            float x1 = cx + (float) Math.sin(a1) * r, z1 = (float) Math.cos(a1) * r;
            tri(v, m, new float[]{x0, base, z0}, new float[]{x1, base, z1},
                new float[]{cx, base + h, 0}, rim, apex);
        }
    }

    /* ------------------------------------------------------------------ */
    /*  Little models on the glass.                                        */
    /* ------------------------------------------------------------------ */

    /** A radar as a mast with a curved reflector on top, turned to the
     *  given sweep angle. */
    private static void radarIcon(VertexConsumer v, Matrix4f m, float cx, float cz,
                                  double sweepDeg, int colour, boolean lit) {
        float y = Y + 0.005f;
        int faint = alpha(colour, 0.5f);
        colour = lit ? WHITE : colour;

        float mh = 0.090f;
        /* The mast, as two crossed tapering quads. */
        float mr = 0.006f;
        quad(v, m, new float[]{cx - mr, y, cz}, new float[]{cx - 0.004f, y + mh, cz},
            new float[]{cx + 0.004f, y + mh, cz}, new float[]{cx + mr, y, cz},
            faint, colour);
        quad(v, m, new float[]{cx, y, cz - mr}, new float[]{cx, y + mh, cz - 0.004f},
            new float[]{cx, y + mh, cz + 0.004f}, new float[]{cx, y, cz + mr},
            faint, colour);

        float rad = (float) Math.toRadians(sweepDeg);
        // The reflector faces along the sweep angle; dx, dz run across its face.
        float sin = (float) Math.sin(rad), cos = (float) -Math.cos(rad);
        float dx = cos, dz = -sin;
        /* The reflector in four bowed sections. */
        float dr = 0.045f;
        float top = y + mh;
        for (int i = -2; i < 2; i++) {
            float t0 = i / 2f, t1 = (i + 1) / 2f;
            // The bow is 0.012 at the middle and zero at the ends, so the reflector curves.
            float bow0 = 0.012f * (1 - t0 * t0);
            float bow1 = 0.012f * (1 - t1 * t1);
            quad(v, m, new float[]{cx + dx * dr * t0 - sin * bow0, top - 0.020f, cz + dz * dr * t0 - cos * bow0},
                new float[]{cx + dx * dr * t1 - sin * bow1, top - 0.020f, cz + dz * dr * t1 - cos * bow1},
                new float[]{cx + dx * dr * t1 - sin * bow1, top + 0.025f, cz + dz * dr * t1 - cos * bow1},
                new float[]{cx + dx * dr * t0 - sin * bow0, top + 0.025f, cz + dz * dr * t0 - cos * bow0},
                colour, colour);
        }
    }

    /* ------------------------------------------------------------------ */
    /*  Labels and the frame.                                              */
    /* ------------------------------------------------------------------ */

    private void label(PoseStack pose, MultiBufferSource buffers, float x, float y, float z,
                       Component text, int argb) {
        label(pose, buffers, x, y, z, text, argb, 0.015f);
    }

    /**
     * Chat-style: see-through dim first, visible bright second, so a label
     * stays readable even behind other geometry.
     */
    private void label(PoseStack pose, MultiBufferSource buffers, float x, float y, float z,
                       Component text, int argb, float scale) {
        Minecraft mc = Minecraft.getInstance();
        pose.pushPose();
        pose.translate(x, y, z);
        /* Facing the camera. */
        pose.mulPose(mc.getEntityRenderDispatcher().cameraOrientation());
        // y is flipped because font glyphs run downward.
        pose.scale(scale, -scale, scale);
        float w = -font.width(text) / 2f;
        // The see-through pass at 35 percent alpha keeps the text readable through geometry; the
        // normal pass draws it at full strength where nothing is in the way.
        font.drawInBatch(text, w, 0, alpha(argb, 0.35f), false, pose.last().pose(), buffers,
            Font.DisplayMode.SEE_THROUGH, 0x60081418, LIGHT);
        font.drawInBatch(text, w, 0, argb, false, pose.last().pose(), buffers,
            Font.DisplayMode.NORMAL, 0, LIGHT);
        pose.popPose();
    }

    @Override
    public boolean shouldRenderOffScreen(HoloTableBlockEntity table) {
        /* The hologram reaches well past the block itself. */
        return true;
    }

    public int getViewDistance() {
        // The hologram is drawn up to 64 blocks away.
        return 64;
    }

    @Override
    public AABB getRenderBoundingBox(HoloTableBlockEntity table) {
        return table.renderBox();
    }
}
