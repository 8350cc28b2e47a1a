// Stand-in for the host: block entity renderer factories.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
	BlockEntityRenderer<T> create(Context context);

	class Context {
		private final ItemRenderer itemRenderer;
		private final Font font;

		public Context(BlockRenderDispatcher blockRenderDispatcher, ItemRenderer itemRenderer,
				EntityRenderDispatcher entityRenderer, Font font) {
			// The block render and entity render dispatchers are dropped; the game's context also
			// hands them out.
			this.itemRenderer = itemRenderer;
			this.font = font;
		}

		public ItemRenderer getItemRenderer() {
			return itemRenderer;
		}

		public Font getFont() {
			return font;
		}
	}
}
