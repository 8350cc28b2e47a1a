// Stand-in for the host: Minecraft's AdvancementType (the frame of an advancement).
package net.minecraft.advancements;

import java.util.Locale;
import net.minecraft.ChatFormatting;
import net.minecraft.util.StringRepresentable;

public enum AdvancementType implements StringRepresentable {
    TASK(ChatFormatting.GREEN),
    CHALLENGE(ChatFormatting.DARK_PURPLE),
    GOAL(ChatFormatting.GREEN);

    AdvancementType(ChatFormatting chatColor) {
    }

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
