/*
 * Connects the bomb block to its block entity. Using the block on the server opens the charge menu
 * and sends the block position to the client. Placing the block, and every neighbour change, reads
 * the redstone signal and passes it to `NuclearBombBlockEntity.setPowered`, which starts or stops
 * the countdown. The ticker sends each tick to the server or client tick method of the block
 * entity, depending on which side is running.
 */
package org.solbenex.create_nuclearindustry.explosive.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuConstructor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.explosive.blockentity.NuclearBombBlockEntity;
import org.solbenex.create_nuclearindustry.explosive.gui.NuclearBombMenu;
import org.solbenex.create_nuclearindustry.network.ServerPayloadGuard;

/**
 * A fission bomb, or a dirty bomb: both are this block, and the block entity tells them apart by
 * the block it stands in. Three charge slots; a redstone signal starts the countdown and taking it
 * away stops it. Breaking the bomb keeps its charge in the dropped item (the loot table copies
 * the container), so nothing is spilled here.
 */
public class NuclearBombBlock extends BaseEntityBlock {
    /**
     * The codec only rebuilds the block from its properties, as `codec()` requires.
     */
    public static final MapCodec<NuclearBombBlock> CODEC = simpleCodec(NuclearBombBlock::new);

    public NuclearBombBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    /**
     * `BaseEntityBlock` renders as invisible by default, so the block would not show its model
     * without this override.
     */
    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new NuclearBombBlockEntity(pos, state);
    }

    /** The menu opened on the bomb at {@code pos}; its client copy reads the same position. */
    protected MenuConstructor menu(BlockPos pos) {
        // The block entity is looked up when the menu is built. If the position no longer holds a
        // bomb, the menu gets null and has no charge slots.
        return (id, inventory, player) -> new NuclearBombMenu(id, inventory,
                player.level().getBlockEntity(pos) instanceof NuclearBombBlockEntity bomb ? bomb : null, pos);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client returns `SUCCESS` without doing anything, and the server does the real work.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // The menu opens only when the guard check passes for this player and position. `CONSUME`
        // is returned whether or not it opened.
        if (player instanceof ServerPlayer serverPlayer && ServerPayloadGuard.check(player, pos)) {
            // The position written here is the one `NuclearBombMenu.fromNetwork` reads back, so
            // both sides build the menu around the same block.
            serverPlayer.openMenu(new SimpleMenuProvider(menu(pos), getName()), buf -> buf.writeBlockPos(pos));
        }
        return InteractionResult.CONSUME;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // The oldState test skips state changes within the same block, so only a real placement
        // reads the signal here.
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // A bomb placed against a powered block is powered at once.
        if (!level.isClientSide && !oldState.is(state.getBlock())) updatePower(level, pos);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        // Every neighbour change reads the signal again. `setPowered` ignores an unchanged value,
        // so repeated updates never restart the countdown.
        if (!level.isClientSide) updatePower(level, pos);
    }

    private static void updatePower(Level level, BlockPos pos) {
        if (level.getBlockEntity(pos) instanceof NuclearBombBlockEntity bomb) {
            // A signal on any side counts.
            bomb.setPowered(level.hasNeighborSignal(pos));
        }
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The server counts down and checks the charge; the client only runs the shown countdown.
        return level.isClientSide
                ? (l, p, s, be) -> {
                    // The ticker is handed out for any entity type, and the instanceof test keeps
                    // it from acting on anything but a bomb.
                    if (be instanceof NuclearBombBlockEntity bomb) bomb.clientTick();
                }
                : (l, p, s, be) -> {
                    if (be instanceof NuclearBombBlockEntity bomb) bomb.serverTick();
                };
    }
}
