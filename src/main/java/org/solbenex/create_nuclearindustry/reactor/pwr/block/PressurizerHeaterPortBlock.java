/*
 * A heater segment whose only block state is a manual or automatic flag. Wrenching it on the
 * server flips the flag, saves the new state, and tells the wrenching player the new mode in the
 * action bar.
 */
package org.solbenex.create_nuclearindustry.reactor.pwr.block;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.equipment.wrench.IWrenchable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * A pressurizer segment with heaters. On AUTOMATIC the pressure controller runs it; on manual it
 * heats while it is powered by redstone. A wrench switches between the two.
 */
public class PressurizerHeaterPortBlock extends Block implements IWrenchable {
    /**
     * True means automatic; this flag is the only state the block has.
     */
    public static final BooleanProperty AUTOMATIC = BooleanProperty.create("automatic");
    public static final MapCodec<PressurizerHeaterPortBlock> CODEC = simpleCodec(PressurizerHeaterPortBlock::new);

    public PressurizerHeaterPortBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New heaters are placed in automatic mode.
        registerDefaultState(stateDefinition.any().setValue(AUTOMATIC, true));
    }

    @Override
    protected MapCodec<? extends PressurizerHeaterPortBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AUTOMATIC);
    }

    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        // The switch happens only on the server, so the change is made once and synced to clients.
        if (!level.isClientSide) {
            // cycle flips the boolean, so each wrench use swaps between the two modes.
            BlockState next = state.cycle(AUTOMATIC);
            level.setBlock(context.getClickedPos(), next, Block.UPDATE_ALL);
            // The player may be null when no player did the wrenching; then the state still
            // switches but no message is shown. The true flag shows the text in the action bar.
            if (context.getPlayer() != null) context.getPlayer().displayClientMessage(Component.translatable(
                "create_nuclearindustry.pwr.heaters." + (next.getValue(AUTOMATIC) ? "automatic" : "manual")), true);
        }
        // Success is returned on both sides, so the client counts the wrench use as handled as
        // well.
        return InteractionResult.SUCCESS;
    }
}
