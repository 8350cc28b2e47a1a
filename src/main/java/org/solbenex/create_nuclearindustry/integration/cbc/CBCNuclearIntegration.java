/*
 * Gates the Create Big Cannons content on that mod's presence, checking the mod list and only then
 * attaching the content registers and logging once.
 */
package org.solbenex.create_nuclearindustry.integration.cbc;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;

/**
 * The one door into the Create Big Cannons integration. {@link #isLoaded()} is a dependency-free
 * {@link ModList} lookup; {@link #init} is the only entry that touches {@link CBCNuclearContent},
 * whose classes link CBC's own, and does so only when CBC is loaded.
 */
public final class CBCNuclearIntegration {
    public static final String MODID = "createbigcannons";
    private static final Logger LOGGER = LogUtils.getLogger();

    private CBCNuclearIntegration() {
    }

    public static boolean isLoaded() {
        return ModList.get().isLoaded(MODID);
    }

    /** Registers the cannon shells and the depleted uranium shot; a no-op without CBC. */
    public static void init(IEventBus modEventBus) {
        // Returning here keeps CBCNuclearContent from ever being initialised without CBC, so its
        // CBC imports are never resolved.
        if (!isLoaded()) return;
        CBCNuclearContent.register(modEventBus);
        LOGGER.info("Create Big Cannons found: nuclear and thermonuclear shells and the depleted uranium shot are registered");
    }
}
