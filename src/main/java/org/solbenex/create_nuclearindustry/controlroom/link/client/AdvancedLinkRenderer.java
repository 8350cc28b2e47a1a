package org.solbenex.create_nuclearindustry.controlroom.link.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;

import org.solbenex.create_nuclearindustry.controlroom.link.AdvancedRedstoneLinkBlock;
import org.solbenex.create_nuclearindustry.controlroom.link.AdvancedRedstoneLinkBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.link.LinkCode;

/**
 * The on-device read-out: the 4-character code painted on the antenna
 * face, drawn full-bright. Lit while the transceiver is carrying a
 * signal, dim otherwise.
 *
 * <p>A code is only shown once all four characters are set; until then
 * the face shows dashes.</p>
 */
public class AdvancedLinkRenderer implements BlockEntityRenderer<AdvancedRedstoneLinkBlockEntity> {

    /**
     * One model pixel in block units: 16 pixels make a block.
     */
    private static final float PX = 1 / 16f;

    // Glyph centre on the face, and the width the text may span, in pixels
    private static final float CENTRE_X = 7f;
    private static final float CENTRE_Z = 8f;
    private static final float WINDOW = 7.5f;
    // Just above the face plate, so the text does not z-fight the model
    private static final float FACE_Y = 3.02f;

    private static final int LIT = 0xFFFFB347;
    private static final int OFF = 0xFF6E4A2A;

    private final Font font;

    public AdvancedLinkRenderer(BlockEntityRendererProvider.Context context) {
        this.font = context.getFont();
    }

    @Override
    public void render(AdvancedRedstoneLinkBlockEntity link, float partialTick, PoseStack ms,
                       MultiBufferSource buffers, int light, int overlay) {
        Direction facing = link.getBlockState().getValue(AdvancedRedstoneLinkBlock.FACING);
        // Incomplete codes show dashes, matching the network, which ignores them.
        String text = LinkCode.complete(link.getCode()) ? link.getCode() : "----";

        ms.pushPose();
        ms.translate(0.5, 0.5, 0.5);
        // Rotate about the block centre so every facing maps onto the same face layout.
        ms.mulPose(Axis.YP.rotationDegrees(-yRotation(facing)));
        ms.mulPose(Axis.XP.rotationDegrees(-xRotation(facing)));
        ms.translate(-0.5, -0.5, -0.5);

        // Move onto the face and lay the text flat on it.
        ms.translate(CENTRE_X * PX, FACE_Y * PX, CENTRE_Z * PX);
        ms.mulPose(Axis.YP.rotationDegrees(180));
        ms.mulPose(Axis.XP.rotationDegrees(-90));

        // Scaling by the width of four wide glyphs keeps every code, "WWWW" included, within the
        // 7.5-pixel window; the max guards against division by zero.
        float scale = WINDOW * PX / Math.max(1, font.width("WWWW"));
        // Y is negated because font coordinates grow downwards.
        ms.scale(scale, -scale, scale);
        Component glyphs = Component.literal(text);
        int color = link.signal() > 0 ? LIT : OFF;
        // Full-bright light keeps the read-out visible in the dark; -4 centres the text vertically
        // on about half a line height.
        font.drawInBatch(glyphs, -font.width(glyphs) / 2f, -4, color, false,
                ms.last().pose(), buffers, Font.DisplayMode.POLYGON_OFFSET, 0, LightTexture.FULL_BRIGHT);
        ms.popPose();
    }

    static int xRotation(Direction facing) {
        return switch (facing) {
            case UP -> 0;
            case DOWN -> 180;
            default -> 90;
        };
    }

    static int yRotation(Direction facing) {
        return switch (facing) {
            case SOUTH -> 180;
            case EAST -> 90;
            case WEST -> 270;
            default -> 0;
        };
    }
}
