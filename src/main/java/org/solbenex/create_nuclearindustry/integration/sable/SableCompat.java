package org.solbenex.create_nuclearindustry.integration.sable;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;

/**
 * Makes the radiation mod aware of Sable's ships when Sable is present.
 */
public final class SableCompat {
    public static final String MODID = "sable";
    private static final Logger LOGGER = LogUtils.getLogger();
    private static boolean active;

    private SableCompat() {
    }

    public static boolean isLoaded() {
        return ModList.get().isLoaded(MODID);
    }

    /** Whether the Sable backend is installed and ops on sub-levels work. */
    public static boolean isActive() {
        return active;
    }

    /**
     * Sable classes are reached only through SableShips, so without Sable none of them are loaded.
     */
    public static void init(IEventBus modEventBus) {
        // The payload is registered whether or not Sable is present.
        ShipSeverityPayload.register(modEventBus);

        if (!isLoaded()) return;
        try {
            SableShips.install(modEventBus);
            active = true;
            LOGGER.info("Sable found: explosions, contamination and control rooms reach its ships");
        } catch (LinkageError | RuntimeException e) {
            LOGGER.warn("Sable found, but not an API this was built for; its ships are left alone", e);
        }
    }
}
