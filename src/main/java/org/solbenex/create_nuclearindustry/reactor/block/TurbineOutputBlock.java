/*
 * Concrete steam turbine controller. It binds the generic TurbineControllerBlock to
 * TurbineOutputBlockEntity by supplying that class and its registered type, plus a codec for this
 * subclass.
 */
package org.solbenex.create_nuclearindustry.reactor.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.reactor.blockentity.TurbineOutputBlockEntity;
import org.solbenex.create_nuclearindustry.turbine.TurbineControllerBlock;

/** The steam turbine's controller. */
public class TurbineOutputBlock extends TurbineControllerBlock<TurbineOutputBlockEntity> {
    public static final MapCodec<TurbineOutputBlock> CODEC = simpleCodec(TurbineOutputBlock::new);

    public TurbineOutputBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends TurbineOutputBlock> codec() {
        return CODEC;
    }

    @Override
    public Class<TurbineOutputBlockEntity> getBlockEntityClass() {
        // The entity class the generic controller base is given for this block.
        return TurbineOutputBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends TurbineOutputBlockEntity> getBlockEntityType() {
        // Read from the registry on every call, so it may only be asked for once registration has
        // finished.
        return AllNuclearEntities.TURBINE_OUTPUT.get();
    }
}
