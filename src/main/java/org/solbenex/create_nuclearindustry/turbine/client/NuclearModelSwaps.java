package org.solbenex.create_nuclearindustry.turbine.client;

import com.simibubi.create.foundation.block.connected.CTModel;
import com.simibubi.create.foundation.block.connected.SimpleCTBehaviour;

import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.event.ModelEvent;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.reactor.visual.ReactorVisualsRegistry;

/**
 * {@link ModelEvent.ModifyBakingResult} handler that wraps the baked models of the turbine glass
 * and the reactor viewport in Create's {@link CTModel}, for every blockstate of each block.
 */
public final class NuclearModelSwaps {

    private NuclearModelSwaps() {}

    public static void onModifyBakingResult(ModelEvent.ModifyBakingResult event) {
        // One behaviour is shared by every glass state, since the sprite shift does not vary by
        // state.
        SimpleCTBehaviour glass = new SimpleCTBehaviour(NuclearSpriteShifts.TURBINE_GLASS);
        for (BlockState state : AllNuclearBlocks.REINFORCED_TURBINE_GLASS.get()
                .getStateDefinition().getPossibleStates()) {
            // computeIfPresent leaves states that have no baked model untouched instead of
            // inserting a null wrapper.
            event.getModels().computeIfPresent(BlockModelShaper.stateToModelLocation(state),
                    (rl, existing) -> new CTModel(existing, glass));
        }

        // Reactor viewport: connected textures from its own sprite shift.
        SimpleCTBehaviour viewport = new SimpleCTBehaviour(NuclearSpriteShifts.REACTOR_VIEWPORT);
        for (BlockState state : ReactorVisualsRegistry.REACTOR_VIEWPORT.get()
                .getStateDefinition().getPossibleStates()) {
            event.getModels().computeIfPresent(BlockModelShaper.stateToModelLocation(state),
                    (rl, existing) -> new CTModel(existing, viewport));
        }
    }
}
