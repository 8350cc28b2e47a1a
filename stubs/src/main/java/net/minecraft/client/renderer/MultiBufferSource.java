// Stand-in for the host: the buffer source.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
	VertexConsumer getBuffer(RenderType renderType);

	class BufferSource implements MultiBufferSource {
		private final Map<RenderType, BufferBuilder> builders = new HashMap<>();

		public BufferSource() {
		}

		@Override
		public VertexConsumer getBuffer(RenderType renderType) {
			return builders.computeIfAbsent(renderType, type -> new BufferBuilder(type.mode(), type.format()));
		}

		public void endBatch() {
			// Drops the buffers without drawing them; the game's endBatch draws each batch.
			builders.clear();
		}

		public void endBatch(RenderType renderType) {
			builders.remove(renderType);
		}
	}
}
