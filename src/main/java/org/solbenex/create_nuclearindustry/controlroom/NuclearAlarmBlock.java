/*
 * Keeps the alarm's sounding flag in the block state and turns it into redstone output, while its
 * block entity is created and removed through Create's IBE helper. The block entity writes LIT;
 * getSignal only reads it, so the block's output always matches the stored state. A held linker is
 * offered the click before anything else.
 */
package org.solbenex.create_nuclearindustry.controlroom;

import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.solbenex.create_nuclearindustry.AllNuclearEntities;

/**
 * The alarm lamp. Its block entity decides when it is {@link #LIT}; while lit it powers every side
 * with a full signal. The metric is picked on the top face and the threshold on the sides.
 */
public class NuclearAlarmBlock extends Block implements IBE<NuclearAlarmBlockEntity> {
	/** Sounding: the metric is past its threshold. */
	public static final BooleanProperty LIT = BlockStateProperties.LIT;

	public NuclearAlarmBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// A newly placed alarm starts unlit and gives out 0 until its block entity sets LIT.
		registerDefaultState(stateDefinition.any().setValue(LIT, false));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		// LIT must be registered here, or setting it on the default state in the constructor would
		// throw.
		builder.add(LIT);
	}

	@Override
	protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
											  Player player, InteractionHand hand, BlockHitResult hitResult) {
		// A held linker links the alarm instead of using the block.
		return ControlRoomBlocks.linkerFirst(stack);
	}

	@Override
	protected boolean isSignalSource(BlockState state) {
		// This stays true even while unlit, so neighbours always ask getSignal and an unlit alarm
		// simply answers 0.
		return true;
	}

	/** A full signal on every side while the alarm sounds. */
	@Override
	protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
		// The direction is ignored, so all six sides get the same 15. getDirectSignal keeps the
		// default, so only weak power comes out.
		return state.getValue(LIT) ? 15 : 0;
	}

	@Override
	protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
		// The piston flag is not passed on; Create's helper clears the block entity when the block
		// is replaced by a different one.
		IBE.onRemove(state, level, pos, newState);
	}

	@Override
	public Class<NuclearAlarmBlockEntity> getBlockEntityClass() {
		return NuclearAlarmBlockEntity.class;
	}

	@Override
	public BlockEntityType<? extends NuclearAlarmBlockEntity> getBlockEntityType() {
		// The registry supplier is resolved when this is called, so it only works after
		// registration has run.
		return AllNuclearEntities.NUCLEAR_ALARM.get();
	}
}
