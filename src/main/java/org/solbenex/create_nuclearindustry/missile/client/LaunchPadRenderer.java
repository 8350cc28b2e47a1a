/*
 * Draws the item in a pad's missile slot on the client, scaled up and lifted onto the pad's top
 * face. It also widens the culling box so the tall model is not clipped when the block itself is
 * off screen.
 */
package org.solbenex.create_nuclearindustry.missile.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.solbenex.create_nuclearindustry.missile.blockentity.LaunchPadBlockEntity;

/** Draws the missile a retired pad still holds, standing on the pad. */
public class LaunchPadRenderer implements BlockEntityRenderer<LaunchPadBlockEntity> {

    private final ItemRenderer itemRenderer;

    public LaunchPadRenderer(BlockEntityRendererProvider.Context context) {
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(LaunchPadBlockEntity pad, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // Pads without a missile, including ones whose slot holds something else, draw nothing.
        if (!pad.hasMissile()) return;
        ItemStack missile = pad.getInventory().getStackInSlot(LaunchPadBlockEntity.MISSILE_SLOT);
        poseStack.pushPose();
        // Stands on the pad's top face, drawn at the same 1.35 scale as a flying missile's item.
        poseStack.translate(0.5, 1.0 + 0.675, 0.5);
        poseStack.scale(1.35f, 1.35f, 1.35f);
        itemRenderer.renderStatic(missile, ItemDisplayContext.NONE, packedLight, packedOverlay,
                poseStack, buffer, pad.getLevel(), (int) pad.getBlockPos().asLong());
        poseStack.popPose();
    }

    /** The missile stands above the pad, 1.35 blocks tall and as wide, so the pad's own block alone would cull it. */
    @Override
    public AABB getRenderBoundingBox(LaunchPadBlockEntity pad) {
        // Inflating x and z by 0.175 gives 1.35 blocks across. Expanding by 1.35 upward makes the
        // box reach y + 2.35, which is 1.675 + 0.675, the top of the scaled missile.
        return new AABB(pad.getBlockPos()).inflate(0.175, 0, 0.175).expandTowards(0, 1.35, 0);
    }
}
