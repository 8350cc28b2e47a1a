// Stand-in for the host: Minecraft's AdvancementType (the frame of an advancement).
package net.minecraft.advancements;

import java.util.Locale;
import net.minecraft.util.StringRepresentable;

public enum AdvancementType implements StringRepresentable {
    TASK,
    CHALLENGE,
    GOAL;

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
