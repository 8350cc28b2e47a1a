package org.solbenex.create_nuclearindustry.chemistry.electrolyzer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.processing.AllNuclearRecipeTypes;
import org.solbenex.create_nuclearindustry.processing.KineticProcessingBlockEntity;

/**
 * The electrolyzer's block entity. The processing behaviour lives in the
 * {@link KineticProcessingBlockEntity} base; this carries the electrolysis
 * recipe type, speed and stress values and the machine's name.
 */
public class ElectrolyzerBlockEntity extends KineticProcessingBlockEntity {

    public ElectrolyzerBlockEntity(BlockPos pos, BlockState state) {
        // The block entity type comes from the same registry entry the block's supplier returns.
        super(AllNuclearEntities.ELECTROLYZER.get(), pos, state);
    }

    @Override
    protected AllNuclearRecipeTypes recipeType() {
        // The base class pulls electrolysis recipes through this type.
        return AllNuclearRecipeTypes.ELECTROLYSIS;
    }

    // Minimum 32 RPM and 24 SU per RPM.
    @Override
    protected float minimumSpeed() {
        // Below 32 RPM the base class does not process.
        return 32f;
    }

    @Override
    protected float stressImpact() {
        // 24 SU per RPM, so for example a machine at 64 RPM draws 1536 SU.
        return 24f;
    }

    @Override
    protected Component machineName() {
        // Translation key matching the block's registry name.
        return Component.translatable("block.create_nuclearindustry.electrolyzer");
    }
}
