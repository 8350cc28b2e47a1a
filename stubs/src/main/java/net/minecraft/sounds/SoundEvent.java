// Stand-in for the host: Minecraft's SoundEvent (a named sound).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/**
 * Only the location is kept here, while Minecraft's SoundEvent can also hold a fixed range, which
 * this stub has no way to make.
 */
public class SoundEvent {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
        return new SoundEvent(location);
    }

    public ResourceLocation getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return "SoundEvent[" + location + "]";
    }
}
