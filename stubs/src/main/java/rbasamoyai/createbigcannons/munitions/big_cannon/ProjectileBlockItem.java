// Stand-in for the host: Create Big Cannons' item of a projectile block.
package rbasamoyai.createbigcannons.munitions.big_cannon;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

public class ProjectileBlockItem extends BlockItem {

	public ProjectileBlockItem(Block block, Properties properties) {
		super(block, properties);
	}
}
