/*
 * Holds the one NuclearFeatureClient instance for fuel-cycle content; its private constructor
 * stops other classes creating another.
 */
package org.solbenex.create_nuclearindustry.fuelcycle.client;

import org.solbenex.create_nuclearindustry.client.NuclearFeatureClient;

/**
 * Client-side wiring for the fuel-cycle content.
 */
public final class FuelCycleClient implements NuclearFeatureClient {
    public static final FuelCycleClient INSTANCE = new FuelCycleClient();

    private FuelCycleClient() {
    }
}
