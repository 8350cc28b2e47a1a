/*
 * Declares the electrolyzer as a thin subclass of the shared kinetic processing block that adds
 * only two hooks: the block's codec, and a supplier of the registered electrolyzer block entity
 * type, the same type that ElectrolyzerBlockEntity's constructor passes to its own base.
 */
package org.solbenex.create_nuclearindustry.chemistry.electrolyzer;

import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.processing.KineticProcessingBlock;

/**
 * The electrolyzer machine: a kinetic processor built on the shared
 * {@link KineticProcessingBlock} base, backed by an
 * {@link ElectrolyzerBlockEntity}.
 */
public class ElectrolyzerBlock extends KineticProcessingBlock {

    /**
     * simpleCodec reads and writes only the block properties, which matches the one-argument
     * constructor it is built from.
     */
    public static final MapCodec<ElectrolyzerBlock> CODEC = simpleCodec(ElectrolyzerBlock::new);

    public ElectrolyzerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends ElectrolyzerBlock> codec() {
        return CODEC;
    }

    @Override
    protected Supplier<? extends BlockEntityType<ElectrolyzerBlockEntity>> blockEntityType() {
        return AllNuclearEntities.ELECTROLYZER;
    }
}
