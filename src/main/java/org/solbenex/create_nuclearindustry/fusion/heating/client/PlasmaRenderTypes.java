/*
 * Gives the fusion renderers one name, PLASMA, for their glow. It points at the rocket effects'
 * plain glow render type, so plasma and rocket glows draw with the very same type.
 */
package org.solbenex.create_nuclearindustry.fusion.heating.client;

import net.minecraft.client.renderer.RenderType;

import org.solbenex.create_nuclearindustry.missile.fx.client.RocketRenderTypes;

/**
 * The glowing plasma's render type: vertex-coloured quads on the vanilla position-colour shader,
 * blended additively, seen from both sides and writing no depth, so overlapping glows add up.
 * Shared by the tokamak torus and the beam and conduit renderers.
 */
public final class PlasmaRenderTypes {

    // The rocket effects' plain glow has exactly these settings.
    public static final RenderType PLASMA = RocketRenderTypes.GLOW_PLAIN;

    /**
     * Only the constant is used; the class is never instantiated.
     */
    private PlasmaRenderTypes() {
    }
}
