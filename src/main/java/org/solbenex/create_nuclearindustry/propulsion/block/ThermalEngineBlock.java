/*
 * Binds the generic RocketEngineBlock to ThermalEngineBlockEntity. It supplies a properties-only
 * codec, the entity class, and the entity type held in PropulsionRegistry.
 */
package org.solbenex.create_nuclearindustry.propulsion.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.solbenex.create_nuclearindustry.propulsion.PropulsionRegistry;
import org.solbenex.create_nuclearindustry.propulsion.blockentity.ThermalEngineBlockEntity;

/**
 * The nuclear thermal engine: the {@linkplain RocketEngineBlock rocket engine} backed by a
 * {@link ThermalEngineBlockEntity}.
 */
public class ThermalEngineBlock extends RocketEngineBlock<ThermalEngineBlockEntity> {
	/**
	 * simpleCodec serializes only the block properties, which is all this block's constructor
	 * takes.
	 */
	public static final MapCodec<ThermalEngineBlock> CODEC = simpleCodec(ThermalEngineBlock::new);

	public ThermalEngineBlock(final BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	protected MapCodec<? extends DirectionalBlock> codec() {
		return CODEC;
	}

	@Override
	public Class<ThermalEngineBlockEntity> getBlockEntityClass() {
		return ThermalEngineBlockEntity.class;
	}

	@Override
	public BlockEntityType<? extends ThermalEngineBlockEntity> getBlockEntityType() {
		// Resolves the holder on each call, so it only works after the block entity type registry
		// has been populated.
		return PropulsionRegistry.THERMAL_ENGINE_ENTITY.get();
	}
}
