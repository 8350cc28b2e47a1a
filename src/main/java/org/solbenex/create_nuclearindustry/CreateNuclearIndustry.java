/*
 * Sets up the common side of the mod when NeoForge constructs it with the mod event bus and its
 * container. The constructor only attaches things: the configs and their listeners, the deferred
 * registers and self-registering helpers, registration-time listeners on the mod bus, and gameplay
 * listeners on NeoForge.EVENT_BUS. Nothing is created until the host fires the matching events.
 * One order is required: NuclearFeatures.register runs before any shared register is attached.
 * registerCapabilities later maps block entity types to their item and fluid handlers, reading
 * holders that are filled only once registration has finished.
 */
package org.solbenex.create_nuclearindustry;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.solbenex.create_nuclearindustry.advancement.NuclearAdvancements;
import org.solbenex.create_nuclearindustry.commands.NuclearCommands;
import org.solbenex.create_nuclearindustry.controlroom.desk.ConfigureModulePayload;
import org.solbenex.create_nuclearindustry.data.NuclearDataGenerators;
import org.solbenex.create_nuclearindustry.integration.cbc.CBCNuclearIntegration;
import org.solbenex.create_nuclearindustry.integration.claims.ClaimGuards;
import org.solbenex.create_nuclearindustry.integration.sable.SableCompat;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockChangeHandler;
import org.solbenex.create_nuclearindustry.processing.AllNuclearRecipeTypes;
import org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation;
import org.solbenex.create_nuclearindustry.radiation.FalloutData;
import org.solbenex.create_nuclearindustry.radiation.RadiationHandler;
import org.solbenex.create_nuclearindustry.radiation.contamination.Contamination;
import org.solbenex.create_nuclearindustry.radiation.contamination.WaterContamination;

/**
 * The mod's entry point. NeoForge constructs it with the mod event bus; it attaches the configs,
 * every register and every listener that the rest of the code leaves unattached.
 */
@Mod("create_nuclearindustry")
public final class CreateNuclearIndustry {

    /**
     * NeoForge passes the mod's own event bus and container. Everything attached to modEventBus
     * here sees only lifecycle and registration events of this mod.
     */
    public CreateNuclearIndustry(IEventBus modEventBus, ModContainer container) {
        // Configs. The gameplay config is per world: it is reloaded when its file is edited and
        // synced from the server to its players.
        container.registerConfig(ModConfig.Type.SERVER, Config.SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
        // Config and ClientConfig each get a load and a reload listener on the mod bus, so both
        // see their config when it first loads and again whenever it changes.
        modEventBus.addListener(Config::onLoad);
        modEventBus.addListener(Config::onReload);
        modEventBus.addListener(ClientConfig::onLoad);
        modEventBus.addListener(ClientConfig::onReload);

        // The feature modules add their entries to the shared registers from their static
        // initialisers, so they must load before any register event fires: here, in the
        // constructor, before the shared registers are attached.
        NuclearFeatures.register(modEventBus);

        // The shared registers; each fills when the host fires its registry's event.
        AllNuclearDataComponents.DATA_COMPONENTS.register(modEventBus);
        AllNuclearBlocks.BLOCKS.register(modEventBus);
        AllNuclearFluids.register(modEventBus);
        // Reading ITEMS initialises AllNuclearItems, so all of its static holders have been added
        // to the register before this call attaches it.
        AllNuclearItems.ITEMS.register(modEventBus);
        AllNuclearEntities.ENTITIES.register(modEventBus);
        // ENTITIES and ENTITY_TYPES are two separate registers and both must be attached. A holder
        // in a register that was never attached stays unbound, and its get() throws.
        AllNuclearEntities.ENTITY_TYPES.register(modEventBus);
        AllNuclearGUIs.MENUS.register(modEventBus);
        AllNuclearDisplaySources.register(modEventBus);
        AllNuclearIngredients.INGREDIENT_TYPES.register(modEventBus);
        AllNuclearRecipes.SERIALIZERS.register(modEventBus);
        AllCreativeTabs.TABS.register(modEventBus);
        AllNuclearSounds.SOUNDS.register(modEventBus);
        AllNuclearParticles.register(modEventBus);

        // Self-contained registers that nothing else attaches.
        AllNuclearRadiation.register(modEventBus);
        AllNuclearRecipeTypes.register(modEventBus);
        NuclearAdvancements.register(modEventBus);
        ConfigureModulePayload.register(modEventBus);
        SableCompat.init(modEventBus);
        ClaimGuards.init();
        // Create Big Cannons content exists only with that mod present.
        CBCNuclearIntegration.init(modEventBus);

        // Two listeners receive the same capability event: NuclearFeatures adds its handlers and
        // registerCapabilities below adds those of the base block entities.
        modEventBus.addListener(NuclearFeatures::registerCapabilities);
        modEventBus.addListener(CreateNuclearIndustry::registerCapabilities);
        // The host posts the gather event only during a data generation run, so this listener
        // stays idle in a normal game.
        modEventBus.addListener(NuclearDataGenerators::gatherData);

        // Game bus: multiblock invalidation, commands, and the radiation and contamination ticks.
        MultiblockChangeHandler.register(NeoForge.EVENT_BUS);
        // From here on, listeners go to the game bus, which carries ticks, chunk events and
        // command registration rather than registry events.
        NeoForge.EVENT_BUS.addListener(NuclearCommands::onRegisterCommands);
        NeoForge.EVENT_BUS.addListener(RadiationHandler::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(FalloutData::onLevelTick);
        NeoForge.EVENT_BUS.addListener(WaterContamination::onLevelTick);
        NeoForge.EVENT_BUS.addListener(Contamination::onChunkLoad);
        NeoForge.EVENT_BUS.addListener(Contamination::onChunkUnload);
        NeoForge.EVENT_BUS.addListener(Contamination::onChunkWatch);
    }

    /**
     * The handlers of the base block entities; each block entity decides per side what it exposes.
     */
    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The reactor's ports.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, AllNuclearEntities.REACTOR_FLUID_PORT.get(),
                (port, side) -> port.getFluidHandler(side));
        // The lambda receives the block entity and the side being queried. That side may be null
        // when a caller asks without a face, and it is passed to the port unchanged.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, AllNuclearEntities.REACTOR_FUEL_PORT.get(),
                (port, side) -> port.getItemHandler(side));

        // Turbines, the cooling tower and the tokamak ports.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, AllNuclearEntities.TURBINE_FLUID_PORT.get(),
                (port, side) -> port.getFluidHandler(side));
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, AllNuclearEntities.TURBINE_EXHAUST_PORT.get(),
                (port, side) -> port.getFluidHandler(side));
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, AllNuclearEntities.FUSION_TURBINE_FLUID_PORT.get(),
                (port, side) -> port.getFluidHandler(side));
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, AllNuclearEntities.COOLING_TOWER_FLUID_PORT.get(),
                (port, side) -> port.getFluidHandler(side));
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, AllNuclearEntities.FUSION_FLUID_PORT.get(),
                (port, side) -> port.getFluidHandler(side));
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, AllNuclearEntities.FUSION_FUEL_INJECTOR.get(),
                (port, side) -> port.getFluidHandler(side));
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, AllNuclearEntities.DUAL_FLUID_PIPE.get(),
                (pipe, side) -> pipe.getFluidHandler(side));

        // The processing machines take items and fluids.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, AllNuclearEntities.CENTRIFUGE.get(),
                (machine, side) -> machine.getItemHandler(side));
        // The same block entity type carries both an item and a fluid capability. The two
        // registrations are separate lookups keyed by capability.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, AllNuclearEntities.CENTRIFUGE.get(),
                (machine, side) -> machine.getFluidHandler(side));
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, AllNuclearEntities.ELECTROLYZER.get(),
                (machine, side) -> machine.getItemHandler(side));
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, AllNuclearEntities.ELECTROLYZER.get(),
                (machine, side) -> machine.getFluidHandler(side));

        // Pellets and filters are loaded from any side.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, AllNuclearEntities.RTG.get(),
                (rtg, side) -> rtg.getAutomationHandler());
        // These two ignore the side and return the same automation handler for every face, a null
        // side included.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, AllNuclearEntities.RADIATION_SCRUBBER.get(),
                (scrubber, side) -> scrubber.getAutomationHandler());
    }
}
