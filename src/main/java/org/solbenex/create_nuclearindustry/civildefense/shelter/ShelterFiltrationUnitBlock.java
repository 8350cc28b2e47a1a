/*
 * Registers the filtration unit as a Create rotated-pillar kinetic block bound to its block entity
 * type, with a codec built from the properties constructor. The block adds no logic of its own
 * beyond routing removal through IBE. The block entity therefore ends together with the block, and
 * the room protection ends with it.
 */
package org.solbenex.create_nuclearindustry.civildefense.shelter;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;

/**
 * The shelter filtration unit: a kinetic block with its shaft along {@link #AXIS}. The block
 * entity surveys and certifies the room it stands in; the block only carries the shaft and makes
 * sure a broken unit stops protecting at once.
 */
public class ShelterFiltrationUnitBlock extends RotatedPillarKineticBlock implements IBE<ShelterFiltrationUnitBlockEntity> {
    /**
     * simpleCodec rebuilds the block from its properties alone, so the constructor has to stay the
     * single-argument one.
     */
    public static final MapCodec<ShelterFiltrationUnitBlock> CODEC = simpleCodec(ShelterFiltrationUnitBlock::new);

    public ShelterFiltrationUnitBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends ShelterFiltrationUnitBlock> codec() {
        return CODEC;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Removing the block entity invalidates it, which revokes the certified room on this tick.
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    public Class<ShelterFiltrationUnitBlockEntity> getBlockEntityClass() {
        return ShelterFiltrationUnitBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends ShelterFiltrationUnitBlockEntity> getBlockEntityType() {
        // Read from the registry on every call, so the registry entry must be filled before the
        // first unit's block entity is created.
        return CivilDefenseRegistry.SHELTER_FILTRATION_UNIT_BE.get();
    }
}
