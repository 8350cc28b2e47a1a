// Stand-in for the host: Create Big Cannons' armour-piercing shot projectile.
package rbasamoyai.createbigcannons.munitions.big_cannon.ap_shot;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;

public class APShotProjectile extends AbstractBigCannonProjectile {

	public APShotProjectile(EntityType<? extends APShotProjectile> type, Level level) {
		super(type, level);
	}
}
