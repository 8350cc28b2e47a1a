/*
 * The block is both the detector and its redstone source. POWER in the block state is the only
 * stored output, and the block entity exists only to give it a server ticker. Every 20 ticks,
 * staggered by position, scan sums the smoke from nearby burning blocks and entities, turns it
 * into a signal through the model with a fixed full-strength source, and writes POWER only when it
 * changes. getSignal and getDirectSignal read POWER straight from the state, so neighbours must be
 * told after each change and when an alarmed detector is removed.
 */
package org.solbenex.create_nuclearindustry.isotope.smoke;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.FaceAttachedHorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.isotope.IsotopeConfig;
import org.solbenex.create_nuclearindustry.isotope.IsotopeRegistry;
import org.solbenex.create_nuclearindustry.isotope.physics.SmokeDetectorModel;

/**
 * A smoke detector: an americium-241 ionisation chamber fixed to a floor, wall or ceiling. Once a
 * second it looks for fire, lit campfires, lava and burning creatures within
 * {@code IsotopeConfig.smoke().radius()} blocks, weighs them through {@link SmokeDetectorModel}
 * and sets {@link #POWER}: a redstone signal to all sides and, as a button does, strongly into the
 * block it is fixed to. It beeps when the alarm trips.
 */
public class SmokeDetectorBlock extends FaceAttachedHorizontalDirectionalBlock implements EntityBlock {
    public static final IntegerProperty POWER = BlockStateProperties.POWER;
    public static final MapCodec<SmokeDetectorBlock> CODEC = simpleCodec(SmokeDetectorBlock::new);

    /** Ticks between two looks around. */
    private static final int SCAN_INTERVAL = 20;
    /**
     * The americium source: its 432-year half-life leaves it at full strength for any game's
     * lifetime, so the detector always counts as active.
     */
    private static final double SOURCE_ACTIVITY = 1.0;

    public SmokeDetectorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default is a wall mount facing north with no signal; the parent class sets face and
        // facing on placement.
        registerDefaultState(stateDefinition.any().setValue(FACE, AttachFace.WALL)
                .setValue(FACING, Direction.NORTH).setValue(POWER, 0));
    }

    @Override
    protected MapCodec<? extends SmokeDetectorBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACE, FACING, POWER);
    }

    // ---- Redstone ----

    @Override
    protected boolean isSignalSource(BlockState state) {
        return true;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // A weak signal of the same strength goes to every side.
        return state.getValue(POWER);
    }

    @Override
    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // Only the block it is fixed to is strongly powered.
        return getConnectedDirection(state) == direction ? state.getValue(POWER) : 0;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Neighbours are told only after the parent has handled the removal.
        super.onRemove(state, level, pos, newState, movedByPiston);
        // A detector that goes while alarmed lets go of its support's signal.
        if (!state.is(newState.getBlock()) && state.getValue(POWER) > 0) updateNeighbours(state, level, pos);
    }

    private void updateNeighbours(BlockState state, Level level, BlockPos pos) {
        // Updates around the detector itself first, then around its support block.
        level.updateNeighborsAt(pos, this);
        // The support lies opposite the connected direction. It is the block that getDirectSignal
        // powers strongly, so its own neighbours must hear of the change too.
        level.updateNeighborsAt(pos.relative(getConnectedDirection(state).getOpposite()), this);
    }

    // ---- Detection ----

    /** Looks around and sets the signal; beeps when the alarm trips. */
    private void scan(Level level, BlockPos pos, BlockState state) {
        SmokeDetectorModel.Params params = IsotopeConfig.smoke();
        // Source activity is fixed at 1.0, so the signal depends only on the smoke sum and the
        // configured parameters.
        int power = SmokeDetectorModel.signal(params, smoke(level, pos, params), SOURCE_ACTIVITY);
        int before = state.getValue(POWER);
        // An unchanged signal writes nothing, so a steady reading costs no block update.
        if (power == before) return;
        BlockState next = state.setValue(POWER, power);
        // UPDATE_ALL notifies the neighbours and the clients. The extra update around the support
        // follows, because the strong power passes through it.
        level.setBlock(pos, next, Block.UPDATE_ALL);
        updateNeighbours(next, level, pos);
        // The pling sounds only on a rise from 0, not when an alarm grows stronger or clears.
        if (before == 0) {
            level.playSound(null, pos, SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.BLOCKS, 1.0F, 2.0F);
        }
    }

    /** Summed smoke of every source within the radius, each weighed by its distance. */
    static double smoke(Level level, BlockPos pos, SmokeDetectorModel.Params params) {
        // The block scan covers a cube of side 2r+1. With r = 4 that is 9³ = 729 positions every
        // second, so the cost grows with the cube of the configured radius.
        int r = params.radius();
        double smoke = 0.0;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    at.set(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz);
                    // Positions in unloaded chunks are skipped rather than read.
                    if (!level.isLoaded(at)) continue;
                    SmokeDetectorModel.SmokeSource source = sourceOf(level.getBlockState(at));
                    if (source == null) continue;
                    // Distance is Euclidean from the detector's own block. A corner of the cube at
                    // r = 4 counts at √48 ≈ 6.93 blocks, farther than r along an axis; the model
                    // decides how distance weighs.
                    smoke += SmokeDetectorModel.contribution(params, source, Math.sqrt(dx * dx + dy * dy + dz * dz));
                }
            }
        }
        // The entity box starts from the block's one-block cube and grows by r on every side, so
        // it matches the block scan's reach.
        AABB box = new AABB(pos).inflate(r);
        for (Entity burning : level.getEntitiesOfClass(Entity.class, box, Entity::isOnFire)) {
            // Entities are weighed by their block position, so a burning creature inside the
            // detector's own block counts at distance 0.
            smoke += SmokeDetectorModel.contribution(params, SmokeDetectorModel.SmokeSource.BURNING,
                    Math.sqrt(burning.blockPosition().distSqr(pos)));
        }
        return smoke;
    }

    @Nullable
    private static SmokeDetectorModel.SmokeSource sourceOf(BlockState state) {
        // Every subclass of BaseFireBlock counts as FIRE, soul fire included.
        if (state.getBlock() instanceof BaseFireBlock) return SmokeDetectorModel.SmokeSource.FIRE;
        // Unlit campfires give nothing.
        if (state.getBlock() instanceof CampfireBlock && state.getValue(CampfireBlock.LIT)) {
            return SmokeDetectorModel.SmokeSource.CAMPFIRE;
        }
        // Checked through the fluid state's tag rather than the block, so any fluid in the lava
        // tag counts.
        if (state.getFluidState().is(FluidTags.LAVA)) return SmokeDetectorModel.SmokeSource.LAVA;
        return null;
    }

    // ---- Block entity ----

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // One is made for every placed detector; the work is done by the ticker below.
        return new SmokeDetectorBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The block entity holds nothing; it only gives the detector its once-a-second look.
        return !level.isClientSide && type == IsotopeRegistry.SMOKE_DETECTOR_ENTITY.get()
                ? (l, p, s, be) -> {
                    // Adding the position's packed long staggers the detectors, so each scans once
                    // every 20 ticks but not all on the same tick. The ticker is built only on the
                    // server and only for the registered type.
                    if ((l.getGameTime() + p.asLong()) % SCAN_INTERVAL == 0) scan(l, p, s);
                } : null;
    }
}
