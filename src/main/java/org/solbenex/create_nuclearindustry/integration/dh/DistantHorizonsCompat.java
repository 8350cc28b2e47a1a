package org.solbenex.create_nuclearindustry.integration.dh;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;

/**
 * The one door into the Distant Horizons integration. {@link #isLoaded()} is a dependency-free
 * {@link ModList} lookup, so it is safe to call whenever DH may be absent; {@link #initClient} is
 * the only entry that references {@link DhFarCloudPass}, and does so only when DH is loaded.
 */
public final class DistantHorizonsCompat {

    public static final String MODID = "distanthorizons";

    private static final Logger LOGGER = LogUtils.getLogger();

    private DistantHorizonsCompat() {
    }

    public static boolean isLoaded() {
        // Only a ModList lookup, so calling this never loads a DH class.
        return ModList.get().isLoaded(MODID);
    }

    /**
     * Registers the client-side far cloud pass (shader registration + the DH render callbacks).
     * A no-op when DH is absent, and it never throws into mod init.
     */
    public static void initClient(IEventBus modEventBus) {
        // This check must come before any reference to DhFarCloudPass, whose class links DH's API.
        if (!isLoaded()) {
            return;
        }
        try {
            // Register can throw a LinkageError when the installed DH lacks a class or member this
            // was built against.
            DhFarCloudPass.register(modEventBus);
            LOGGER.info("Distant Horizons found: nuclear clouds draw over its distant terrain");
        } catch (RuntimeException | LinkageError e) {
            // A DH API change must never break mod init; the cloud then stays within the vanilla view.
            LOGGER.warn("Distant Horizons found, but not an API this was built for; nuclear clouds stay within the vanilla view", e);
        }
    }
}
