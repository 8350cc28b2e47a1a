/*
 * Shared block behaviour for all trap sizes, built around a master position. Subclasses override
 * isMaster, masterPos and parts, and every interaction reaches the master's block entity through
 * master. Comparator reads, vial clicks, wrench clicks and goggle lines all go through that
 * lookup, so any part of a multi-block trap acts like its master. On removal, IBE first drops the
 * block entity; then, only on a real break, the sibling parts are removed without drops.
 */
package org.solbenex.create_nuclearindustry.antimatter.trap;

import com.simibubi.create.api.equipment.goggles.IProxyHoveringInformation;
import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.foundation.block.IBE;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.accelerator.physics.TrapTier;
import org.solbenex.create_nuclearindustry.antimatter.AntimatterRegistry;
import org.solbenex.create_nuclearindustry.antimatter.vial.VialPort;
import org.solbenex.create_nuclearindustry.integration.sable.ShipAssembly;
import org.solbenex.create_nuclearindustry.multiblock.MasterProxy;

/**
 * The common block of the three trap sizes. One trap may span several blocks; only its master
 * part carries the {@link PenningTrapBlockEntity}, and every other part answers through it.
 *
 * <p>This base adds no block-state property: each size declares its own states.
 */
public abstract class PenningTrapBlock extends Block implements IBE<PenningTrapBlockEntity>, MasterProxy, IWrenchable,
        IProxyHoveringInformation {

    protected PenningTrapBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** The size of this trap. */
    public abstract TrapTier tier();

    /** Does this state hold the trap's block entity? A single-block trap is always its own master. */
    public boolean isMaster(BlockState state) {
        // Sizes with several parts override this; by default every state is master, so every block
        // gets a block entity.
        return true;
    }

    @Override
    public BlockPos masterPos(BlockState state, BlockPos pos) {
        // The identity by default, since a single block is its own master; subclasses redirect
        // their other parts here.
        return pos;
    }

    @Override
    public BlockPos getInformationSource(Level level, BlockPos pos, BlockState state) {
        // Goggles on any part show the master's lines.
        return masterPos(state, pos);
    }

    /** Every block position of the trap that {@code pos} belongs to, the master included. */
    public List<BlockPos> parts(BlockState state, BlockPos pos) {
        // A one-element list by default; onRemove skips the entry equal to the broken position, so
        // a single-block trap removes nothing extra.
        return List.of(pos);
    }

    /** The trap's block entity, found through the master of any part. */
    public Optional<PenningTrapBlockEntity> master(BlockGetter level, BlockState state, BlockPos pos) {
        // Empty when the master position holds no PenningTrapBlockEntity, for example a part whose
        // master is gone; callers then do nothing or read zero.
        return level.getBlockEntity(masterPos(state, pos)) instanceof PenningTrapBlockEntity trap
                ? Optional.of(trap) : Optional.empty();
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The other parts carry no block entity of their own.
        return isMaster(state) ? IBE.super.newBlockEntity(pos, state) : null;
    }

    // ── comparator ───────────────────────────────────────────────────────────

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        // True for every part, including non-master ones, because they all forward to the master.
        return true;
    }

    /**
     * Reads 0 when no master block entity is found.
     */
    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // Every part reads the fill of the whole trap.
        return master(level, state, pos).map(PenningTrapBlockEntity::comparatorSignal).orElse(0);
    }

    // ── player interaction ───────────────────────────────────────────────────

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // VialPort checks that the item is a vial and runs the action only on the server; the
        // master is looked up inside the action, so the lookup happens only when it is used.
        return VialPort.useItemOn(stack, level,
                () -> master(level, state, pos).ifPresent(trap -> trap.insertVial(player, hand)));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // Same routing for empty-hand clicks: VialPort passes unless the main hand is empty, and
        // only then takes the vial from the master on the server.
        return VialPort.useWithoutItem(level, player,
                () -> master(level, state, pos).ifPresent(trap -> trap.takeVial(player)));
    }

    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        // The wrench switches the vial port between filling and emptying; the trap never turns.
        Level level = context.getLevel();
        // The mode changes on the server only; both sides report a sided success, so the client
        // still shows the click.
        if (!level.isClientSide) {
            master(level, state, context.getClickedPos()).ifPresent(trap -> trap.cycleMode(context.getPlayer()));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    // ── removal ──────────────────────────────────────────────────────────────

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The master's block entity is destroyed here, so a loaded trap annihilates.
        IBE.onRemove(state, level, pos, newState);
        // Only a real break takes the other parts along: moves and state changes leave them.
        if (level.isClientSide || movedByPiston || ShipAssembly.isMoving() || state.is(newState.getBlock())) return;
        // Example: breaking the upper half of a medium trap at y=65 lists y=64 and y=65; y=65 is
        // skipped and y=64 is removed. That removal runs onRemove for the lower half, whose own
        // loop finds y=65 no longer holds this block and stops.
        for (BlockPos part : parts(state, pos)) {
            // The other parts go without drops, so the broken one drops the only item.
            if (!part.equals(pos) && level.getBlockState(part).is(this)) level.removeBlock(part, false);
        }
    }

    @Override
    public Class<PenningTrapBlockEntity> getBlockEntityClass() {
        return PenningTrapBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends PenningTrapBlockEntity> getBlockEntityType() {
        // Read from the registry on every call, so the registry entry must be filled before any
        // trap block entity is made.
        return AntimatterRegistry.PENNING_TRAP_ENTITY.get();
    }
}
