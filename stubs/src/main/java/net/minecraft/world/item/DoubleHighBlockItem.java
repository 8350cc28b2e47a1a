// Stand-in for the host: Minecraft's DoubleHighBlockItem.
package net.minecraft.world.item;

public class DoubleHighBlockItem extends BlockItem {
	public DoubleHighBlockItem(net.minecraft.world.level.block.Block block, Item.Properties properties) {
		// Only the BlockItem constructor runs. Minecraft's DoubleHighBlockItem also places the
		// upper half above the block it places.
		super(block, properties);
	}
}
