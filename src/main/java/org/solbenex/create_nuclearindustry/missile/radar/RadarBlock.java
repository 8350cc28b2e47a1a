/*
 * Places the radar as a kinetic block that turns about the vertical axis and is driven by a shaft
 * from below. It creates and ticks a RadarBlockEntity and exposes that entity's alarm as a
 * redstone signal. Linker items go to the control-room helpers, and an empty-handed click opens
 * the radar menu.
 */
package org.solbenex.create_nuclearindustry.missile.radar;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.kinetics.base.KineticBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.solbenex.create_nuclearindustry.controlroom.ControlRoomBlocks;
import org.solbenex.create_nuclearindustry.network.ServerPayloadGuard;

public class RadarBlock extends KineticBlock implements EntityBlock {
    public static final MapCodec<RadarBlock> CODEC = simpleCodec(RadarBlock::new);

    public RadarBlock(BlockBehaviour.Properties p) {
        super(p);
    }

    @Override
    protected MapCodec<? extends RadarBlock> codec() {
        return CODEC;
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return Direction.Axis.Y;
    }

    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state,
                                   Direction face) {
        // Only the bottom face takes a shaft, so power must come from beneath.
        return face == Direction.DOWN;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RadarBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // A ticker is returned only for the registered radar entity type, which is what the
        // lambda's cast to RadarBlockEntity relies on; any other type gets none.
        return type == RadarRegistry.ENTITY.get()
                ? (l, p, s, be) -> ((RadarBlockEntity) be).tick()
                : null;
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        // Reported as a source so that neighbours query getSignal below.
        return true;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction side) {
        // Full strength 15 while the entity reports an alarm; 0 otherwise, including when the
        // entity is missing or of another type.
        return level.getBlockEntity(pos) instanceof RadarBlockEntity radar && radar.alarm() ? 15 : 0;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Both linkers are used on the radar: the tactical one for a table or scope, the control room one for a monitor.
        ItemInteractionResult linker = ControlRoomBlocks.tacticalLinkerFirst(stack);
        // The tactical result is kept only when it equals SKIP_DEFAULT_BLOCK_INTERACTION; any
        // other result is dropped and the control-room linker check decides instead.
        return linker == ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION ? linker : ControlRoomBlocks.linkerFirst(stack);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The menu opens only on the server, and only when ServerPayloadGuard.check accepts the
        // player at this position.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof RadarBlockEntity radar
                && ServerPayloadGuard.check(player, pos)) {
            // The block position is written into the opening buffer, so the client receives it
            // along with the menu.
            player.openMenu(new SimpleMenuProvider(
                            (id, inv, p) -> new RadarMenu(id, inv, radar, pos),
                            Component.translatable("block.create_nuclearindustry.missile_radar")),
                    b -> b.writeBlockPos(pos));
        }
        // Returns success on the client and consume on the server, even when no menu was opened.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
