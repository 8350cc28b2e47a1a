/*
 * Registers the block entity type of the magnet drive through the shared entity register. On
 * register it hooks the tokamak control payload and a common-setup listener onto the mod event
 * bus. In common setup it gives the magnet drive block a stress impact with Create, read from the
 * baked config.
 */
package org.solbenex.create_nuclearindustry.fusion;

import com.simibubi.create.api.stress.BlockStressValues;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.NuclearFeature;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionMagnetInputBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.gui.TokamakControlPayload;

/** Wires the fusion branch into the mod. */
public final class FusionRegistry implements NuclearFeature {
    /**
     * Single shared instance; the private constructor stops others from being made.
     */
    public static final FusionRegistry INSTANCE = new FusionRegistry();

    /** The magnet drive's block entity, which turns shaft rotation into the field target. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FusionMagnetInputBlockEntity>>
            MAGNET_INPUT_ENTITY = AllNuclearEntities.ENTITIES.register("fusion_magnet_input",
            () -> BlockEntityType.Builder.of(FusionMagnetInputBlockEntity::new,
                    AllNuclearBlocks.FUSION_MAGNET_INPUT.get()).build(null));

    private FusionRegistry() {}

    @Override
    public void register(IEventBus modEventBus) {
        // Payload registration goes first, so the control packets are known before any setup
        // events fire.
        TokamakControlPayload.register(modEventBus);
        modEventBus.addListener(FusionRegistry::commonSetup);
    }

    /**
     * enqueueWork runs the stress registration on the main thread after parallel setup, not on a
     * setup worker thread.
     */
    private static void commonSetup(FMLCommonSetupEvent event) {
        // Read through the supplier, so a reloaded config changes the drives' load.
        event.enqueueWork(() -> BlockStressValues.IMPACTS.register(AllNuclearBlocks.FUSION_MAGNET_INPUT.get(),
                () -> FusionConfig.magnetInputStress));
    }
}
