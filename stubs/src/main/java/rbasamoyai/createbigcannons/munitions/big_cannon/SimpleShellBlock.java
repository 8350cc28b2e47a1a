// Stand-in for the host: Create Big Cannons' block of a simple fuzed shell.
package rbasamoyai.createbigcannons.munitions.big_cannon;

import net.minecraft.world.level.block.entity.BlockEntityType;

public abstract class SimpleShellBlock<T extends FuzedBigCannonProjectile> extends ProjectileBlock<T> {

	protected SimpleShellBlock(Properties properties) {
		super(properties);
	}

	public boolean isBaseFuze() {
		return false;
	}

	@Override
	public abstract BlockEntityType<? extends FuzedBlockEntity> getBlockEntityType();
}
