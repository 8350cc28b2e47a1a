/*
 * The antimatter engine controller: a rocket engine whose block entity holds a vial. A click with
 * an item and a click with an empty hand both go through VialPort, which decides the interaction
 * result. Each call is given a callback that inserts into or takes from this engine's block
 * entity. The codec and block entity lookups tie the block to its registered engine type.
 */
package org.solbenex.create_nuclearindustry.propulsion.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.solbenex.create_nuclearindustry.antimatter.vial.VialPort;
import org.solbenex.create_nuclearindustry.propulsion.PropulsionRegistry;
import org.solbenex.create_nuclearindustry.propulsion.blockentity.AntimatterEngineBlockEntity;

/**
 * The antimatter engine: the {@linkplain RocketEngineBlock rocket engine} backed by an
 * {@link AntimatterEngineBlockEntity}. A vial goes into its port by hand; an empty hand takes it
 * back or reads the chamber.
 */
public class AntimatterEngineBlock extends RocketEngineBlock<AntimatterEngineBlockEntity> {
	/**
	 * Only the properties are encoded; the engine has no other constructor state to restore.
	 */
	public static final MapCodec<AntimatterEngineBlock> CODEC = simpleCodec(AntimatterEngineBlock::new);

	/**
	 * The constructor only passes the properties through, which is all the codec can rebuild.
	 */
	public AntimatterEngineBlock(final BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	protected MapCodec<? extends DirectionalBlock> codec() {
		// DirectionalBlock requires a codec, and this one rebuilds the block from its properties
		// alone.
		return CODEC;
	}

	@Override
	protected ItemInteractionResult useItemOn(final ItemStack stack, final BlockState state, final Level level,
			final BlockPos pos, final Player player, final InteractionHand hand, final BlockHitResult hit) {
		// VialPort.useItemOn works out the result from the held stack and the level. The callback
		// inserts the vial from the player's hand into the engine, and it does nothing if there is
		// no block entity at pos.
		return VialPort.useItemOn(stack, level,
				() -> withBlockEntityDo(level, pos, engine -> engine.insertVial(player, hand)));
	}

	@Override
	protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos,
			final Player player, final BlockHitResult hit) {
		// The empty-hand path has the same shape: VialPort decides the result, and the callback
		// has the engine hand its vial back to the player.
		return VialPort.useWithoutItem(level, player,
				() -> withBlockEntityDo(level, pos, engine -> engine.takeVial(player)));
	}

	@Override
	public Class<AntimatterEngineBlockEntity> getBlockEntityClass() {
		// This class must match the type returned by getBlockEntityType, or IBE's typed lookups
		// find nothing.
		return AntimatterEngineBlockEntity.class;
	}

	@Override
	public BlockEntityType<? extends AntimatterEngineBlockEntity> getBlockEntityType() {
		// The type is looked up from the registry at call time, so this must not be called before
		// block entity types are registered.
		return PropulsionRegistry.ANTIMATTER_ENGINE_ENTITY.get();
	}
}
