package org.solbenex.create_nuclearindustry.antimatter.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.simibubi.create.foundation.blockEntity.renderer.SafeBlockEntityRenderer;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperRenderTypeBuffer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.solbenex.create_nuclearindustry.accelerator.physics.TrapState;
import org.solbenex.create_nuclearindustry.accelerator.physics.TrapTier;
import org.solbenex.create_nuclearindustry.antimatter.trap.PenningTrapBlock;
import org.solbenex.create_nuclearindustry.antimatter.trap.PenningTrapBlockEntity;

/**
 * Renders a Penning trap from its synced {@link PenningTrapBlockEntity} state:
 * <ul>
 *   <li>the status LED (baked {@code antimatter} partials), green while stable,
 *       amber on low power and strobing red while quenching; large traps also
 *       drive the gauge ring by fill;</li>
 *   <li>the trapped cloud, shaped by a {@link TrapLook} and placed inside the
 *       trap envelope ({@link TrapShape}), plus the red retention bands that
 *       strobe while the trap quenches;</li>
 *   <li>the Medium trap's gauge needle, driven by the lagging
 *       {@link TrapClientEffects} needle and quivering while the trap quenches.</li>
 * </ul>
 */
public class PenningTrapRenderer extends SafeBlockEntityRenderer<PenningTrapBlockEntity> {
    private static final float PX = 1f / 16f;

    /** The cloud body sprite, tinted per vertex with the look colour. */
    private static final ResourceLocation CLOUD = tex("antimatter_cloud");
    private static final ResourceLocation WISP = tex("antimatter_cloud_wisp");
    /** Sprite used for the quench bands and the ponder discs. */
    private static final ResourceLocation LIT = tex("penning_trap_led_lit");

    private static final int STABLE_GREEN = 0x58E070;
    private static final int LOW_AMBER = 0xFFB020;
    private static final int QUENCH_RED = 0xFF3030;
    private static final int RING_OFF = 0xFFFFFFFF;

    /** Height (model px) of the Medium trap's gauge needle pivot. */
    private static final float GAUGE_Y = 11f;

    public PenningTrapRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    protected void renderSafe(PenningTrapBlockEntity be, float partialTicks, PoseStack ms,
                              MultiBufferSource buffer, int light, int overlay) {
        Level level = be.getLevel();
        BlockState state = be.getBlockState();
        // Only the master block of a multiblock draws; other parts return so the trap is not
        // rendered once per block.
        if (level == null || !(state.getBlock() instanceof PenningTrapBlock block) || !block.isMaster(state)) {
            return;
        }
        float time = AnimationTickHolder.getRenderTime(level);

        TrapTier tier = be.tier();
        TrapShape shape = TrapShape.of(tier);
        TrapState s = be.state();
        double capacity = be.capacity();
        // Guards a zero or negative capacity so the fill never divides by zero; such traps read as
        // empty.
        double fill = capacity > 0 ? be.stored() / capacity : 0d;
        // Clamped to at least 1 so the progress division below is always defined, even with zero
        // quench ticks configured.
        int quenchTicks = Math.max(1, be.params().quenchTicks());
        float quenchProgress = s == TrapState.QUENCHING
                ? 1f - be.quenchTicksLeft() / (float) quenchTicks : 0f;
        // Toggles every 2.5 render ticks, so one full on/off cycle takes 5 ticks; the LEDs, ring
        // and bands all share this phase.
        boolean strobeOn = ((int) (time / 2.5f)) % 2 == 0;

        // Small and medium accents follow the block's facing; large traps are not rotated.
        float yaw = tier == TrapTier.LARGE ? 0f : facingYaw(state);

        int ledColour = switch (s) {
            // RING_OFF doubles as the "draw nothing" marker, since partial() skips that exact
            // colour.
            case OFFLINE -> RING_OFF;
            case STABLE -> STABLE_GREEN;
            case LOW_POWER -> LOW_AMBER;
            // During the off half of the strobe the LED is skipped entirely rather than drawn
            // dark.
            case QUENCHING -> strobeOn ? QUENCH_RED : RING_OFF;
        };

        switch (tier) {
            case SMALL -> partial(AntimatterPartials.SMALL_STATUS_LED, state, ms, buffer, yaw, 0, ledColour);
            case MEDIUM -> {
                partial(AntimatterPartials.MEDIUM_STATUS_LED, state, ms, buffer, yaw, 0, ledColour);
                needle(be, state, ms, buffer, light, yaw, partialTicks, time);
            }
            case LARGE -> {
                // The unrotated scaffolding carries one status LED and the gauge ring,
                // both two blocks up.
                partial(AntimatterPartials.LARGE_STATUS_LED, state, ms, buffer, 0f, 2, ledColour);
                ring(state, ms, buffer, fill, s, time);
            }
        }

        if (s == TrapState.QUENCHING && strobeOn) {
            quenchBands(shape, ms, buffer);
        }

        TrapLook look = TrapLook.of(s, fill, be.fieldStrength(), quenchProgress,
                tier.colour(), time);
        if (look.radius() > 0f && look.glow() > 0.01f) {
            cloud(shape, look, ms, buffer, time);
        }
    }

    private static float facingYaw(BlockState state) {
        if (!state.hasProperty(HorizontalDirectionalBlock.FACING)) {
            return 0f;
        }
        Direction facing = state.getValue(HorizontalDirectionalBlock.FACING);
        // Turns the facing into a model yaw, e.g. SOUTH (0°) gives -180 and NORTH (180°) gives 0.
        return -((facing.toYRot() + 180f) % 360f);
    }

    /** One tinted baked status partial, yawed about its own middle and lifted whole
     *  blocks up the scaffolding. Off → skipped. */
    private static void partial(PartialModel model, BlockState state, PoseStack ms,
                                MultiBufferSource buffer, float yaw, int up, int colour) {
        // Compared against the full 0xFFFFFFFF value, so a real colour with all bits set can never
        // be drawn here.
        if (colour == RING_OFF) {
            return;
        }
        CachedBuffers.partial(model, state)
                .translate(0, up, 0)
                .center()
                .rotateYDegrees(yaw)
                .uncenter()
                .color(0xFF000000 | colour)
                .light(LightTexture.FULL_BRIGHT)
                .disableDiffuse()
                .renderInto(ms, buffer.getBuffer(RenderType.cutout()));
    }

    /** The gauge ring: lit by fill while charging (the first LED lit as soon as any
     *  charge exists), a red chase while quenching. */
    private static void ring(BlockState state, PoseStack ms, MultiBufferSource buffer,
                             double fill, TrapState s, float time) {
        PartialModel[] leds = AntimatterPartials.LARGE_RING;
        if (s == TrapState.QUENCHING) {
            // A fast-travelling red chase around the ring.
            int phase = (int) (time / 1.5f);
            for (int i = 0; i < leds.length; i++) {
                // Lights every third LED, and the lit set moves by one LED every 1.5 ticks.
                if ((i + phase) % 3 == 0) {
                    partial(leds[i], state, ms, buffer, 0f, 2, QUENCH_RED);
                }
            }
            return;
        }

        // Rounds fill to an LED count but lights at least one for any real charge, e.g. 2% of 12
        // LEDs rounds to 0 yet shows 1.
        int filled = fill > 1e-6 ? Math.max(1, (int) Math.round(fill * leds.length)) : 0;
        int colour = s == TrapState.LOW_POWER ? LOW_AMBER : TrapTier.LARGE.colour();
        // The min guards a fill above 1 from indexing past the ring.
        for (int i = 0; i < Math.min(filled, leds.length); i++) {
            partial(leds[i], state, ms, buffer, 0f, 2, colour);
        }
    }

    /** The Medium trap's gauge: a needle swinging with the lagged field strength,
     *  quivering while the trap quenches. */
    private static void needle(PenningTrapBlockEntity be, BlockState state, PoseStack ms,
                               MultiBufferSource buffer, int light, float yaw,
                               float partialTicks, float time) {
        float strength = TrapClientEffects.needle(be, partialTicks);
        // Maps strength 0 to 1 onto a 270° sweep from -135° to +135°; values outside that range
        // are clamped to the ends.
        float angle = -135f + 270f * Math.max(0f, Math.min(1f, strength));
        if (be.state() == TrapState.QUENCHING) {
            // The needle jitters by up to ±3 degrees.
            angle += 6f * (TrapLook.noise((long) (time * 4f)) - 0.5f);
        }
        // The gauge sits on a 45° corner of the housing, with a tiny lift to win the
        // depth test against the face behind it, plus the facing yaw.
        CachedBuffers.partial(AntimatterPartials.GAUGE_NEEDLE, state)
                .center()
                .rotateYDegrees(yaw)
                .uncenter()
                .translate(0.1575f, GAUGE_Y * PX, 0.1575f)
                .rotateYDegrees(45f)
                .translate(0, 0, -0.02f * PX)
                .rotateZDegrees(angle)
                .translate(-0.5f, -0.5f, -0.5f)
                .color(0xFF7A1A1A)
                .light(light)
                .renderInto(ms, buffer.getBuffer(RenderType.cutout()));
    }

    /** The two horizontal red retention bands, flashing in step with the quench
     *  strobe of the LEDs. */
    private static void quenchBands(TrapShape shape, PoseStack ms, MultiBufferSource buffer) {
        TextureAtlasSprite sprite = sprite(LIT);
        VertexConsumer vc = buffer.getBuffer(RenderType.cutout());
        PoseStack.Pose pose = ms.last();
        // The 0.06 px widening, plus 0.04 px top and bottom, puts the bands just outside the trap
        // envelope.
        float w = shape.bandHalf() + 0.06f;
        for (float[] band : new float[][] { shape.bandLow(), shape.bandHigh() }) {
            LitBoxes.box(vc, pose, sprite, QUENCH_RED,
                    (shape.cx() - w) * PX, (band[0] - 0.04f) * PX, (shape.cz() - w) * PX,
                    (shape.cx() + w) * PX, (band[1] + 0.04f) * PX, (shape.cz() + w) * PX);
        }
    }

    /**
     * The trapped cloud: layered camera-facing sprite sheets in {@code CLOUD_BODY}
     * and {@code CLOUD_GLOW}, each spun by the look, with the whole cloud jittered
     * by the look's shake. Ponder buffers fall back to {@link #ponderCloud}.
     */
    private void cloud(TrapShape shape, TrapLook look, PoseStack ms, MultiBufferSource buffer, float time) {
        // The look radius is a fraction of the shape's maximum, converted from model pixels to
        // block units.
        float r = look.radius() * shape.maxRadius() * PX;
        float s = look.shake() * r;
        // Each axis samples noise at its own offset (0, 101, 202) so the three jitter components
        // differ; each lies in ±shake*r.
        float jx = s * (TrapLook.noise((long) (time * 3f)) - 0.5f) * 2f;
        float jy = s * (TrapLook.noise((long) (time * 3f) + 101) - 0.5f) * 2f;
        float jz = s * (TrapLook.noise((long) (time * 3f) + 202) - 0.5f) * 2f;
        ms.pushPose();
        ms.translate(shape.cx() * PX + jx, (shape.cloudY() + look.bob()) * PX + jy,
                shape.cz() * PX + jz);

        // The camera-facing billboard frame, so every sheet faces the viewer.
        org.joml.Matrix3f mv = new org.joml.Matrix3f();
        // Combines the view matrix with the current pose and inverts the rotation by transposing,
        // giving the camera axes in local space.
        new org.joml.Matrix4f(RenderSystem.getModelViewMatrix()).mul(ms.last().pose()).get3x3(mv);
        mv.transpose();
        org.joml.Vector3f camRight = mv.transform(new org.joml.Vector3f(1, 0, 0)).normalize();
        org.joml.Vector3f camUp = mv.transform(new org.joml.Vector3f(0, 1, 0)).normalize();
        Billboard bb = new Billboard(camRight, camUp);

        float ar = look.red();
        float ag = look.green();
        float ab = look.blue();
        float a = look.glow();

        // The early return must pop the pose pushed above, or the PoseStack would be left
        // unbalanced.
        if (buffer instanceof SuperRenderTypeBuffer) {
            // Ponder renders through a SuperRenderTypeBuffer; draw plain translucent
            // discs there instead of the custom cloud render types.
            ponderCloud(buffer, ms, bb, r, look);
            ms.popPose();
            return;
        }

        TextureAtlasSprite cloud = sprite(CLOUD);
        TextureAtlasSprite wisp = sprite(WISP);
        // Body: the cloud sprite tinted by vertex, plus a wisp layer riding its own spin.
        VertexConsumer body = buffer.getBuffer(AntimatterRenderTypes.CLOUD_BODY);
        // Body layers are drawn before glow layers; within each render type, larger sheets come
        // before smaller ones.
        layer(body, ms, bb, cloud, r * 1.35f, 0f, ar * 0.7f, ag * 0.7f, ab * 0.7f, 0.6f + 0.3f * a);
        layer(body, ms, bb, wisp, r * 1.1f, look.spin() * 0.6f + 0.8f, ar, ag, ab, 0.4f + 0.35f * a);
        layer(body, ms, bb, cloud, r * 0.8f, 0f, mix(ar, .25f), mix(ag, .25f), mix(ab, .25f), 0.65f + 0.3f * a);
        // Glow: the same sprites again in the glow render type, with counter-spinning wisps.
        VertexConsumer light = buffer.getBuffer(AntimatterRenderTypes.CLOUD_GLOW);
        layer(light, ms, bb, cloud, r * 1.5f, 0f, ar, ag, ab, 0.55f * a);
        layer(light, ms, bb, wisp, r * 1.15f, look.spin(), mix(ar, .15f), mix(ag, .15f), mix(ab, .15f), 0.8f * a);
        layer(light, ms, bb, wisp, r * 0.95f, -look.spin() * 1.4f + 1.9f, ar, ag, ab, 0.6f * a);
        layer(light, ms, bb, cloud, r * 0.42f, 0f, mix(ar, .6f), mix(ag, .6f), mix(ab, .6f), 0.8f * a);
        ms.popPose();
    }

    /** Ponder fallback: six concentric billboard discs, shrinking and whitening
     *  toward the core, alternately spun with the look. */
    private static void ponderCloud(MultiBufferSource buffer, PoseStack ms, Billboard bb,
                                    float r, TrapLook look) {
        TextureAtlasSprite sprite = sprite(LIT);
        VertexConsumer vc = buffer.getBuffer(net.minecraft.client.renderer.RenderType.translucent());
        PoseStack.Pose pose = ms.last();
        int discs = 6;
        for (int i = 0; i < discs; i++) {
            // Six discs give k = 0, 0.2, ..., 1, so the radius shrinks from 1.35r to 0.35r.
            float k = i / (float) (discs - 1); // 0 rim → 1 core
            float half = r * (1.35f - 1.0f * k);
            // The whitening grows quadratically, so only the inner discs turn noticeably pale.
            float whitening = 0.85f * k * k;
            float a = (0.16f + 0.12f * k) * look.glow();
            // Alternate discs spin in opposite directions.
            disc(vc, pose, bb, sprite, half, look.spin() * (i % 2 == 0 ? 1 : -1),
                    mix(look.red(), whitening), mix(look.green(), whitening), mix(look.blue(), whitening), a);
        }
    }

    /** One regular 16-gon disc at the local origin in the billboard's plane, with
     *  the vertex normal pinned to +y. */
    private static void disc(VertexConsumer vc, PoseStack.Pose pose, Billboard bb,
                             TextureAtlasSprite sprite, float half, float spin,
                             float r, float g, float b, float a) {
        org.joml.Vector3f right = bb.right();
        org.joml.Vector3f up = bb.up();
        // Every vertex samples the sprite centre, so the disc takes a flat texel tinted by the
        // vertex colour.
        float u = (sprite.getU0() + sprite.getU1()) * 0.5f;
        float v = (sprite.getV0() + sprite.getV1()) * 0.5f;
        int steps = 16;
        // Each pass spans two 22.5° steps, so 8 passes close the 16-gon as fan quads of centre
        // plus three rim points.
        for (int i = 0; i < steps; i += 2) {
            float[] p = new float[9];
            for (int k = 0; k < 3; k++) {
                double th = spin + Math.PI * 2 * (i + k) / steps;
                float x = (float) Math.cos(th) * half;
                float y = (float) Math.sin(th) * half;
                p[k * 3] = right.x() * x + up.x() * y;
                p[k * 3 + 1] = right.y() * x + up.y() * y;
                p[k * 3 + 2] = right.z() * x + up.z() * y;
            }
            // The same quad in both windings, so it shows from either side despite
            // backface culling.
            vertex(vc, pose, 0, 0, 0, u, v, r, g, b, a);
            vertex(vc, pose, p[0], p[1], p[2], u, v, r, g, b, a);
            vertex(vc, pose, p[3], p[4], p[5], u, v, r, g, b, a);
            vertex(vc, pose, p[6], p[7], p[8], u, v, r, g, b, a);
            vertex(vc, pose, 0, 0, 0, u, v, r, g, b, a);
            vertex(vc, pose, p[6], p[7], p[8], u, v, r, g, b, a);
            vertex(vc, pose, p[3], p[4], p[5], u, v, r, g, b, a);
            vertex(vc, pose, p[0], p[1], p[2], u, v, r, g, b, a);
        }
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose pose, float x, float y, float z,
                               float u, float v, float r, float g, float b, float a) {
        vc.addVertex(pose, x, y, z).setColor(r, g, b, a).setUv(u, v)
                .setLight(LightTexture.FULL_BRIGHT).setNormal(pose, 0f, 1f, 0f);
    }

    /** Blends a colour channel toward white by the given amount. */
    private static float mix(float channel, float white) {
        // At 0 the channel is unchanged and at 1 it is white, e.g. 0.4 mixed by 0.25 gives 0.55.
        return channel + (1f - channel) * white;
    }

    /** Camera-facing frame: a vertical plane facing the viewer. */
    private record Billboard(org.joml.Vector3f right, org.joml.Vector3f up) {
    }

    /**
     * One rotating sprite sheet centred at the local origin: a quad on the
     * camera-facing billboard plane spun by {@code angle}. UVs are inset by 1/32 of
     * the sprite to keep the edge rows out of the rotation.
     */
    private static void layer(VertexConsumer vc, PoseStack ms, Billboard bb,
                              TextureAtlasSprite sprite, float half, float angle,
                              float r, float g, float b, float a) {
        // Nearly invisible or empty sheets are skipped so they do not add vertices.
        if (a <= 0.004f || half <= 0f) {
            return;
        }
        float cos = (float) Math.cos(angle) * half;
        float sin = (float) Math.sin(angle) * half;
        org.joml.Vector3f right = bb.right();
        org.joml.Vector3f up = bb.up();
        // Rotates the billboard axes by angle within their plane, scaled to the half-size.
        float rx = right.x() * cos + up.x() * sin;
        float ry = right.y() * cos + up.y() * sin;
        float rz = right.z() * cos + up.z() * sin;
        float ux = up.x() * cos - right.x() * sin;
        float uy = up.y() * cos - right.y() * sin;
        float uz = up.z() * cos - right.z() * sin;

        PoseStack.Pose pose = ms.last();
        // The inset is 1/32 of the sprite span on each side.
        float su = (sprite.getU1() - sprite.getU0()) / 32f;
        float sv = (sprite.getV1() - sprite.getV0()) / 32f;
        float u0 = sprite.getU0() + su;
        float u1 = sprite.getU1() - su;
        float v0 = sprite.getV0() + sv;
        float v1 = sprite.getV1() - sv;

        vc.addVertex(pose, -rx - ux, -ry - uy, -rz - uz).setUv(u0, v1).setColor(r, g, b, a);
        vc.addVertex(pose, rx - ux, ry - uy, rz - uz).setUv(u1, v1).setColor(r, g, b, a);
        vc.addVertex(pose, rx + ux, ry + uy, rz + uz).setUv(u1, v0).setColor(r, g, b, a);
        vc.addVertex(pose, -rx + ux, -ry + uy, -rz + uz).setUv(u0, v0).setColor(r, g, b, a);
    }

    private static TextureAtlasSprite sprite(ResourceLocation texture) {
        return Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(texture);
    }

    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "block/" + name);
    }

    @Override
    public boolean shouldRenderOffScreen(PenningTrapBlockEntity be) {
        // Large traps are drawn even when the origin block is off screen, because the cloud sits
        // above it.
        return be.tier() == TrapTier.LARGE; // the cloud hangs above the origin block
    }

    @Override
    public AABB getRenderBoundingBox(PenningTrapBlockEntity be) {
        // Grown to cover the multiblock above and beside the master block.
        BlockPos origin = be.getBlockPos();
        return switch (be.tier()) {
            case SMALL -> new AABB(origin);
            // expandTowards grows only in the positive direction, so the multiblock is assumed to
            // lie above and +x/+z of the master.
            case MEDIUM -> new AABB(origin).expandTowards(0, 1, 0);
            case LARGE -> new AABB(origin).expandTowards(1, 2, 1);
        };
    }
}
