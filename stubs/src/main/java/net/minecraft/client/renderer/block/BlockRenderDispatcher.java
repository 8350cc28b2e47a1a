// Stand-in for the host: the block render dispatcher; nothing is drawn.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class BlockRenderDispatcher {

	/**
	 * Draws nothing; the game renders the block's model into the buffer.
	 */
	public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource bufferSource,
			int packedLight, int packedOverlay) {
	}

	public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource bufferSource,
			int packedLight, int packedOverlay, ModelData modelData, RenderType renderType) {
	}
}
