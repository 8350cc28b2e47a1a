// Stand-in for the host: Create's interface of blocks with a block entity of one type.
package com.simibubi.create.foundation.block;

import java.util.Optional;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public interface IBE<T extends BlockEntity> extends EntityBlock {

	Class<T> getBlockEntityClass();

	BlockEntityType<? extends T> getBlockEntityType();

	default void withBlockEntityDo(BlockGetter world, BlockPos pos, Consumer<T> action) {
		getBlockEntityOptional(world, pos).ifPresent(action);
	}

	default Optional<T> getBlockEntityOptional(BlockGetter world, BlockPos pos) {
		return Optional.ofNullable(getBlockEntity(world, pos));
	}

	@Override
	default BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return getBlockEntityType().create(pos, state);
	}

	@Override
	@SuppressWarnings("unchecked")
	default <S extends BlockEntity> BlockEntityTicker<S> getTicker(Level level, BlockState state, BlockEntityType<S> type) {
		if (SmartBlockEntity.class.isAssignableFrom(getBlockEntityClass()))
			return (l, p, s, be) -> {
				if (be instanceof SmartBlockEntity smart)
					smart.tick();
			};
		return null;
	}

	@Nullable
	@SuppressWarnings("unchecked")
	default T getBlockEntity(BlockGetter worldIn, BlockPos pos) {
		BlockEntity blockEntity = worldIn.getBlockEntity(pos);
		Class<T> expectedClass = getBlockEntityClass();
		if (blockEntity == null || !expectedClass.isInstance(blockEntity))
			return null;
		return (T) blockEntity;
	}

	/** Removes the block entity when the block is replaced by another block. */
	static void onRemove(BlockState blockState, Level level, BlockPos pos, BlockState newBlockState) {
		if (!blockState.hasBlockEntity())
			return;
		if (blockState.is(newBlockState.getBlock()) && newBlockState.hasBlockEntity())
			return;
		if (level.getBlockEntity(pos) instanceof SmartBlockEntity sbe)
			sbe.destroy();
		level.removeBlockEntity(pos);
	}
}
