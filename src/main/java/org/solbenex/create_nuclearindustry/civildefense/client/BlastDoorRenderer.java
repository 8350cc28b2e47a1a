package org.solbenex.create_nuclearindustry.civildefense.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.foundation.blockEntity.renderer.SafeBlockEntityRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.solbenex.create_nuclearindustry.civildefense.blastdoor.BlastDoorBlock;
import org.solbenex.create_nuclearindustry.civildefense.blastdoor.BlastDoorControllerBlockEntity;
import org.solbenex.create_nuclearindustry.civildefense.blastdoor.BlastDoorLayout;
import org.solbenex.create_nuclearindustry.civildefense.blastdoor.LeafState;

/**
 * Draws the blast door's leaves sliding along the door's slide direction while the
 * door is not fully closed. Each leaf is drawn in its closed form, shifted by the
 * controller's animation offset.
 */
public class BlastDoorRenderer extends SafeBlockEntityRenderer<BlastDoorControllerBlockEntity> {

	public BlastDoorRenderer(BlockEntityRendererProvider.Context ctx) {
	}

	@Override
	protected void renderSafe(BlastDoorControllerBlockEntity controller, float partialTicks, PoseStack ms,
		MultiBufferSource buffers, int light, int overlay) {
		Level level = controller.getLevel();
		BlastDoorLayout layout = controller.getLayout();
		if (level == null || layout == null)
			return;
		BlockState farLeaf = level.getBlockState(layout.far());
		// The far leaf stands in for the whole door: closed there means nothing is drawn, leaving
		// the placed blocks to render.
		if (!(farLeaf.getBlock() instanceof BlastDoorBlock) || farLeaf.getValue(BlastDoorBlock.LEAF) == LeafState.CLOSED)
			return; // fully shut

		// The offset is interpolated by partial tick so motion looks smooth between ticks.
		double offset = controller.getRenderedOffset(partialTicks);
		BlockPos origin = controller.getBlockPos();
		Direction slide = layout.slide();
		Direction.Axis shaft = controller.shaftAxis();
		// The leaf is drawn as a full block thinned to 7/8 along the shaft axis.
		float thickness = BlastDoorControllerBlockEntity.PANEL_THICKNESS;

		BlockRenderDispatcher dispatcher = Minecraft.getInstance().getBlockRenderer();
		for (int col = 0; col < layout.width(); col++) {
			for (int row = 0; row < layout.height(); row++) {
				BlockPos cell = layout.cell(col, row);
				BlockState leaf = level.getBlockState(cell);
				// Cells whose leaf has been replaced or broken are skipped rather than drawn.
				if (!(leaf.getBlock() instanceof BlastDoorBlock))
					continue;
				// Translations are relative to the controller, because the pose stack arrives
				// positioned at the controller block.
				ms.pushPose();
				// Shift the leaf from its cell along the slide direction by the animation offset.
				ms.translate(cell.getX() - origin.getX() + slide.getStepX() * offset,
					cell.getY() - origin.getY(),
					cell.getZ() - origin.getZ() + slide.getStepZ() * offset);
				// Shrink along the shaft axis, about the cell centre.
				ms.translate(0.5, 0.5, 0.5);
				ms.scale(shaft == Direction.Axis.X ? thickness : 1f, 1f, shaft == Direction.Axis.Z ? thickness : 1f);
				ms.translate(-0.5, -0.5, -0.5);
				// Rendering the closed variant draws a solid leaf model while the placed block
				// shows its moving or open state; light is taken from the leaf's own cell.
				dispatcher.renderSingleBlock(leaf.setValue(BlastDoorBlock.LEAF, LeafState.CLOSED), ms, buffers,
					LevelRenderer.getLightColor(level, cell), OverlayTexture.NO_OVERLAY, ModelData.EMPTY,
					RenderType.solid());
				ms.popPose();
			}
		}
	}

	@Override
	public boolean shouldRenderOffScreen(BlastDoorControllerBlockEntity controller) {
		// Without this the renderer would be culled when the controller leaves view even though
		// leaves are still visible.
		return true; // the panels sweep far beyond the controller's bounding box while opening
	}
}
