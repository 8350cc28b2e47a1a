// Stand-in for the host: Create Big Cannons' projectile block base.
package rbasamoyai.createbigcannons.munitions.big_cannon;

import java.util.List;

import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public abstract class ProjectileBlock<T extends AbstractBigCannonProjectile> extends DirectionalBlock
		implements IBE<BigCannonProjectileBlockEntity> {

	protected ProjectileBlock(Properties properties) {
		super(properties);
	}

	public abstract EntityType<? extends T> getAssociatedEntityType();

	@Override
	public Class<BigCannonProjectileBlockEntity> getBlockEntityClass() {
		return BigCannonProjectileBlockEntity.class;
	}

	/**
	 * Each getProjectile overload ignores its inputs and returns a bare entity of the associated
	 * type, so no data from the given blocks, stack or state reaches the projectile, unlike Create
	 * Big Cannons.
	 */
	public AbstractBigCannonProjectile getProjectile(Level level, List<StructureTemplate.StructureBlockInfo> blocks) {
		return getAssociatedEntityType().create(level);
	}

	public AbstractBigCannonProjectile getProjectile(Level level, ItemStack stack) {
		return getAssociatedEntityType().create(level);
	}

	public AbstractBigCannonProjectile getProjectile(Level level, BlockPos pos, BlockState state) {
		return getAssociatedEntityType().create(level);
	}

	public StructureTemplate.StructureBlockInfo getHandloadingInfo(ItemStack stack, BlockPos localPos, Direction cannonOrientation,
			HolderLookup.Provider registries) {
		BlockState state = defaultBlockState().setValue(FACING, cannonOrientation);
		return new StructureTemplate.StructureBlockInfo(localPos, state, null);
	}

	public ItemStack getExtractedItem(StructureTemplate.StructureBlockInfo info, HolderLookup.Provider registries) {
		return new ItemStack(this);
	}
}
