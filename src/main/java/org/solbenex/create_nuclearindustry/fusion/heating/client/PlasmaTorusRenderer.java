package org.solbenex.create_nuclearindustry.fusion.heating.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.createmod.catnip.render.SuperRenderTypeBuffer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.solbenex.create_nuclearindustry.fusion.api.TokamakReadings;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakGeometry;
import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;

/**
 * Draws the Tokamak plasma as two nested tori around the reactor's interior centre: a wider, fainter
 * halo and a narrower, brighter core. The look (tint, layer alphas) comes from {@link PlasmaLook};
 * phase and gating from the {@link TokamakReadings} synced to the controller.
 */
public class PlasmaTorusRenderer implements BlockEntityRenderer<FusionReactorBlockEntity> {

    /** Halo tube's half-width. */
    static final double HALO_HALF_WIDTH = 1.15;
    /** Halo tube's half-height. */
    static final double HALO_HALF_HEIGHT = 1.30;
    /** Core tube's half-width. */
    static final double CORE_HALF_WIDTH = 0.7;
    /** Core tube's half-height. */
    static final double CORE_HALF_HEIGHT = 0.85;
    /** Segments around the tube cross-section. */
    private static final int MINOR_SEGMENTS = 16;
    /** Distance (blocks) beyond the ring at which the plasma is still drawn. */
    private static final int VIEW_DISTANCE = 96;
    /** Lit texture whose centre is sampled by the lit pass so the vertex colour shows through. */
    private static final ResourceLocation WHITE = ResourceLocation.fromNamespaceAndPath(
            "create_nuclearindustry", "block/penning_trap_led_lit");

    /** The cached halo tube, rebuilt when the ring geometry changes. */
    private TorusMesh halo;
    /** The cached core tube, rebuilt in step with {@link #halo}. */
    private TorusMesh core;
    /** Scratch for one quad's corner positions. */
    private final float[] corners = new float[12];

    public PlasmaTorusRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(FusionReactorBlockEntity controller, float partialTicks, PoseStack ms,
            MultiBufferSource buffers, int light, int overlay) {
        if (controller.getLevel() == null) {
            return;
        }
        TokamakReadings r = controller.readings();
        int major = r.majorRadius();
        // A ring smaller than radius 4 is not drawn, nor an unformed reactor or a phase without
        // plasma.
        if (!r.formed() || major < TokamakGeometry.MIN_RADIUS || r.phase() == null || !r.phase().hasPlasma()) {
            return;
        }
        TokamakClientEffects.State st = TokamakClientEffects.state(controller);
        // Prefers the client-side interpolated state for smooth motion between syncs, falling back
        // to the last synced readings.
        double temp = st != null ? st.temperature(partialTicks) : r.temperature();
        double dens = st != null ? st.density(partialTicks) : r.density();
        double inst = st != null ? st.instability(partialTicks) : r.instability();
        // Partial tick added so the flicker advances smoothly between game ticks.
        double time = controller.getLevel().getGameTime() + (double) partialTicks;
        PlasmaLook look = PlasmaLook.of(r.phase(), temp, dens, inst, time);
        // Skip everything when both layers would be invisible.
        if (look == null || (look.coreAlpha() <= 0f && look.haloAlpha() <= 0f)) {
            return;
        }
        // Segment count depends on the radius, so it is part of the cache key below.
        int majorSegs = TorusMesh.majorSegmentsFor(major);
        // Rebuild the cached meshes only when the ring geometry changes.
        if (halo == null || !halo.matches(major, HALO_HALF_WIDTH, HALO_HALF_HEIGHT, majorSegs, MINOR_SEGMENTS)) {
            // Rebuilt only on geometry change; the meshes are held per renderer instance.
            halo = TorusMesh.build(major, HALO_HALF_WIDTH, HALO_HALF_HEIGHT, majorSegs, MINOR_SEGMENTS);
        }
        if (core == null || !core.matches(major, CORE_HALF_WIDTH, CORE_HALF_HEIGHT, majorSegs, MINOR_SEGMENTS)) {
            core = TorusMesh.build(major, CORE_HALF_WIDTH, CORE_HALF_HEIGHT, majorSegs, MINOR_SEGMENTS);
        }
        BlockPos center = controller.getCenter();
        BlockPos ctrl = controller.getBlockPos();
        ms.pushPose();
        // Move from the controller block to the centre of the interior.
        ms.translate(center.getX() - ctrl.getX() + 0.5, center.getY() - ctrl.getY() + 0.5, center.getZ() - ctrl.getZ() + 0.5);
        PoseStack.Pose pose = ms.last();
        // When the buffer source is the Create super buffer, the custom plasma render type is
        // avoided and a lit, textured translucent path is used.
        if (buffers instanceof SuperRenderTypeBuffer) {
            // Draw lit, textured quads on the translucent layer instead of the plasma render type.
            VertexConsumer vc = buffers.getBuffer(RenderType.translucent());
            // Centre of a lit sprite is sampled so the texture contributes no pattern and the
            // vertex colour dominates.
            TextureAtlasSprite white = Minecraft.getInstance()
                    .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(WHITE);
            // The halo a little fainter, the core a little brighter.
            drawLit(vc, pose, halo, look, look.haloAlpha() * 0.8f, white);
            drawLit(vc, pose, core, look, Math.min(1f, look.coreAlpha() * 1.2f), white);
            // The pose must be popped on this early return too, or the stack is left unbalanced.
            ms.popPose();
            return;
        }
        // Default path: position-and-colour quads on the dedicated plasma render type.
        VertexConsumer vc = buffers.getBuffer(PlasmaRenderTypes.PLASMA);
        // Halo emitted before the core so the brighter core is drawn over it.
        draw(vc, pose, halo, look, look.haloAlpha());
        draw(vc, pose, core, look, look.coreAlpha());
        ms.popPose();
    }

    /** Emit a tube's quads, position and colour only, at the given uniform alpha. */
    private void draw(VertexConsumer vc, PoseStack.Pose pose, TorusMesh mesh, PlasmaLook look, float alpha) {
        // Alphas at or below about 1/255 would not show, so the whole tube is skipped.
        if (alpha <= 0.004f) {
            return;
        }
        for (int q = 0; q < mesh.quadCount(); q++) {
            // Fills the shared scratch array with four corners of x, y, z; not reentrant across
            // threads.
            mesh.quad(q, corners);
            for (int c = 0; c < 4; c++) {
                vc.addVertex(pose, corners[c * 3], corners[c * 3 + 1], corners[c * 3 + 2])
                        .setColor(look.red(), look.green(), look.blue(), alpha);
            }
        }
    }

    /**
     * Emit a tube's quads as a lit, textured surface: full-bright, sampling the centre of the given
     * sprite, with an upward normal.
     */
    private void drawLit(VertexConsumer vc, PoseStack.Pose pose, TorusMesh mesh, PlasmaLook look, float alpha,
            TextureAtlasSprite s) {
        if (alpha <= 0.004f) {
            return;
        }
        float u = (s.getU0() + s.getU1()) / 2f;
        float v = (s.getV0() + s.getV1()) / 2f;
        for (int q = 0; q < mesh.quadCount(); q++) {
            mesh.quad(q, corners);
            // Both windings, so each quad shows from either side.
            for (int pass = 0; pass < 2; pass++) {
                for (int k = 0; k < 4; k++) {
                    // Second pass reverses corner order so back-face culling keeps one face either
                    // way.
                    int c = pass == 0 ? k : 3 - k;
                    vc.addVertex(pose, corners[c * 3], corners[c * 3 + 1], corners[c * 3 + 2])
                            .setColor(look.red(), look.green(), look.blue(), alpha)
                            .setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
                            .setLight(LightTexture.FULL_BRIGHT).setNormal(pose, 0f, 1f, 0f);
                }
            }
        }
    }

    @Override
    public boolean shouldRenderOffScreen(FusionReactorBlockEntity controller) {
        // The torus extends far past the controller block, so it must draw even when that block is
        // off screen.
        return true;
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }

    @Override
    public boolean shouldRender(FusionReactorBlockEntity controller, Vec3 cameraPos) {
        int major = controller.getMajorRadius();
        if (major <= 0) {
            return false;
        }
        // Reach grows with the ring radius so large rings stay visible from their far side.
        double dist = VIEW_DISTANCE + major;
        // Measure the distance in the ship-local frame when the level is known.
        Vec3 view = controller.getLevel() == null ? cameraPos
                : ShipSpace.localView(controller.getLevel(), controller.getCenter(), cameraPos);
        return Vec3.atCenterOf(controller.getCenter()).closerThan(view, dist);
    }

    @Override
    public AABB getRenderBoundingBox(FusionReactorBlockEntity controller) {
        int major = controller.getMajorRadius();
        if (major <= 0) {
            // Without a known radius the box is just the controller block.
            return new AABB(controller.getBlockPos());
        }
        BlockPos c = controller.getCenter();
        // Reach covers radius plus halo width rounded up plus one block margin, e.g. radius 6
        // gives 6 + 2 + 1 = 9.
        int reach = major + (int) Math.ceil(HALO_HALF_WIDTH) + 1;   // halo is the wider tube
        // Upper bounds add one because block coordinates mark a block's minimum corner.
        return new AABB(c.getX() - reach, c.getY() - (int) Math.ceil(HALO_HALF_HEIGHT),
                c.getZ() - reach, c.getX() + reach + 1, c.getY() + (int) Math.ceil(HALO_HALF_HEIGHT) + 1,
                c.getZ() + reach + 1);
    }
}
