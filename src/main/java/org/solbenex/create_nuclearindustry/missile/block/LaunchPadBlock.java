/*
 * Block side of the launch pad. It supplies a block entity that only the server ticks, opens a
 * menu on the pad's contents, and drops those contents when the block goes. A click on the server
 * that passes ServerPayloadGuard.check opens a LaunchPadMenu tied to this pad's entity and
 * position.
 */
package org.solbenex.create_nuclearindustry.missile.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.integration.sable.ShipAssembly;
import org.solbenex.create_nuclearindustry.missile.MissileRegistry;
import org.solbenex.create_nuclearindustry.missile.blockentity.LaunchPadBlockEntity;
import org.solbenex.create_nuclearindustry.missile.gui.LaunchPadMenu;
import org.solbenex.create_nuclearindustry.network.ServerPayloadGuard;

/**
 * The retired missile launch pad. It still opens to show and return what it holds, but it ignores
 * redstone and never launches.
 */
public class LaunchPadBlock extends BaseEntityBlock {

    public static final MapCodec<LaunchPadBlock> CODEC = simpleCodec(LaunchPadBlock::new);

    public LaunchPadBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock defaults to an invisible render shape, so the block model has to be
        // requested here.
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed pad gets its own entity, which holds the contents.
        return new LaunchPadBlockEntity(pos, state);
    }

    /**
     * The cast in the ticker holds because the ticker is only built for the launch pad entity
     * type.
     */
    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Only the server ejects stale contents.
        return !level.isClientSide && type == MissileRegistry.LAUNCH_PAD_ENTITY.get()
                ? (l, p, s, be) -> ((LaunchPadBlockEntity) be).tick()
                : null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Only the server opens the menu; the position goes along so the client menu finds the
        // same pad.
        if (!level.isClientSide && ServerPayloadGuard.check(player, pos)
                && level.getBlockEntity(pos) instanceof LaunchPadBlockEntity pad) {
            // The provider is built per click around this pad's entity and position, and its title
            // is the block's own translated name.
            player.openMenu(new SimpleMenuProvider(
                    (id, inv, p) -> new LaunchPadMenu(id, inv, pad, pos), Component.translatable(getDescriptionId())),
                    buf -> buf.writeBlockPos(pos));
        }
        // SUCCESS comes back on both sides, whether or not a menu opened, so the click never falls
        // through to other uses.
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
        // Contents drop only on real removal, not on moves, ship assembly or state changes within the same block.
        if (!moving && !ShipAssembly.isMoving() && !state.is(next.getBlock())
                && level.getBlockEntity(pos) instanceof LaunchPadBlockEntity pad) pad.dropContents();
        // The parent's removal runs after the drop, while the block entity can still be read.
        super.onRemove(state, level, pos, next, moving);
    }
}
