/*
 * Places a horizontally facing block that owns a SteamGeneratorControllerBlockEntity and hands it
 * work. The entity's tick runs through the ticker every tick. A bare-handed click on the server
 * asks the entity to attempt formation, with the clicking player for messages. A click with an
 * item returns whatever ControlRoomBlocks.machineToolsFirst decides for the held stack; in
 * vanilla, only its pass-to-default result lets the click go on to useWithoutItem.
 */
package org.solbenex.create_nuclearindustry.reactor.pwr.steamgen;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoomBlocks;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;

/**
 * The steam generator's controller, in the shell facing out with a tube bundle behind it. Clicking
 * it checks the generator.
 */
public class SteamGeneratorControllerBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final MapCodec<SteamGeneratorControllerBlock> CODEC = simpleCodec(SteamGeneratorControllerBlock::new);

    public SteamGeneratorControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends SteamGeneratorControllerBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces against the player's look, so the front shows toward whoever placed it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        return ControlRoomBlocks.machineToolsFirst(stack);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client answers success at once, so the hand swings; formation is checked only on the
        // server.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // A missing entity, or one of another type, gives PASS and leaves the click to other
        // handling.
        if (!(level.getBlockEntity(pos) instanceof SteamGeneratorControllerBlockEntity generator)) return InteractionResult.PASS;
        // Passing the player makes this a player-initiated check, so the outcome is always
        // reported to them.
        generator.attemptFormation(player);
        return InteractionResult.CONSUME;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SteamGeneratorControllerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker is handed out on both sides; the entity's tick returns at once on the client.
        return type == PwrRegistry.STEAM_GENERATOR_CONTROLLER_ENTITY.get()
            ? (l, p, s, be) -> ((SteamGeneratorControllerBlockEntity) be).tick() : null;
    }
}
