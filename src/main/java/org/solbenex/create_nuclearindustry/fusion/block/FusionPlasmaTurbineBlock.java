/*
 * Registers the plasma turbine's controller as a TurbineControllerBlock bound to
 * FusionPlasmaTurbineBlockEntity. The shared turbine controller code reads both the entity class
 * and its registered type from the two overrides here.
 */
package org.solbenex.create_nuclearindustry.fusion.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionPlasmaTurbineBlockEntity;
import org.solbenex.create_nuclearindustry.turbine.TurbineControllerBlock;

/** The plasma turbine's controller. */
public class FusionPlasmaTurbineBlock extends TurbineControllerBlock<FusionPlasmaTurbineBlockEntity> {
    /**
     * Codec built from the properties-only constructor; codec() returns it so the block serializes
     * as this subclass.
     */
    public static final MapCodec<FusionPlasmaTurbineBlock> CODEC = simpleCodec(FusionPlasmaTurbineBlock::new);

    public FusionPlasmaTurbineBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends FusionPlasmaTurbineBlock> codec() {
        return CODEC;
    }

    @Override
    public Class<FusionPlasmaTurbineBlockEntity> getBlockEntityClass() {
        return FusionPlasmaTurbineBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends FusionPlasmaTurbineBlockEntity> getBlockEntityType() {
        return AllNuclearEntities.FUSION_PLASMA_TURBINE.get();
    }
}
