package org.solbenex.create_nuclearindustry.missile.link;

import java.util.List;

import net.minecraft.core.GlobalPos;

/**
 * A block that accepts tactical links made with the linker item.
 */
public interface TacticalDevice {

    /**
     * FULL and OUT_OF_RANGE are outcomes of toggleLink; the linker item shows the lower-cased name
     * as a message key suffix.
     */
    enum Result { ADDED, REMOVED, FULL, UNSUPPORTED, OUT_OF_RANGE }

    /** Toggles the link to the target: removes it if present, adds it otherwise. */
    Result toggleLink(GlobalPos target);

    /** Drops the link to the target, if any. */
    boolean unlink(GlobalPos target);

    /** Drops every link; used by the linker's sneak-click on the device. */
    void clearLinks();

    /**
     * Positions currently linked from this device.
     */
    List<GlobalPos> links();
}
