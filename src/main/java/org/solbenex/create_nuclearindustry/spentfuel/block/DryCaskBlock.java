/*
 * Binds the cask block to its block entity by handing the generic storage-block base the entity
 * class and the registered entity type, and serializes the block through a codec built from the
 * properties constructor.
 */
package org.solbenex.create_nuclearindustry.spentfuel.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.solbenex.create_nuclearindustry.spentfuel.SpentFuelRegistry;

/** A spent-fuel storage cask; its block entity only accepts fuel that is no longer {@code HOT}. */
public class DryCaskBlock extends SpentFuelStorageBlock<DryCaskBlockEntity> {

    /**
     * The codec rebuilds the block from its properties alone, so the block carries no other
     * serialized state.
     */
    public static final MapCodec<DryCaskBlock> CODEC = simpleCodec(DryCaskBlock::new);

    @Override
    protected MapCodec<? extends DryCaskBlock> codec() {
        return CODEC;
    }

    public DryCaskBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public Class<DryCaskBlockEntity> getBlockEntityClass() {
        return DryCaskBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends DryCaskBlockEntity> getBlockEntityType() {
        // Resolved through the registry holder at call time rather than when the class loads.
        return SpentFuelRegistry.DRY_CASK_ENTITY.get();
    }
}
