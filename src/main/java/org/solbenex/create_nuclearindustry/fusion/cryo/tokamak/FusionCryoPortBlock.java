/*
 * Defines the tokamak shell block that carries helium between the cryogenic loop and the magnets.
 * Its direction is a ReactorFluidPortMode held in the block state. tokamakRole turns that mode
 * into the role the port reports through the TokamakShellBlock interface. A wrench turn flips the
 * mode, tells the player and has the block entity pass the change on to its linked reactor. The
 * block makes a FusionCryoPortBlockEntity and gives it a ticker only on the server.
 */
package org.solbenex.create_nuclearindustry.fusion.cryo.tokamak;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.equipment.wrench.IWrenchable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.fusion.cryo.CryoRegistry;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakShellBlock;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakShellRole;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode;

/**
 * The tokamak's helium port: INPUT takes liquid helium to the magnets, OUTPUT gives the warm helium
 * back. Wrench to switch the mode.
 */
public class FusionCryoPortBlock extends Block implements EntityBlock, IWrenchable, TokamakShellBlock {
    /**
     * Reuses the fission reactor's fluid-port enum; this block tests only for INPUT and treats
     * every other value as an outlet.
     */
    public static final EnumProperty<ReactorFluidPortMode> MODE = EnumProperty.create("mode", ReactorFluidPortMode.class);
    public static final MapCodec<FusionCryoPortBlock> CODEC = simpleCodec(FusionCryoPortBlock::new);

    public FusionCryoPortBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New ports start as INPUT, so a fresh port reports CRYO_IN until it is wrenched.
        registerDefaultState(stateDefinition.any().setValue(MODE, ReactorFluidPortMode.INPUT));
    }

    @Override
    protected MapCodec<? extends FusionCryoPortBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(MODE);
    }

    @Override
    public TokamakShellRole tokamakRole(BlockState state) {
        // Any mode other than INPUT reports CRYO_OUT, so the role always follows the block state
        // and needs no stored field of its own.
        return state.getValue(MODE) == ReactorFluidPortMode.INPUT ? TokamakShellRole.CRYO_IN : TokamakShellRole.CRYO_OUT;
    }

    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        // Only the server flips and announces the mode; clients see it through the block update.
        if (!level.isClientSide) {
            // toggle() is ReactorFluidPortMode's own switch; the same new value goes into the
            // state and into the message.
            ReactorFluidPortMode mode = state.getValue(MODE).toggle();
            level.setBlock(context.getClickedPos(), state.setValue(MODE, mode), Block.UPDATE_ALL);
            // The mode's display key comes from FusionCryoPortBlockEntity.modeKey, not from the
            // enum itself; with no player the message is skipped.
            if (context.getPlayer() != null) context.getPlayer().displayClientMessage(Component.translatable(
                "create_nuclearindustry.cryo_port.mode", Component.translatable(FusionCryoPortBlockEntity.modeKey(mode))), true);
            if (level.getBlockEntity(context.getClickedPos()) instanceof FusionCryoPortBlockEntity port) {
                // Runs after the state change, so the reactor is told about the new mode and the
                // new role it implies; the player may be null.
                port.notifyLinkedReactorChanged(context.getPlayer());
            }
        }
        // Handled on both sides, so the wrench use never falls through to other handling.
        return InteractionResult.SUCCESS;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each port owns one block entity, which the wrench and ticker code cast back to
        // FusionCryoPortBlockEntity.
        return new FusionCryoPortBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The port links and relays helium only on the server.
        return !level.isClientSide && type == CryoRegistry.FUSION_CRYO_PORT_ENTITY.get()
            ? (l, p, s, be) -> ((FusionCryoPortBlockEntity) be).tick() : null;
    }
}
