/*
 * A steam generator shell port that holds its role in a block-state property, so the role is saved
 * with the block and shown by its model. A wrench use on the server steps the role through the
 * role's next(), writes the new state, tells the player the new role and asks the port's block
 * entity to relink. The block entity is ticked only on the server, where it keeps its link up to
 * date.
 */
package org.solbenex.create_nuclearindustry.reactor.pwr.steamgen;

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
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;

/**
 * A port in a steam generator's shell. Its {@link #ROLE} says what it carries; the wrench steps it
 * to the next role, and the generator is checked again.
 */
public class SteamGeneratorPortBlock extends Block implements EntityBlock, IWrenchable {
    /**
     * Stored in the block state, so the role survives saving and needs no block-entity data.
     */
    public static final EnumProperty<SteamGeneratorPortRole> ROLE = EnumProperty.create("role", SteamGeneratorPortRole.class);
    public static final MapCodec<SteamGeneratorPortBlock> CODEC = simpleCodec(SteamGeneratorPortBlock::new);

    public SteamGeneratorPortBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A freshly placed port starts as PRIMARY_IN until a wrench steps it on.
        registerDefaultState(stateDefinition.any().setValue(ROLE, SteamGeneratorPortRole.PRIMARY_IN));
    }

    @Override
    protected MapCodec<? extends SteamGeneratorPortBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ROLE);
    }

    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // Only the server changes the role; the client just reports success so the hand swings.
        if (!level.isClientSide) {
            SteamGeneratorPortRole role = state.getValue(ROLE).next();
            // UPDATE_ALL notifies neighbours and sends the new state to clients, so the model
            // shows the new role.
            level.setBlock(pos, state.setValue(ROLE, role), Block.UPDATE_ALL);
            // A wrench use can come with no player, and then no message is shown; true puts the
            // message on the action bar rather than in chat.
            if (context.getPlayer() != null) context.getPlayer().displayClientMessage(Component.translatable(
                "create_nuclearindustry.steam_generator.port_role", Component.translatable(role.translationKey())), true);
            // Runs after setBlock so the relink sees the new role; setting a state of the same
            // block keeps the existing block entity, which is found here.
            if (level.getBlockEntity(pos) instanceof SteamGeneratorPortBlockEntity port) port.refreshLink();
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each port gets its own block entity, which keeps the link refreshed.
        return new SteamGeneratorPortBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The port's tick only relinks, which is server work.
        return !level.isClientSide && type == PwrRegistry.STEAM_GENERATOR_PORT_ENTITY.get()
            ? (l, p, s, be) -> ((SteamGeneratorPortBlockEntity) be).tick() : null;
    }
}
