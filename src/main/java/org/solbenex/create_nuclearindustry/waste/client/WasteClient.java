package org.solbenex.create_nuclearindustry.waste.client;

import org.solbenex.create_nuclearindustry.client.NuclearFeatureClient;

/**
 * Client half of the waste feature; it adds nothing on the client.
 */
public final class WasteClient implements NuclearFeatureClient {
    /**
     * Shared singleton; the private constructor keeps this the only instance.
     */
    public static final WasteClient INSTANCE = new WasteClient();

    private WasteClient() {}
}
