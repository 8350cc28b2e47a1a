// Stand-in for the host: Create's main class: its id, shared handlers and the registers it attaches.
package com.simibubi.create;

import com.simibubi.create.content.logistics.depot.DepotBlockEntity;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;
import com.simibubi.create.content.trains.GlobalRailwayManager;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod(Create.ID)
public class Create {

	public static final String ID = "create";

	public static final RedstoneLinkNetworkHandler REDSTONE_LINK_NETWORK_HANDLER = new RedstoneLinkNetworkHandler();
	public static final GlobalRailwayManager RAILWAYS = new GlobalRailwayManager();

	/** Built by the host like any mod: Create attaches its registers to its own mod bus. */
	public Create(IEventBus modEventBus) {
		init(modEventBus);
	}

	private static void init(IEventBus modEventBus) {
		AllBlocks.register(modEventBus);
		AllItems.register(modEventBus);
		AllBlockEntityTypes.register(modEventBus);
		AllEntityTypes.register(modEventBus);
		AllRecipeTypes.register(modEventBus);
		com.simibubi.create.content.kinetics.fan.processing.AllFanProcessingTypes.register(modEventBus);
		modEventBus.addListener(com.simibubi.create.content.kinetics.belt.BeltBlockEntity::registerCapabilities);
		modEventBus.addListener(DepotBlockEntity::registerCapabilities);
		modEventBus.addListener(com.simibubi.create.content.fluids.tank.FluidTankBlockEntity::registerCapabilities);
	}

	public static ResourceLocation asResource(String path) {
		return ResourceLocation.fromNamespaceAndPath(ID, path);
	}
}
