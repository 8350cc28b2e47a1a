/*
 * Adapts the shared reactor fluid-port block into the tokamak's fuel injector. The MODE block
 * state sets the shell role, and a mode change asks the linked controller to check the structure
 * again. Right-clicking with a cell passes it to the block entity, which returns the swapped cell,
 * or null to refuse. On success, one held cell is used up unless the player is in creative mode,
 * and the returned cell goes back to the player. Only the server level ticks the block entity.
 */
package org.solbenex.create_nuclearindustry.fusion.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.AllNuclearItems;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionFuelInjectorBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.blockentity.TokamakPortBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakShellBlock;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakShellRole;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortBlock;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode;

/**
 * Fuel injector in the tokamak shell: INPUT feeds deuterium and tritium in, OUTPUT gives the bred
 * surplus tritium out. Gas cells are emptied into it or filled from it by hand. Wrench to switch
 * the mode, sneak-wrench to turn its face.
 */
public class FusionFuelInjectorBlock extends ReactorFluidPortBlock implements TokamakShellBlock {
    public static final MapCodec<FusionFuelInjectorBlock> CODEC = simpleCodec(FusionFuelInjectorBlock::new);

    public FusionFuelInjectorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends FusionFuelInjectorBlock> codec() {
        return CODEC;
    }

    @Override
    public TokamakShellRole tokamakRole(BlockState state) {
        // Any mode other than INPUT counts as FUEL_OUT.
        return state.getValue(MODE) == ReactorFluidPortMode.INPUT ? TokamakShellRole.FUEL_IN : TokamakShellRole.FUEL_OUT;
    }

    @Override
    protected void modeChanged(UseOnContext context) {
        // The torus needs an INPUT injector, so the controller checks it again.
        if (context.getLevel().getBlockEntity(context.getClickedPos()) instanceof TokamakPortBlockEntity port) {
            // Only a TokamakPortBlockEntity passes the change on; with any other block entity the
            // mode change is not reported.
            port.notifyLinkedReactorChanged(context.getPlayer());
        }
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // An empty hand, or a block entity of another type, falls straight through to the default
        // interaction.
        if (stack.isEmpty() || !(level.getBlockEntity(pos) instanceof FusionFuelInjectorBlockEntity injector)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // Client-side prediction only: INPUT expects a deuterium or tritium cell and OUTPUT an
        // empty gas cell. The client cannot know whether the tanks have room or fuel, so the
        // server's useCell may still refuse.
        if (level.isClientSide) return (state.getValue(MODE) == ReactorFluidPortMode.INPUT
                ? stack.is(AllNuclearItems.DEUTERIUM_CELL.get()) || stack.is(AllNuclearItems.TRITIUM_CELL.get())
                : stack.is(AllNuclearItems.EMPTY_GAS_CELL.get()))
            ? ItemInteractionResult.SUCCESS : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        ItemStack result = injector.useCell(stack);
        // A null result means the cell was refused, and the held stack is left untouched.
        if (result == null) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // One cell is used per click; the swapped cell goes to the hand or the inventory.
        if (!player.getAbilities().instabuild) stack.shrink(1);
        // With one cell held, shrinking empties the hand and the result takes its place. With
        // three held, two stay in hand and the result goes to the inventory, or is dropped by the
        // player if the inventory is full. In creative mode the stack never shrinks, so the result
        // always takes the inventory path.
        if (stack.isEmpty()) {
            player.setItemInHand(hand, result);
        } else if (!player.getInventory().add(result)) {
            player.drop(result, false);
        }
        return ItemInteractionResult.CONSUME;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FusionFuelInjectorBlockEntity(pos, state);
    }

    /**
     * The type check limits the cast in the lambda to the injector's own block entity type.
     */
    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The injector links and relays fluid only on the server.
        return !level.isClientSide && type == AllNuclearEntities.FUSION_FUEL_INJECTOR.get()
            ? (l, p, s, be) -> ((FusionFuelInjectorBlockEntity) be).tick() : null;
    }
}
