/*
 * Defines the servo gearbox block as a Create encased shaft with an extra motion blockstate. Its
 * states combine the parent's shaft properties with MOTION, and new blocks start IDLE. Redstone
 * may attach on any side, and comparators read a signal computed by the block entity.
 */
package org.solbenex.create_nuclearindustry.controlroom.servo;

import com.simibubi.create.content.kinetics.base.AbstractEncasedShaftBlock;
import com.simibubi.create.foundation.block.IBE;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoom2Registry;

/**
 * A Create encased shaft backed by a {@link ServoGearboxBlockEntity}, with a {@code motion}
 * blockstate (idle/extending/retracting) and a comparator output taken from the block entity.
 */
public class ServoGearboxBlock extends AbstractEncasedShaftBlock implements IBE<ServoGearboxBlockEntity> {

    public enum Motion implements StringRepresentable {
        IDLE, EXTENDING, RETRACTING;

        @Override
        public String getSerializedName() {
            // Locale.ROOT keeps the lowercase form independent of the system locale, so IDLE
            // always serializes as "idle", which is the value written for the motion property.
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    public static final EnumProperty<Motion> MOTION = EnumProperty.create("motion", Motion.class);

    public ServoGearboxBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // This works because the Block constructor has already built the state definition through
        // createBlockStateDefinition, so MOTION exists on defaultBlockState here.
        registerDefaultState(defaultBlockState().setValue(MOTION, Motion.IDLE));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // MOTION is added alongside the parent's properties, so every state carries both.
        builder.add(MOTION);
        super.createBlockStateDefinition(builder);
    }

    // Redstone connects from every side.
    @Override
    public boolean canConnectRedstone(BlockState state, BlockGetter level, BlockPos pos, @Nullable Direction side) {
        return true;
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // Yields 0 when no block entity is present at pos or it is of another type, instead of
        // failing.
        return level.getBlockEntity(pos) instanceof ServoGearboxBlockEntity be ? be.comparatorSignal() : 0;
    }

    @Override
    public Class<ServoGearboxBlockEntity> getBlockEntityClass() {
        return ServoGearboxBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends ServoGearboxBlockEntity> getBlockEntityType() {
        // Resolved from the registry on each call, so the entry must be registered before this
        // runs.
        return ControlRoom2Registry.SERVO_GEARBOX_ENTITY.get();
    }
}
