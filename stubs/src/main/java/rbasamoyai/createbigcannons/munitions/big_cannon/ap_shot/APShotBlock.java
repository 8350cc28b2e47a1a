// Stand-in for the host: Create Big Cannons' armour-piercing shot block.
package rbasamoyai.createbigcannons.munitions.big_cannon.ap_shot;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.BigCannonProjectileBlockEntity;
import rbasamoyai.createbigcannons.munitions.big_cannon.ProjectileBlock;

/**
 * Abstract here, unlike Create Big Cannons, where this block is concrete.
 */
public abstract class APShotBlock extends ProjectileBlock<AbstractBigCannonProjectile> {

	protected APShotBlock(Properties properties) {
		super(properties);
	}

	@Override
	public abstract EntityType<? extends AbstractBigCannonProjectile> getAssociatedEntityType();

	@Override
	public abstract BlockEntityType<? extends BigCannonProjectileBlockEntity> getBlockEntityType();
}
