/*
 * Draws a flying MissileEntity by turning the pose to the entity's yaw and interpolated pitch,
 * then picking one of three looks. Interceptors use the cached INTERCEPTOR_ROUND partial. Missiles
 * with visual sections become a column of one block per section. Any other missile is drawn as the
 * missile item, scaled up. Each branch pops its own pose before calling super.render, so the base
 * entity rendering sees the untransformed stack.
 */
package org.solbenex.create_nuclearindustry.missile.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.createmod.catnip.render.CachedBuffers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.missile.MissileRegistry;
import org.solbenex.create_nuclearindustry.missile.defense.client.DefensePartials;
import org.solbenex.create_nuclearindustry.missile.entity.MissileEntity;

/**
 * Renderiza el misil en vuelo, orientado según su rotación: como pila de
 * bloques de sus secciones visuales, o como item si no tiene secciones.
 * Los interceptores se dibujan con el modelo de ronda.
 */
public class MissileRenderer extends EntityRenderer<MissileEntity> {

    /**
     * Draws each visual section as its block's default state, using the same buffers as world
     * blocks.
     */
    private final BlockRenderDispatcher blockRenderer;
    /** Fallback a item cuando el misil no tiene secciones visuales. */
    private final ItemRenderer itemRenderer;
    /**
     * Built once per renderer and reused every frame by the item fallback.
     */
    private final ItemStack missileStack;

    public MissileRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.getItemRenderer();
        this.blockRenderer = context.getBlockRenderDispatcher();
        this.missileStack = new ItemStack(MissileRegistry.MISSILE_ITEM.get());
    }

    @Override
    public void render(MissileEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(-entityYaw));
        // Pitch is interpolated between last tick's xRotO and the current value for smooth motion,
        // and 90° is added so the model's +Y axis, along which sections stack, points along the
        // flight path. Example: partialTicks 0.5, xRotO 10, xRot 20 gives 15, so the rotation is
        // 105°.
        poseStack.mulPose(Axis.XP.rotationDegrees(Mth.lerp(partialTicks, entity.xRotO, entity.getXRot()) + 90f));

        // This branch pops its pose before returning, keeping push and pop balanced on the shared
        // PoseStack.
        if (entity.isInterceptor()) {
            // interceptor: modelo de ronda
            CachedBuffers.partial(DefensePartials.INTERCEPTOR_ROUND,
                            Blocks.WHITE_CONCRETE.defaultBlockState())
                    .translate(-0.5f, 0f, -0.5f)
                    .light(packedLight)
                    .renderInto(poseStack, buffer.getBuffer(RenderType.solid()));
            poseStack.popPose();
            super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
            return;
        }
        List<String> sections = entity.visualSections();
        if (!sections.isEmpty()) {
            // Clamped to the list size, so an index past the end draws nothing. Example: with 3
            // sections and firstVisualSection 5, first is 3 and the loop does not run.
            int first = Math.min(entity.firstVisualSection(), sections.size());
            // secciones apiladas de base (y=0) a punta; las anteriores a la primera visible no se dibujan
            poseStack.translate(-0.5, 0f, -0.5);
            for (int i = first; i < sections.size(); i++) {
                // An id that fails to parse draws nothing, but the translate below still runs, so
                // the sections above it keep their heights.
                ResourceLocation id = ResourceLocation.tryParse(sections.get(i));
                if (id != null) {
                    // BuiltInRegistries.BLOCK is a defaulted registry, so an id with no block
                    // behind it resolves to the default block instead of null.
                    BlockState state = BuiltInRegistries.BLOCK.get(id).defaultBlockState();
                    blockRenderer.renderSingleBlock(state, poseStack, buffer, packedLight, OverlayTexture.NO_OVERLAY);
                }
                // Sections before first are skipped without moving up, so the first visible
                // section sits at y=0.
                poseStack.translate(0, 1, 0);
            }
        } else {
            // Fallback for missiles with no visual sections: the missile item, enlarged by 35% on
            // every axis.
            poseStack.scale(1.35f, 1.35f, 1.35f);
            itemRenderer.renderStatic(missileStack, ItemDisplayContext.NONE, packedLight,
                    OverlayTexture.NO_OVERLAY, poseStack, buffer, entity.level(), entity.getId());
        }
        poseStack.popPose();
        super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(MissileEntity entity) {
        // Every branch draws block or item geometry, which samples the block atlas.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
