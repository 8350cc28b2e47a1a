/*
 * Declares a non-kinetic siren block whose only state is SOUNDING. The block entity switches that
 * state, and the block turns it into a comparator signal; the outline is fixed. The outline helper
 * sirenShape is package-visible, so the hand-crank siren can put the same upper parts on its own
 * base. Removal goes through IBE, so the block entity is dropped with the block.
 */
package org.solbenex.create_nuclearindustry.civildefense.siren;

import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;

/**
 * The electric air raid siren. The block entity decides when it sounds; the block carries the
 * {@link #SOUNDING} state and gives comparators a full signal while it wails.
 */
public class AirRaidSirenBlock extends Block implements IBE<AirRaidSirenBlockEntity> {
    /**
     * Whether the siren sounds. The hand-crank siren registers this same property object, so both
     * block entities can read and write it by one name.
     */
    public static final BooleanProperty SOUNDING = BooleanProperty.create("sounding");

    /** The model's outline: a 4-wide base, the 10-wide housing, the 12-wide cap and the knob. */
    static VoxelShape sirenShape(VoxelShape base) {
        // Sizes are in sixteenths of a block: the housing spans y 4 to 12, the cap y 12 to 14 and
        // the knob y 14 to 16, stacked over any base that covers y 0 to 4.
        return Shapes.or(base,
                Block.box(3, 4, 3, 13, 12, 13),
                Block.box(2, 12, 2, 14, 14, 14),
                Block.box(6, 14, 6, 10, 16, 10));
    }

    /**
     * Built once, with a 4-wide base column (x and z from 6 to 10), and returned for every state.
     */
    private static final VoxelShape SHAPE = sirenShape(Block.box(6, 0, 6, 10, 4, 10));

    public AirRaidSirenBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New sirens start silent.
        registerDefaultState(defaultBlockState().setValue(SOUNDING, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SOUNDING);
        // SOUNDING is added before the superclass call; plain Block declares no properties, so
        // that call adds nothing here.
        super.createBlockStateDefinition(builder);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // One outline for every state, whether or not the siren sounds.
        return SHAPE;
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // Full strength while sounding, nothing while silent.
        return state.getValue(SOUNDING) ? 15 : 0;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    public Class<AirRaidSirenBlockEntity> getBlockEntityClass() {
        return AirRaidSirenBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends AirRaidSirenBlockEntity> getBlockEntityType() {
        return CivilDefenseRegistry.AIR_RAID_SIREN_BE.get();
    }
}
