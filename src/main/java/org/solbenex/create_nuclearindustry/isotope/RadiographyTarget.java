package org.solbenex.create_nuclearindustry.isotope;

import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Something the radiography camera can report on: its current picture, one component per line.
 */
public interface RadiographyTarget {
    /**
     * Returns the lines in display order; the camera shows them from the top, cut off at the
     * source's depth.
     */
    List<Component> radiograph();
}
