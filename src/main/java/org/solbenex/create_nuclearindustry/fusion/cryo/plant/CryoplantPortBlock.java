/*
 * Defines the valve block set into the cryogenic plant's wall. The block state records which of
 * the plant's tank roles the valve serves. A wrench turn advances that role, updates the world and
 * tells the player, then has the valve's block entity check its link with the plant again. The
 * block makes a CryoplantPortBlockEntity for itself and, on the server only, gives it a ticker
 * that calls its tick every game tick.
 */
package org.solbenex.create_nuclearindustry.fusion.cryo.plant;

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

/**
 * A valve in the cryogenic plant's wall. Its {@link #MODE} picks the tank it serves; the wrench
 * cycles the four modes and asks the plant to check itself again.
 */
public class CryoplantPortBlock extends Block implements EntityBlock, IWrenchable {
    /**
     * The mode is a block state property, so it is saved with the block and reaches clients
     * through ordinary block updates; each CryoplantPortMode constant is one possible value.
     */
    public static final EnumProperty<CryoplantPortMode> MODE = EnumProperty.create("mode", CryoplantPortMode.class);
    public static final MapCodec<CryoplantPortBlock> CODEC = simpleCodec(CryoplantPortBlock::new);

    public CryoplantPortBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A freshly placed valve always starts as HELIUM_IN; nothing here picks a mode from how it
        // was placed.
        registerDefaultState(stateDefinition.any().setValue(MODE, CryoplantPortMode.HELIUM_IN));
    }

    @Override
    protected MapCodec<? extends CryoplantPortBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(MODE);
    }

    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        // Only the server changes the state and messages the player; the client changes nothing
        // and learns the new state through the block update.
        if (!level.isClientSide) {
            // next() belongs to CryoplantPortMode and gives the mode after the current one.
            CryoplantPortMode mode = state.getValue(MODE).next();
            // UPDATE_ALL notifies neighbours and sends the change to clients; the block stays the
            // same, so its block entity is kept for the lookup below.
            level.setBlock(context.getClickedPos(), state.setValue(MODE, mode), Block.UPDATE_ALL);
            // A wrench use can arrive with no player; the action-bar message is then skipped, but
            // the mode still changes.
            if (context.getPlayer() != null) context.getPlayer().displayClientMessage(Component.translatable(
                "create_nuclearindustry.cryoplant.port_mode", Component.translatable(mode.translationKey())), true);
            // The plant counts its ports by mode, so it is checked again.
            if (level.getBlockEntity(context.getClickedPos()) instanceof CryoplantPortBlockEntity port) {
                // The new state is set before this call, so the re-check sees the new mode; the
                // player, possibly null, is passed on.
                port.refreshLink(context.getPlayer());
            }
        }
        // SUCCESS is returned on both sides, so the use always counts as handled.
        return InteractionResult.SUCCESS;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Every valve gets its own block entity, which the ticker and the wrench code cast back to
        // CryoplantPortBlockEntity.
        return new CryoplantPortBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The valve links and moves fluid only on the server.
        return !level.isClientSide && type == CryoRegistry.CRYOPLANT_PORT_ENTITY.get()
            ? (l, p, s, be) -> ((CryoplantPortBlockEntity) be).tick() : null;
    }
}
