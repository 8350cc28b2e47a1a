// Stand-in for the host: Create Big Cannons' projectile entity base (only present when that mod is loaded).
package rbasamoyai.createbigcannons.munitions.big_cannon;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractBigCannonProjectile extends Projectile {

	protected AbstractBigCannonProjectile(EntityType<? extends AbstractBigCannonProjectile> type, Level level) {
		super(type, level);
	}

	public BlockState getRenderedBlockState() {
		return Blocks.AIR.defaultBlockState();
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
	}

	/**
	 * This and readAdditionalSaveData do not call super, so even Projectile's own save data, such
	 * as the owner, is neither written nor read, unlike the vanilla class.
	 */
	@Override
	public void addAdditionalSaveData(CompoundTag tag) {
	}

	@Override
	public void readAdditionalSaveData(CompoundTag tag) {
	}
}
