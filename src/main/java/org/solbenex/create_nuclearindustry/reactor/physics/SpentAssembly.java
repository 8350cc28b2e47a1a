package org.solbenex.create_nuclearindustry.reactor.physics;

/** A burnt-out assembly as it leaves the core: its fuel kind and the enrichment it was loaded at. */
public record SpentAssembly(FuelKind kind, float enrichment) {

    public static SpentAssembly uranium(float enrichment) {
        return new SpentAssembly(FuelKind.URANIUM, enrichment);
    }
}
