/*
 * Declares a two-channel pipe block with one block-state property that selects what its window
 * shows. The block reacts only to neighbour changes, forwarding them to its block entity. It hands
 * out a ticker only on the server and only for the dual pipe entity type, so fluid moves only
 * there.
 */
package org.solbenex.create_nuclearindustry.fluids.block;

import java.util.Locale;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.fluids.blockentity.DualFluidPipeBlockEntity;

/**
 * A pipe with two channels: one for gases such as steam, one for liquids, so a single line carries
 * steam out and condensate back. It pushes what it holds into every neighbour that takes it, and
 * shows the fluid it carries.
 */
public class DualFluidPipeBlock extends Block implements EntityBlock {
    /**
     * Every pipe carries one of four values, and starts at NONE.
     */
    public static final EnumProperty<VisualFluid> VISUAL_FLUID = EnumProperty.create("visual_fluid", VisualFluid.class);
    public static final MapCodec<DualFluidPipeBlock> CODEC = simpleCodec(DualFluidPipeBlock::new);

    /** What the pipe shows through its window. */
    public enum VisualFluid implements StringRepresentable {
        NONE,
        WATER,
        STEAM,
        OTHER;

        @Override
        public String getSerializedName() {
            // The lowercase names are the values used in block-state data. `Locale.ROOT` keeps the
            // lowercasing the same on every system locale.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public DualFluidPipeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Setting the default needs `VISUAL_FLUID` already added, which
        // `createBlockStateDefinition` does.
        registerDefaultState(stateDefinition.any().setValue(VISUAL_FLUID, VisualFluid.NONE));
    }

    @Override
    protected MapCodec<? extends DualFluidPipeBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Without this, the property is not part of the state and `setValue` in the constructor
        // fails.
        builder.add(VISUAL_FLUID);
    }

    /** A changed neighbour is the only reason for the pipe to look its neighbours up again. */
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor,
                                   BlockPos neighborPos, boolean movedByPiston) {
        // The base behaviour runs first, and then the pipe entity is told to look up its
        // neighbours again.
        super.neighborChanged(state, level, pos, neighbor, neighborPos, movedByPiston);
        if (level.getBlockEntity(pos) instanceof DualFluidPipeBlockEntity pipe) {
            // Only a pipe block entity is notified. Anything else at the position is ignored.
            pipe.neighbourChanged();
        }
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DualFluidPipeBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Fluid moves only on the server.
        return !level.isClientSide && type == AllNuclearEntities.DUAL_FLUID_PIPE.get()
            ? (l, p, s, be) -> ((DualFluidPipeBlockEntity) be).tick() : null;
    }
}
