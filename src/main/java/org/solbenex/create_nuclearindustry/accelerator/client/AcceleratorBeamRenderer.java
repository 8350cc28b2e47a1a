/*
 * Draws a controller's beam each frame as glowing geometry: the injector and extraction paths
 * become box prisms between consecutive path blocks, and the ring becomes two torus meshes.
 * Rendering reads the controller's beam readings and stops unless the machine is formed, not
 * suspended and in a phase that has a beam. It then turns energy, current and loss into a colour
 * and alpha through BeamLook. Every shape is drawn twice into the plasma buffer, a wide faint halo
 * first and a thin core over it, with positions made relative to the controller block. Culling
 * bounds cover all path blocks and the ring's square, so visibility follows the whole machine and
 * not just the controller.
 */
package org.solbenex.create_nuclearindustry.accelerator.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.solbenex.create_nuclearindustry.accelerator.api.BeamReadings;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.AcceleratorControllerBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.heating.client.PlasmaRenderTypes;
import org.solbenex.create_nuclearindustry.fusion.heating.client.TorusMesh;

/**
 * Draws the beam while the machine has one, in world space.
 */
public class AcceleratorBeamRenderer implements BlockEntityRenderer<AcceleratorControllerBlockEntity> {

    /**
     * Half-width in blocks of the bright centre; box pads each side by this, so a core prism is
     * 0.1 blocks thick.
     */
    static final float CORE = 0.05f;
    /**
     * Half-width of the faint sheath drawn around the core, padded the same way.
     */
    static final float HALO = 0.14f;

    /**
     * Cached ring meshes, built lazily and rebuilt together only when the core no longer matches
     * the radius or segment count, so halo and core always describe the same ring.
     */
    private TorusMesh ringCore, ringHalo;
    /**
     * Scratch buffer of four xyz corners that TorusMesh.quad fills, reused for every quad instead
     * of being allocated per call.
     */
    private final float[] corners = new float[12];

    public AcceleratorBeamRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(AcceleratorControllerBlockEntity controller, float partialTicks, PoseStack ms,
            MultiBufferSource buffers, int light, int overlay) {
        if (controller.getLevel() == null)
            return;
        BeamReadings r = controller.readings();
        if (!r.formed() || r.suspended() || !r.phase().hasBeam())
            return;

        // Adding partial ticks to game time gives a clock that moves smoothly between ticks, which
        // the loss flicker in BeamLook samples.
        double time = controller.getLevel().getGameTime() + (double) partialTicks;
        // Current is at least half the source current, so the beam shows while the main current is
        // still low: current 0 and source 2 give 1, and alpha about 0.25 + 0.2 * log10(2), roughly
        // 0.31.
        BeamLook look = BeamLook.of(r.energy(), Math.max(r.current(), r.sourceCurrent() * 0.5),
                r.lossFraction(), time);
        // Nearly invisible looks skip all geometry; zero current always lands here because
        // BeamLook sets alpha to 0.
        if (look.alpha() <= 0.004f)
            return;

        BlockPos origin = controller.getBlockPos();
        VertexConsumer buffer = buffers.getBuffer(PlasmaRenderTypes.PLASMA);
        PoseStack.Pose pose = ms.last();

        // Both paths hold block positions; drawLine shifts them by the origin because the pose is
        // already at the controller block.
        drawLine(buffer, pose, controller.injectorPath(), origin, look);
        drawLine(buffer, pose, controller.extractionPath(), origin, look);

        int radius = controller.ringRadius();
        if (radius > 0) {
            int segments = TorusMesh.majorSegmentsFor(radius);
            // The segment count comes from the radius, so a changed radius fails matches and both
            // meshes are rebuilt.
            if (ringCore == null || !ringCore.matches(radius, CORE, CORE, segments, 6)) {
                ringCore = TorusMesh.build(radius, CORE, CORE, segments, 6);
                ringHalo = TorusMesh.build(radius, HALO, HALO, segments, 6);
            }
            BlockPos center = controller.ringCenter();
            ms.pushPose();
            // Moves the pose to the centre of the ring's centre block, relative to the controller,
            // since the meshes are drawn around the pose origin.
            ms.translate(center.getX() - origin.getX() + 0.5,
                    center.getY() - origin.getY() + 0.5,
                    center.getZ() - origin.getZ() + 0.5);
            PoseStack.Pose ringPose = ms.last();
            // Halo first at 30% alpha, then the core at full alpha, so the core is laid over its
            // sheath.
            drawMesh(buffer, ringPose, ringHalo, look, look.alpha() * 0.3f);
            drawMesh(buffer, ringPose, ringCore, look, look.alpha());
            ms.popPose();
        }
    }

    private void drawLine(VertexConsumer buffer, PoseStack.Pose pose, List<BlockPos> points,
            BlockPos origin, BeamLook look) {
        // Walks consecutive pairs; a path with fewer than two points draws nothing.
        for (int i = 0; i + 1 < points.size(); i++) {
            Vec3 a = Vec3.atCenterOf(points.get(i)).subtract(origin.getX(), origin.getY(), origin.getZ());
            Vec3 b = Vec3.atCenterOf(points.get(i + 1)).subtract(origin.getX(), origin.getY(), origin.getZ());
            // Pale halo under the bright core, same idea as the tori.
            box(buffer, pose, a, b, HALO, look, look.alpha() * 0.3f);
            box(buffer, pose, a, b, CORE, look, look.alpha());
        }
    }

    /** A square prism from a to b, made of six quads. */
    private static void box(VertexConsumer buffer, PoseStack.Pose pose, Vec3 a, Vec3 b,
            float w, BeamLook look, float alpha) {
        // The prism is axis-aligned and padded by w on every side: a=(0,0,0), b=(3,0,0), w=0.05
        // gives x from -0.05 to 3.05 and y and z from -0.05 to 0.05; a diagonal pair yields a box
        // spanning both ends.
        float x0 = (float) Math.min(a.x, b.x) - w, x1 = (float) Math.max(a.x, b.x) + w;
        float y0 = (float) Math.min(a.y, b.y) - w, y1 = (float) Math.max(a.y, b.y) + w;
        float z0 = (float) Math.min(a.z, b.z) - w, z1 = (float) Math.max(a.z, b.z) + w;
        quad(buffer, pose, look, alpha, x0, y0, z0, x1, y0, z0, x1, y1, z0, x0, y1, z0);
        quad(buffer, pose, look, alpha, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
        quad(buffer, pose, look, alpha, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0);
        quad(buffer, pose, look, alpha, x1, y0, z0, x1, y0, z1, x1, y1, z1, x1, y1, z0);
        quad(buffer, pose, look, alpha, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1);
        quad(buffer, pose, look, alpha, x0, y1, z0, x1, y1, z0, x1, y1, z1, x0, y1, z1);
    }

    private static void quad(VertexConsumer buffer, PoseStack.Pose pose, BeamLook look, float alpha,
            float... v) {
        // Each quad takes twelve floats, four xyz corners, all given the same colour and alpha.
        for (int c = 0; c < 4; c++)
            buffer.addVertex(pose, v[c * 3], v[c * 3 + 1], v[c * 3 + 2])
                    .setColor(look.red(), look.green(), look.blue(), alpha);
    }

    private void drawMesh(VertexConsumer buffer, PoseStack.Pose pose, TorusMesh mesh,
            BeamLook look, float alpha) {
        for (int q = 0; q < mesh.quadCount(); q++) {
            // Overwrites corners for quad q before its four vertices are emitted.
            mesh.quad(q, corners);
            for (int c = 0; c < 4; c++)
                buffer.addVertex(pose, corners[c * 3], corners[c * 3 + 1], corners[c * 3 + 2])
                        .setColor(look.red(), look.green(), look.blue(), alpha);
        }
    }

    @Override
    public boolean shouldRenderOffScreen(AcceleratorControllerBlockEntity controller) {
        // The beam is the machine. If it renders only while the controller is in
        // frustum it vanishes whenever the controller leaves it.
        return true;
    }

    @Override
    public int getViewDistance() {
        // Matches the 128-block margin used by shouldRender.
        return 128;
    }

    @Override
    public boolean shouldRender(AcceleratorControllerBlockEntity controller, Vec3 camera) {
        // The camera must lie inside the whole machine's bounds grown by 128 blocks on every side,
        // not merely near the controller.
        return bounds(controller).inflate(128.0).contains(camera);
    }

    @Override
    public net.minecraft.world.phys.AABB getRenderBoundingBox(AcceleratorControllerBlockEntity controller) {
        return bounds(controller);
    }

    private static AABB bounds(AcceleratorControllerBlockEntity controller) {
        // Starts from the controller block and grows to every path block; the ring adds a
        // one-block-tall square, so centre x 10 and radius 5 spans x 5 to 16.
        AABB box = new AABB(controller.getBlockPos());
        for (BlockPos p : controller.injectorPath())
            box = box.minmax(new AABB(p));
        for (BlockPos p : controller.extractionPath())
            box = box.minmax(new AABB(p));
        int radius = controller.ringRadius();
        if (radius > 0) {
            BlockPos c = controller.ringCenter();
            box = box.minmax(new AABB(c.getX() - radius, c.getY(), c.getZ() - radius,
                    c.getX() + radius + 1, c.getY() + 1, c.getZ() + radius + 1));
        }
        return box;
    }
}
