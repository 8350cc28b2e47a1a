package org.solbenex.create_nuclearindustry.controlroom.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.AABB;

import org.solbenex.create_nuclearindustry.controlroom.ControlMonitorBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.MonitorConfig;
import org.solbenex.create_nuclearindustry.controlroom.MonitorReading;
import org.solbenex.create_nuclearindustry.controlroom.MonitorRow;
import org.solbenex.create_nuclearindustry.controlroom.MonitorTheme;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;

/**
 * Draws the {@link ControlMonitorBlockEntity}.
 *
 * <p>Only the origin block of a monitor wall draws, for the whole wall. The
 * content sits inside a 1/16 block margin and is drawn in screen pixels of
 * {@link #PIXEL} blocks each.
 *
 * <p>Beyond {@link #DETAIL_DISTANCE} blocks the detail is reduced.
 */
public class ControlMonitorRenderer implements BlockEntityRenderer<ControlMonitorBlockEntity> {

    /** Margin, in blocks, around the content. */
    private static final float INSET = 1F / 16F;

    /** Size of one screen pixel, in blocks. */
    private static final float PIXEL = 0.0125F;

    private static final double DETAIL_DISTANCE = 24.0;

    private final Font font;

    public ControlMonitorRenderer(BlockEntityRendererProvider.Context context) {
        this.font = context.getFont();
    }

    @Override
    public void render(ControlMonitorBlockEntity be, float partialTicks, PoseStack poseStack,
                       MultiBufferSource buffers, int light, int overlay) {
        // Non-origin blocks of a wall draw nothing; the origin covers the whole wall, and
        // getRenderBoundingBox spans the wall so it is not culled when the origin is off-screen.
        if (!be.isOrigin()) return;

        int w = be.screenWidth();
        int h = be.screenHeight();
        MonitorConfig config = be.getConfig();
        MonitorPalette palette = MonitorPalette.of(config.theme());
        TargetKind kind = be.getReading().kind();
        // A styled theme on a linked monitor draws its own background.
        boolean styled = config.theme() != MonitorTheme.STANDARD
                && kind != TargetKind.NONE && kind != TargetKind.NO_SIGNAL;

        poseStack.pushPose();
        ScreenDraw.onFrontFace(poseStack, be.facing());

        // Otherwise the palette's backdrop fills the wall inside the margin.
        if (!styled) {
            ScreenDraw.rect(poseStack, buffers,
                    INSET, INSET, w - INSET, h - INSET, 0f, palette.backdrop());
        }

        // From here on, units are screen pixels and the coordinate origin is
        // the top-left corner of the content.
        poseStack.translate(INSET, h - INSET, 0.001);
        // The negative y scale turns y downward, so text and layout use top-left screen
        // coordinates.
        poseStack.scale(PIXEL, -PIXEL, PIXEL);
        // A 1-block-wide wall gives (1 - 0.125) / 0.0125 = 70 screen pixels.
        float pixW = (w - 2f * INSET) / PIXEL;
        float pixH = (h - 2f * INSET) / PIXEL;

        draw(be, config, palette, poseStack, buffers, pixW, pixH);
        poseStack.popPose();
    }

    private void draw(ControlMonitorBlockEntity be, MonitorConfig config, MonitorPalette palette,
                      PoseStack poseStack, MultiBufferSource buffers, float pixW, float pixH) {
        MonitorReading reading = be.getReading();

        // NONE and NO_SIGNAL return before pageCount is read, so those states need no pages.
        if (reading.kind() == TargetKind.NONE) {
            ScreenDraw.textCentered(poseStack, buffers, font, MonitorDraw.label("unlinked"),
                    pixW / 2f, pixH / 2f - 10f, palette.dim());
            ScreenDraw.textCentered(poseStack, buffers, font, MonitorDraw.label("unlinked.hint"),
                    pixW / 2f, pixH / 2f + 2f, palette.dim());
            return;
        }
        if (reading.kind() == TargetKind.NO_SIGNAL) {
            ScreenDraw.textCentered(poseStack, buffers, font, MonitorDraw.label("no_signal"),
                    pixW / 2f, pixH / 2f - 10f, palette.bad());
            // The status tells the cause of the lost signal.
            ScreenDraw.textCentered(poseStack, buffers, font,
                    Component.translatable("create_nuclearindustry.monitor.no_signal."
                            + reading.status()),
                    pixW / 2f, pixH / 2f + 2f, palette.dim());
            return;
        }

        boolean single = be.screenWidth() == 1 && be.screenHeight() == 1;
        // Readings are split over pages; blink toggles every 500 ms.
        int pageCount = be.pageCount();
        // Blink follows wall-clock time, so every monitor on screen blinks in step regardless of
        // frame rate.
        long cycle = net.minecraft.Util.getMillis() / 500L;
        boolean blink = cycle % 2 == 0;

        MonitorFrame frame = new MonitorFrame(be, reading, config,
                MonitorRow.visible(reading, config), palette, font, poseStack, buffers,
                pixW, pixH, single, Math.floorMod(be.getPage(), pageCount), pageCount,
                detail(be), blink);
        MonitorStyle.of(config.theme()).draw(frame);
    }

    // =====================================================================
    //  Detail by distance
    // =====================================================================

    private static boolean detail(ControlMonitorBlockEntity be) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // A monitor not in the client's current level gets full detail rather than a distance
        // check against an unrelated camera.
        if (be.getLevel() != mc.level) return true;
        net.minecraft.world.phys.Vec3 cam = mc.gameRenderer.getMainCamera().getPosition();
        var pos = be.getBlockPos();
        Direction right = be.right();
        // Distance is taken to the wall's centre, not its origin block, so wide walls switch
        // detail evenly; a 3-wide wall centres one block along right.
        net.minecraft.world.phys.Vec3 center = net.minecraft.world.phys.Vec3.atCenterOf(pos)
                .add(right.getStepX() * (be.screenWidth() - 1) / 2.0, (be.screenHeight() - 1) / 2.0,
                        right.getStepZ() * (be.screenWidth() - 1) / 2.0);
        // Squared distances are compared, so the threshold is squared too: 24 blocks gives 576.
        return org.solbenex.create_nuclearindustry.integration.sable.ShipSpace
                .localView(be.getLevel(), pos, cam).distanceToSqr(center)
                < DETAIL_DISTANCE * DETAIL_DISTANCE;
    }

    @Override
    public AABB getRenderBoundingBox(ControlMonitorBlockEntity be) {
        var pos = be.getBlockPos();
        Direction right = be.right();
        var end = pos.relative(right, be.screenWidth() - 1).above(be.screenHeight() - 1);
        // The box runs from the origin block to the far top corner so the whole wall stays
        // rendered when only part is in view.
        return new AABB(pos).minmax(new AABB(end));
    }

    @Override
    public int getViewDistance() {
        // A monitor renders from up to 96 blocks away; beyond 24 it draws with reduced detail.
        return 96;
    }
}
