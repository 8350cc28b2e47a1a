/*
 * Tokamak controller block that carries two boolean block-state flags, which
 * FusionReactorBlockEntity sets from the machine's phase. It hands right-clicks to the entity and
 * reports every neighbour change to it as a redstone level. On the server, a bare-hand click first
 * tries to form an unformed torus and then opens TokamakMenu, sending the entity's initial data
 * with the menu. The entity is ticked on both sides through the static
 * FusionReactorBlockEntity.tick.
 */
package org.solbenex.create_nuclearindustry.fusion.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoomBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.gui.TokamakMenu;

/**
 * The tokamak's controller, set in the torus shell facing the plasma chamber. {@link #ON} is lit
 * while the formed machine runs and {@link #IGNITED} while its plasma burns. Clicking it checks
 * the torus and opens the control screen; a rising redstone signal starts it.
 */
public class FusionReactorControllerBlock extends Block implements EntityBlock {
    public static final BooleanProperty ON = BooleanProperty.create("on");
    public static final BooleanProperty IGNITED = BooleanProperty.create("ignited");
    public static final MapCodec<FusionReactorControllerBlock> CODEC = simpleCodec(FusionReactorControllerBlock::new);

    public FusionReactorControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Both flags start false and only the block entity's updateBlockState turns them on, so a
        // freshly placed controller shows as off.
        registerDefaultState(stateDefinition.any().setValue(ON, false).setValue(IGNITED, false));
    }

    @Override
    protected MapCodec<? extends FusionReactorControllerBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ON, IGNITED);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        // The held stack alone decides the result through ControlRoomBlocks.machineToolsFirst;
        // when the result passes to the default interaction, the game goes on to useWithoutItem
        // below.
        return ControlRoomBlocks.machineToolsFirst(stack);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client answers SUCCESS at once so the hand swings; formation and the menu are
        // handled only on the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // PASS when the entity is missing or of another type, so no formation attempt is made and
        // no menu opens.
        if (!(level.getBlockEntity(pos) instanceof FusionReactorBlockEntity tokamak)) return InteractionResult.PASS;
        // An unformed torus is checked again first, so a mended shell forms on the click.
        if (!tokamak.isFormed()) tokamak.attemptFormation(player);
        // The buffer writer runs on the server when the menu opens; TokamakMenu.writeInitialData
        // fills the buffer the client-side menu is built from, so the screen has the tokamak's
        // data from its first frame.
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.openMenu(new SimpleMenuProvider(
                (id, inventory, p) -> new TokamakMenu(id, inventory, tokamak),
                state.getBlock().getName()), buf -> TokamakMenu.writeInitialData(buf, tokamak));
        }
        // CONSUME once the server has handled the click, whether or not the player was a
        // ServerPlayer and a menu opened.
        return InteractionResult.CONSUME;
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                                   BlockPos neighborPos, boolean movedByPiston) {
        super.neighborChanged(state, level, pos, neighborBlock, neighborPos, movedByPiston);
        // Every neighbour change sends the current signal level, even if it did not change.
        // onRedstoneSignal keeps the last level itself, so only an off-to-on change starts the
        // machine.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof FusionReactorBlockEntity tokamak) {
            tokamak.onRedstoneSignal(level.hasNeighborSignal(pos));
        }
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each controller gets its own FusionReactorBlockEntity, which holds the tanks, the models
        // and the formed structure.
        return new FusionReactorBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Both sides tick: the server runs the machine, the client its effects.
        return type == AllNuclearEntities.FUSION_CONTROLLER.get()
            ? (l, p, s, be) -> FusionReactorBlockEntity.tick(l, p, s, (FusionReactorBlockEntity) be) : null;
    }
}
