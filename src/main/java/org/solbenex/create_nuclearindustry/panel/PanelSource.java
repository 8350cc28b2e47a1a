package org.solbenex.create_nuclearindustry.panel;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Something that can describe itself as a {@link PanelCard}. */
public interface PanelSource {

    /**
     * The card to show, or {@code null} if there is nothing to show.
     *
     * @param look point the player is looking at
     * @param detailed true for the details card (the player is sneaking)
     */
    @Nullable PanelCard panelCard(Vec3 look, boolean detailed);
}
