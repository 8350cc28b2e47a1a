/*
 * Block for a reactor fuel port. It inherits facing, MODE and wrench handling from
 * ReactorFluidPortBlock but creates a ReactorFuelPortBlockEntity. A right-click with items is
 * handled on the server by inserting a copy of the held stack into the port's item handler and
 * handing back the remainder. The client only predicts the outcome from the mode and the item. A
 * server-only ticker drives the block entity.
 */
package org.solbenex.create_nuclearindustry.reactor.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorFuelPortBlockEntity;

/**
 * Fuel port in a fission reactor's shell. On INPUT it takes fuel assemblies, by hand, hopper, funnel or
 * chute, and loads them into the free fuel channels; on OUTPUT it hands out the spent fuel. Wrench to
 * switch the mode, sneak-wrench to turn its face.
 */
public class ReactorFuelPortBlock extends ReactorFluidPortBlock {
    /**
     * Built from the properties constructor and returned by codec(), so serialization recreates
     * this subclass and not the parent fluid port.
     */
    public static final MapCodec<ReactorFuelPortBlock> CODEC = simpleCodec(ReactorFuelPortBlock::new);

    public ReactorFuelPortBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends ReactorFuelPortBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ReactorFuelPortBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        // By hand: the held assemblies go in as a hopper's would (the client, which has no link to the reactor, takes
        // the click of fresh fuel at an input port), and a creative player keeps them; anything the port refuses falls
        // through. A copy goes in, since a slot keeps the very stack it is given, which would then be the one a
        // creative player still holds.
        if (!(level.getBlockEntity(pos) instanceof ReactorFuelPortBlockEntity port)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // The client predicts success only for fresh fuel clicked on an INPUT port: the arm swings
        // and the item's own use is skipped. Anything else passes to the default interaction, so
        // the prediction can differ from what the server then decides.
        if (level.isClientSide) return state.getValue(MODE) == ReactorFluidPortMode.INPUT && ReactorBlockEntity.isFreshFuel(stack)
                ? ItemInteractionResult.SUCCESS : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // The handler is asked for with a null side. insertItem tries the slots in order and
        // returns what did not fit: for example, a stack of 3 with room for 1 returns 2.
        ItemStack rest = ItemHandlerHelper.insertItem(port.getItemHandler(null), stack.copy(), level.isClientSide);
        // An unchanged count means nothing was taken, whether the fuel was refused or there was no
        // room. The click then falls through as if the port were not there.
        if (rest.getCount() == stack.getCount()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // A survival player keeps only the remainder. A creative player keeps the full stack,
        // which is safe because only the copy went into the slot.
        if (!level.isClientSide && !player.getAbilities().instabuild) player.setItemInHand(hand, rest);
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * The ticker is null on the client and for any other type, so the unchecked cast in the lambda
     * only ever sees a ReactorFuelPortBlockEntity.
     */
    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The port only relinks on the server.
        return !level.isClientSide && type == AllNuclearEntities.REACTOR_FUEL_PORT.get()
            ? (l, p, s, be) -> ((ReactorFuelPortBlockEntity) be).tick() : null;
    }
}
