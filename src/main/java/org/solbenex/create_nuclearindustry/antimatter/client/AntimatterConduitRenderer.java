package org.solbenex.create_nuclearindustry.antimatter.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.simibubi.create.foundation.blockEntity.renderer.SafeBlockEntityRenderer;

import java.util.ArrayList;
import java.util.List;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.antimatter.conduit.AntimatterConduitBlock;
import org.solbenex.create_nuclearindustry.antimatter.conduit.AntimatterConduitBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.heating.client.PlasmaRenderTypes;

/**
 * Shows that the conduit is flowing: each connected arm glows steadily and
 * carries a few phase-spaced pulses of light that travel along its axis,
 * brightening with distance from the centre node.
 */
public class AntimatterConduitRenderer extends SafeBlockEntityRenderer<AntimatterConduitBlockEntity> {

    private static final float PX = 1f / 16f;
    /**
     * The glow colour in RGB components (0x6B, 0xFF, 0x8A), matching the 0x6BFF8A used for the lit
     * boxes.
     */
    private static final float R = 0x6B / 255f, G = 1f, B = 0x8A / 255f;
    private static final float SPEED = 0.06f; // block lengths per tick
    private static final int PULSES = 3; // per connected arm
    private static final ResourceLocation LIT = ResourceLocation
            .fromNamespaceAndPath("create_nuclearindustry", "block/penning_trap_led_lit");
    /**
     * The node spans NODE_LOW to NODE_HIGH (5.5 to 10.5 pixels), and the arms run from there to
     * the block faces.
     */
    private static final float NODE_LOW = 0.34375f;
    private static final float NODE_HIGH = 0.65625f;

    public AntimatterConduitRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    protected void renderSafe(AntimatterConduitBlockEntity be, float partialTicks, PoseStack ms,
            MultiBufferSource buffers, int light, int overlay) {
        if (be.getLevel() == null || !be.flowing())
            return;
        BlockState state = be.getBlockState();
        if (!(state.getBlock() instanceof AntimatterConduitBlock))
            return;
        float time = AnimationTickHolder.getRenderTime(be.getLevel());

        // Collect this frame's pulses (axis, position along the arm, brightness)
        // so both passes below can draw them.
        List<float[]> pulses = new ArrayList<>();
        for (Direction side : Direction.values()) {
            if (!state.getValue(AntimatterConduitBlock.SIDES.get(side)))
                continue;
            // Each pulse slides from 0 to 1 along the axis, so a positive arm only shows it above
            // NODE_HIGH and a negative arm only below NODE_LOW.
            int axis = side.getAxis().ordinal();
            boolean positive = side.getAxisDirection() == Direction.AxisDirection.POSITIVE;
            for (int k = 0; k < PULSES; k++) {
                // The pulses are spaced a third of a cycle apart and wrap into 0 to 1; one full
                // cycle takes about 16.7 ticks at 0.06 blocks per tick.
                float u = frac(time * SPEED + k / (float) PULSES);
                // Only where u lies on this side's arm, outside the node.
                if (positive ? u < NODE_HIGH : u > NODE_LOW)
                    continue;
                // The distance past the node edge; e.g. u = 0.75 on a positive arm gives 0.094, so
                // brightness is min(1, 0.35 + 0.94), which is 1.
                float fromNode = positive ? (u - NODE_HIGH)
                        : (NODE_LOW - u);
                // The axis ordinal is stored as a float so that each pulse fits in one array; it
                // is cast back to int when drawn.
                pulses.add(new float[] { axis, u, Math.min(1f, 0.35f + fromNode * 10f) });
            }
        }

        // Pulses as full-bright lit boxes in the cutout pass.
        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                .apply(LIT);
        VertexConsumer cutout = buffers.getBuffer(RenderType.cutout());
        PoseStack.Pose pose = ms.last();
        for (float[] p : pulses) {
            // The cutout box reaches 2.2 half-widths along the arm, longer than the 1.6 used by
            // the additive glow boxes.
            float[] lo = span((int) p[0], p[1], 0.075f);
            float[] hi = spanHigh((int) p[0], p[1], 0.075f);
            LitBoxes.box(cutout, pose, sprite,
                    0x6BFF8A, lo[0], lo[1], lo[2], hi[0], hi[1], hi[2]);
        }

        // Additive glow: the connected arms first, then the pulses on top.
        VertexConsumer plasma = buffers.getBuffer(PlasmaRenderTypes.PLASMA);

        // A steady glow along each connected arm, from the node to the block face.
        for (Direction side : Direction.values()) {
            if (!state.getValue(AntimatterConduitBlock.SIDES.get(side)))
                continue;
            // The arm glow cross-section is 1.2 pixels wide, centred in the block.
            float s0 = 0.4625f, s1 = 0.5375f;
            float[] lo = { s0, s0, s0 }, hi = { s1, s1, s1 };
            int axis = side.getAxis().ordinal();
            if (side.getAxisDirection() == Direction.AxisDirection.POSITIVE) {
                lo[axis] = NODE_HIGH;
                hi[axis] = 1f;
            } else {
                lo[axis] = 0f;
                hi[axis] = NODE_LOW;
            }
            box(plasma, pose, lo, hi, 0.45f);
        }

        for (float[] p : pulses) {
            // Two layers per pulse: a tight bright inner box and a wider, fainter halo.
            pulse(plasma, pose, (int) p[0], p[1], 0.06875f, p[2] * 0.8f);
            pulse(plasma, pose, (int) p[0], p[1], 0.11875f, p[2] * 0.35f);
        }
    }

    /**
     * A small box centred at {@code u} on the given axis, with a thin
     * cross-section, stretched along the axis.
     */
    private static void pulse(VertexConsumer b, PoseStack.Pose pose, int axis, float u, float half, float a) {
        float s0 = 0.5f - half, s1 = 0.5f + half;
        float[] lo = { s0, s0, s0 }, hi = { s1, s1, s1 };
        lo[axis] = u - half * 1.6f; // stretched along the arm
        hi[axis] = u + half * 1.6f;
        box(b, pose, lo, hi, a);
    }

    /** Lower corner of a pulse box centred at {@code u} on the given axis. */
    private static float[] span(int axis, float u, float half) {
        float[] lo = { 0.5f - half, 0.5f - half, 0.5f - half };
        lo[axis] = u - half * 2.2f;
        return lo;
    }

    private static float[] spanHigh(int axis, float u, float half) {
        float[] hi = { 0.5f + half, 0.5f + half, 0.5f + half };
        hi[axis] = u + half * 2.2f;
        return hi;
    }

    /**
     * The fractional part in the range 0 to 1, also for negative values, because floor is used and
     * not truncation.
     */
    private static float frac(float v) {
        return v - (float) Math.floor(v);
    }

    private static void box(VertexConsumer b, PoseStack.Pose pose, float[] lo, float[] hi, float a) {
        float x0 = lo[0], y0 = lo[1], z0 = lo[2], x1 = hi[0], y1 = hi[1], z1 = hi[2];
        // six faces as quads
        quad(b, pose, a, x0, y0, z0, x1, y0, z0, x1, y1, z0, x0, y1, z0); // north
        quad(b, pose, a, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1); // south
        quad(b, pose, a, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0); // west
        quad(b, pose, a, x1, y0, z0, x1, y0, z1, x1, y1, z1, x1, y1, z0); // east
        quad(b, pose, a, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1); // down
        quad(b, pose, a, x0, y1, z0, x1, y1, z0, x1, y1, z1, x0, y1, z1); // up
    }

    private static void quad(VertexConsumer b, PoseStack.Pose pose, float a, float... v) {
        for (int i = 0; i < 4; i++)
            b.addVertex(pose, v[i * 3], v[i * 3 + 1], v[i * 3 + 2]).setColor(R, G, B, a);
    }
}
