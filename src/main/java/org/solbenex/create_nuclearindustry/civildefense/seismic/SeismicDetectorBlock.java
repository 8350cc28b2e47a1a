/*
 * Makes the seismic detector a comparator source by reading its block entity and lets Create's IBE
 * helper locate and tear down that entity. The comparator value is the detector entity's own
 * reading, the strongest shock still inside the configured memory time, on a 0-15 scale.
 */
package org.solbenex.create_nuclearindustry.civildefense.seismic;

import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;

/**
 * The seismic detector block: it records nearby shocks and reports the strongest recent one
 * as an analogue comparator signal.
 */
public class SeismicDetectorBlock extends Block implements IBE<SeismicDetectorBlockEntity> {

    public SeismicDetectorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    /**
     * A missing block entity at pos reads 0 instead of throwing.
     */
    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        SeismicDetectorBlockEntity detector = getBlockEntity(level, pos);
        return detector == null ? 0 : detector.comparatorSignal();
    }

    /**
     * Removal goes through Create's IBE helper with the old and new states; isMoving is not passed
     * on.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    public Class<SeismicDetectorBlockEntity> getBlockEntityClass() {
        return SeismicDetectorBlockEntity.class;
    }

    /**
     * This registered type must create SeismicDetectorBlockEntity, or getBlockEntity above finds
     * nothing.
     */
    @Override
    public BlockEntityType<? extends SeismicDetectorBlockEntity> getBlockEntityType() {
        return CivilDefenseRegistry.SEISMIC_DETECTOR_BE.get();
    }
}
