package org.solbenex.create_nuclearindustry.fusion.heating;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakShellBlock;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakShellRole;

/**
 * Plasma viewport: a tokamak shell member that extracts no supplies. Its {@link #GLOW} state is set
 * by its block entity from the tokamak's readings and is dark otherwise.
 */
public class FusionViewportBlock extends TransparentBlock implements EntityBlock, TokamakShellBlock {

    /** Light level driven by the plasma readings, stored in the block state. */
    public static final IntegerProperty GLOW = IntegerProperty.create("glow", 0, 15);

    /**
     * Block codecs rebuild the block from its properties alone, so the constructor must stay a
     * plain Properties constructor.
     */
    public static final MapCodec<FusionViewportBlock> CODEC = simpleCodec(FusionViewportBlock::new);

    public FusionViewportBlock(Properties properties) {
        super(properties);
        // Default glow is 0, so a freshly placed viewport is dark until a formed tokamak reports
        // readings.
        registerDefaultState(stateDefinition.any().setValue(GLOW, 0));
    }

    @Override
    protected MapCodec<? extends FusionViewportBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(GLOW);
    }

    /** Light level read from the block state's glow property. */
    public static int lightLevel(BlockState state) {
        // Suited as a light-level function for the block properties, since it reads only the
        // state; the value is always in 0..15.
        return state.getValue(GLOW);
    }

    @Override
    public TokamakShellRole tokamakRole(BlockState state) {
        return TokamakShellRole.VIEWPORT;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FusionViewportBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Ticking runs only on the server and only for the viewport entity type; the cast below
        // relies on that type check.
        if (!level.isClientSide && type == PlasmaHeatingRegistry.VIEWPORT_ENTITY.get()) {
            return (lvl, pos, s, be) -> ((FusionViewportBlockEntity) be).serverTick();
        }
        return null;
    }
}
