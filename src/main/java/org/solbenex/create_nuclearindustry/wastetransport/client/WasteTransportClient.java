/*
 * Wires the waste transport blocks to connected textures on the client. init first loads the
 * sprite shift entries, then subscribes a listener on the mod event bus; when baked models are
 * modified, the listener replaces each block state model of the cistern and the cask with a
 * connected-texture model. init must run before model baking, since that listener is only added
 * there.
 */
package org.solbenex.create_nuclearindustry.wastetransport.client;

import com.simibubi.create.content.fluids.tank.FluidTankCTBehaviour;
import com.simibubi.create.foundation.block.connected.CTModel;
import com.simibubi.create.foundation.block.connected.ConnectedTextureBehaviour;

import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ModelEvent;

import org.solbenex.create_nuclearindustry.client.NuclearFeatureClient;
import org.solbenex.create_nuclearindustry.wastetransport.WasteTransportRegistry;

public final class WasteTransportClient implements NuclearFeatureClient {
    public static final WasteTransportClient INSTANCE = new WasteTransportClient();

    private WasteTransportClient() {}

    @Override
    public void init(IEventBus modEventBus) {
        // Called before the listener is added so that every shift entry exists by the time the
        // behaviours below reference them.
        WasteTransportSpriteShifts.init();
        modEventBus.addListener(WasteTransportClient::onModifyBakingResult);
    }

    private static void onModifyBakingResult(ModelEvent.ModifyBakingResult event) {
        // The cistern reuses the fluid tank behaviour, passing CISTERN_TOP for both of the last
        // two shifts.
        wrap(event, WasteTransportRegistry.RADIOACTIVE_WASTE_CISTERN.get(), new FluidTankCTBehaviour(
                WasteTransportSpriteShifts.CISTERN_SIDE,
                WasteTransportSpriteShifts.CISTERN_TOP,
                WasteTransportSpriteShifts.CISTERN_TOP
        ));
        wrap(event, WasteTransportRegistry.SHIELDED_WASTE_CASK.get(), new WasteCaskCTBehaviour());
    }

    private static void wrap(ModelEvent.ModifyBakingResult event, Block block, ConnectedTextureBehaviour behaviour) {
        // All states share one behaviour instance, so every variant of the block connects the same
        // way.
        for (BlockState blockState : block.getStateDefinition().getPossibleStates()) {
            ModelResourceLocation location = BlockModelShaper.stateToModelLocation(blockState);
            // computeIfPresent skips states with no baked model instead of inserting a new entry
            // for them.
            event.getModels().computeIfPresent(location, (mrl, model) -> new CTModel(model, behaviour));
        }
    }
}
