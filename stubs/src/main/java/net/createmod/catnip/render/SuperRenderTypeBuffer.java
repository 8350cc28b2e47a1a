// Stand-in for the host: catnip's buffer source used by Ponder; drawing does nothing here.
package net.createmod.catnip.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

public interface SuperRenderTypeBuffer extends MultiBufferSource {

	VertexConsumer getEarlyBuffer(RenderType type);

	VertexConsumer getLateBuffer(RenderType type);

	void draw();
}
