/*
 * Builds a sliding pressure door on vanilla DoorBlock, which supplies the two halves, facing,
 * hinge, OPEN and POWERED. On top of these it adds a VISIBLE state, a pressure interlock, pairing
 * with a mirrored neighbour door and a thin open shape. Both a click (useWithoutItem, server only)
 * and a redstone change (neighborChanged) end in setOpen, so the interlock and the partner apply
 * to either. After the doorway changes, neighbours of both halves are notified. The ticking
 * ContainmentDoorBlockEntity animates the motion and calls setVisible to hide the static model
 * while the door is drawn moving.
 */
package org.solbenex.create_nuclearindustry.reactor.pwr.containment.door;

import java.util.Locale;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrConfig;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.ContainmentMonitorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.ContainmentRegistry;

/**
 * The way into a containment. Shut, it fills its doorway and seals like the wall around it; open,
 * it has pulled out of its frame and slid sideways, leaving only a thin edge to click it shut by.
 * A click or a redstone signal moves it, except while the sealed containment behind it is more
 * than {@link PwrConfig#containmentDoorInterlock} bar above the outside.
 */
public class ContainmentDoorBlock extends DoorBlock implements EntityBlock {
    /** Whether the block model shows; hidden while the door is out of its frame and drawn moving. */
    public static final BooleanProperty VISIBLE = BooleanProperty.create("visible");
    public static final MapCodec<ContainmentDoorBlock> CODEC = simpleCodec(ContainmentDoorBlock::new);
    /** Thickness of the edge an open door leaves in its doorway, in pixels. */
    private static final double EDGE = 2.0;
    /** Atmospheric pressure, in bar. */
    private static final double OUTSIDE = 1.01325;

    public ContainmentDoorBlock(BlockBehaviour.Properties properties) {
        // BlockSetType.IRON selects the iron door sounds and, in vanilla, stops opening by hand,
        // which is why useWithoutItem is overridden below.
        super(BlockSetType.IRON, properties);
        // VISIBLE starts true, so a placed door shows its model until its block entity hides it.
        registerDefaultState(defaultBlockState().setValue(VISIBLE, true));
    }

    @Override
    public MapCodec<? extends ContainmentDoorBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // The parent's properties (facing, open, hinge, powered, half) are added first by the
        // super call, and VISIBLE is appended to them.
        builder.add(VISIBLE);
    }

    /** The way the door slides when it opens: toward its hinge side, along the wall. */
    public static Direction slideDirection(Direction facing, DoorHingeSide hinge) {
        // Example: a door facing NORTH with hinge LEFT turns counter-clockwise to WEST and slides
        // west; the same door with hinge RIGHT slides east. A horizontal facing always gives a
        // horizontal result.
        return hinge == DoorHingeSide.LEFT ? facing.getCounterClockWise() : facing.getClockWise();
    }

    /** The containment's overpressure at this door, in bar; 0 outside a sealed containment. */
    public static double overpressure(Level level, BlockPos pos) {
        // A null monitor means no sealed containment covers this position. Example: a monitor at
        // 3.01325 bar gives 2.0, while any pressure at or below atmospheric gives 0, never a
        // negative value.
        ContainmentMonitorBlockEntity monitor = ContainmentRegistry.at(level, pos);
        return monitor == null ? 0.0 : Math.max(0.0, monitor.getPressure() - OUTSIDE);
    }

    /** Whether the pressure interlock holds the door shut. */
    public static boolean locked(Level level, BlockPos pos) {
        // A configured interlock of 0 or less switches the lock off entirely. Example: interlock
        // 0.5 and a containment at 1.7 bar give an overpressure of about 0.687, so the door is
        // locked.
        return PwrConfig.containmentDoorInterlock > 0.0
            && overpressure(level, pos) > PwrConfig.containmentDoorInterlock;
    }

    @Override
    public void setOpen(@Nullable Entity entity, Level level, BlockState state, BlockPos pos, boolean open) {
        // Only the opening of a shut door is checked against the lock. Closing, or opening a door
        // that is already open, always goes through, so a door can be shut against any pressure.
        if (open && !state.getValue(OPEN) && locked(level, pos)) return;
        // Taken from the passed state, which still holds the value from before the change below.
        boolean was = state.getValue(OPEN);
        super.setOpen(entity, level, state, pos, open);
        // The doorway opened or closed: tell the blocks around both halves, so a containment resurveys.
        if (was != open) notifyBothHalves(level, pos, state);
        // Two doors side by side, hinged on opposite sides, open and shut as a pair.
        BlockPos partner = pos.relative(slideDirection(state.getValue(FACING), state.getValue(HINGE)).getOpposite());
        BlockState other = level.getBlockState(partner);
        // All four checks must hold: same block, same facing, opposite hinge, and an OPEN value
        // that still differs. The partner is moved through super.setOpen, so it is not checked
        // against the lock itself; it follows whatever this door was allowed to do and does not
        // look for a partner of its own.
        if (other.is(this) && other.getValue(FACING) == state.getValue(FACING) && other.getValue(HINGE) != state.getValue(HINGE)
                && other.getValue(OPEN) != open) {
            super.setOpen(entity, level, other, partner, open);
            notifyBothHalves(level, partner, other);
        }
    }

    private void notifyBothHalves(Level level, BlockPos pos, BlockState state) {
        // Notifies around this half and around the other half, which lies one block above or below
        // according to HALF.
        level.updateNeighborsAt(pos, this);
        level.updateNeighborsAt(state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below(), this);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The wanted state is the opposite of the current one.
        boolean open = !state.getValue(OPEN);
        // A locked click still ends in success below, so it is consumed rather than passed on.
        if (open && locked(level, pos)) {
            if (!level.isClientSide) {
                // Shows the absolute pressure, overpressure plus atmospheric, to two decimals;
                // Locale.ROOT keeps a point as the decimal mark in every locale. Example: an
                // overpressure of 0.68675 shows as 1.70. The true argument puts the message in the
                // action bar.
                player.displayClientMessage(Component.translatable("create_nuclearindustry.containment_door.locked",
                    String.format(Locale.ROOT, "%.2f", overpressure(level, pos) + OUTSIDE)), true);
            }
            // sidedSuccess gives SUCCESS on the client, so the hand swings, and CONSUME on the
            // server.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // A client knows no containment pressure (the registry holds server levels only), so it leaves the door
        // to the server, which plays the sound to the clicking player too.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        setOpen(null, level, state, pos, open);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos neighborPos,
                                   boolean movedByPiston) {
        // The door counts as powered if either half receives a signal.
        BlockPos other = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
        boolean powered = level.hasNeighborSignal(pos) || level.hasNeighborSignal(other);
        // Changes from any containment door block, such as the other half or the partner being
        // rewritten, are ignored. So is any change that leaves power as it was. Without this, a
        // door's own updates could toggle it again.
        if (neighbor == this || powered == state.getValue(POWERED)) return;
        // POWERED is written to both halves without neighbour updates, so the halves agree before
        // setOpen runs. setOpen then re-reads the state at pos so it sees the new POWERED value.
        level.setBlock(pos, state.setValue(POWERED, powered), Block.UPDATE_CLIENTS);
        // The other half is written only if it is still part of this door.
        if (level.getBlockState(other).is(this)) {
            level.setBlock(other, level.getBlockState(other).setValue(POWERED, powered), Block.UPDATE_CLIENTS);
        }
        // Moved as a click moves it: the pressure lock holds it, and its partner goes with it.
        setOpen(null, level, level.getBlockState(pos), pos, powered);
    }

    /** Shows or hides the model of both halves. */
    static void setVisible(Level level, BlockPos lower, boolean visible) {
        // Both halves are reached from the lower position. A half that is no longer a containment
        // door, or already has the wanted value, is skipped. UPDATE_CLIENTS avoids neighbour
        // updates, so hiding the model does not trigger neighborChanged around the door.
        for (BlockPos pos : new BlockPos[] {lower, lower.above()}) {
            BlockState state = level.getBlockState(pos);
            if (state.getBlock() instanceof ContainmentDoorBlock && state.getValue(VISIBLE) != visible) {
                level.setBlock(pos, state.setValue(VISIBLE, visible), Block.UPDATE_CLIENTS);
            }
        }
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // With INVISIBLE the block's own model is not drawn at all.
        return state.getValue(VISIBLE) ? RenderShape.MODEL : RenderShape.INVISIBLE;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // A shut door is a full cube, solid like the wall around it.
        if (!state.getValue(OPEN)) return Shapes.block();
        // The edge left at the side the door slid to.
        Direction side = slideDirection(state.getValue(FACING), state.getValue(HINGE));
        // Worked boxes, in pixels: a door that slid WEST keeps x 0 to 2 across the full height and
        // depth, and NORTH keeps z 0 to 2. EAST falls to the default branch and keeps x 14 to 16.
        // slideDirection never yields UP or DOWN, so the default only ever sees EAST.
        double e = EDGE;
        return switch (side) {
            case NORTH -> Block.box(0, 0, 0, 16, 16, e);
            case SOUTH -> Block.box(0, 0, 16 - e, 16, 16, 16);
            case WEST -> Block.box(0, 0, 0, e, 16, 16);
            default -> Block.box(16 - e, 0, 0, 16, 16, 16);
        };
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision uses the same thin edge, so an open doorway can be walked through.
        return getShape(state, level, pos, context);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Created for each half, since each half is its own block; the entity itself decides that
        // only the lower half moves.
        return new ContainmentDoorBlockEntity(PwrRegistry.CONTAINMENT_DOOR_ENTITY.get(), pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker is handed out on both client and server; the entity's tick splits what each
        // side does.
        return type == PwrRegistry.CONTAINMENT_DOOR_ENTITY.get()
            ? (l, p, s, be) -> ((ContainmentDoorBlockEntity) be).tick() : null;
    }
}
