/*
 * Wraps the scene-transform call in the ponder screen's renderScene. Before the original apply
 * runs, the pose stack is translated along negative z by a depth PonderDepth computes from the
 * scene, its transform and the partial tick.
 */
package org.solbenex.create_nuclearindustry.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.vertex.PoseStack;

import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.ui.PonderUI;

import org.solbenex.create_nuclearindustry.infrastructure.ponder.PonderDepth;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Pushes each ponder scene back along z by the depth {@link PonderDepth} reports,
 * just before the scene transform is applied.
 */
@Mixin(value = PonderUI.class, remap = false)
abstract class PonderUIMixin {

    @WrapOperation(
            method = "renderScene",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/createmod/ponder/foundation/PonderScene$SceneTransform;apply(Lcom/mojang/blaze3d/vertex/PoseStack;F)Lcom/mojang/blaze3d/vertex/PoseStack;"))
    private PoseStack create_nuclearindustry$behindTheControls(PonderScene.SceneTransform transform,
            PoseStack poseStack, float partialTicks, Operation<PoseStack> original,
            @Local PonderScene scene) {
        // The translate comes before apply, so the push-back happens in the outer space and the
        // transform's own rotation and scaling stack on top of it; negating the value moves the
        // scene back by a positive pushBack.
        poseStack.translate(0, 0, -PonderDepth.pushBack(scene, transform, partialTicks));
        // Calling original runs the wrapped apply with the same arguments and hands its pose stack
        // back to renderScene.
        return original.call(transform, poseStack, partialTicks);
    }
}
