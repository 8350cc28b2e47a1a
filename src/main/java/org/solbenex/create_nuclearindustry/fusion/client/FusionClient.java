/*
 * Holds the single client-side fusion feature object, reached through INSTANCE, because the
 * constructor is private.
 */
package org.solbenex.create_nuclearindustry.fusion.client;

import org.solbenex.create_nuclearindustry.client.NuclearFeatureClient;

/** Client-side fusion setup. */
public final class FusionClient implements NuclearFeatureClient {

    public static final FusionClient INSTANCE = new FusionClient();

    private FusionClient() {
    }
}
