/*
 * A pillar block that tells the beam line walk its role and the axis it runs along. One class
 * serves every straight element; each block is set apart only by the role given when it is built.
 */
package org.solbenex.create_nuclearindustry.accelerator.block;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.equipment.wrench.IWrenchable;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.accelerator.multiblock.BeamElementBlock;
import org.solbenex.create_nuclearindustry.accelerator.multiblock.BeamElementRole;

/**
 * A straight beamline element — pipe, cavity, quadrupole, monitor or ring magnet. Its axis is the
 * axis the beam must run along through the cell.
 */
public class BeamLineBlock extends RotatedPillarBlock implements BeamElementBlock, IWrenchable {

    /**
     * Fixed for the life of the block, so elements of different kinds must be separate block
     * instances.
     */
    private final BeamElementRole role;
    /**
     * Built once per instance in the constructor, because it closes over that instance's role.
     */
    private final MapCodec<BeamLineBlock> codec;

    public BeamLineBlock(BeamElementRole role, BlockBehaviour.Properties properties) {
        super(properties);
        this.role = role;
        // The codec rebuilds a block with the same role, since simpleCodec alone only carries
        // properties.
        this.codec = simpleCodec(p -> new BeamLineBlock(role, p));
    }

    @Override
    protected MapCodec<? extends RotatedPillarBlock> codec() {
        return codec;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Runs along the way the player looks, so a line is laid by looking down it.
        return defaultBlockState().setValue(AXIS, context.getNearestLookingDirection().getAxis());
    }

    @Override
    public BeamElementRole beamRole(BlockState state) {
        // The role does not depend on the state; only the axis does.
        return role;
    }

    @Override
    public Direction.Axis beamAxis(BlockState state) {
        // A cell turned across the beam is reported as misaligned by the line walk.
        return state.getValue(AXIS);
    }
}
