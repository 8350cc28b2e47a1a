/*
 * Defines the centrifuge as a kinetic processing block. The shared base class does the work, and
 * this subclass supplies only its serialization codec and the block entity type it places.
 */
package org.solbenex.create_nuclearindustry.enrichment.block;

import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.enrichment.blockentity.CentrifugeBlockEntity;
import org.solbenex.create_nuclearindustry.processing.KineticProcessingBlock;

public class CentrifugeBlock extends KineticProcessingBlock {
    /**
     * simpleCodec builds the codec from the Properties constructor, so the codec carries nothing
     * beyond block properties.
     */
    public static final MapCodec<CentrifugeBlock> CODEC = simpleCodec(CentrifugeBlock::new);

    public CentrifugeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends CentrifugeBlock> codec() {
        return CODEC;
    }

    @Override
    protected Supplier<? extends BlockEntityType<CentrifugeBlockEntity>> blockEntityType() {
        // Returns the registry supplier itself rather than a resolved block entity type.
        return AllNuclearEntities.CENTRIFUGE;
    }
}
