// Stand-in for the host: Minecraft's DisplayInfo (how an advancement shows).
package net.minecraft.advancements;

import java.util.Optional;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class DisplayInfo {
    private final Optional<ResourceLocation> background;
    private final AdvancementType type;
    private final boolean hidden;

    /**
     * Drops icon, title, description, showToast and announceChat, which Minecraft's DisplayInfo
     * keeps.
     */
    public DisplayInfo(ItemStack icon, Component title, Component description, Optional<ResourceLocation> background,
                       AdvancementType type, boolean showToast, boolean announceChat, boolean hidden) {
        this.background = background;
        this.type = type;
        this.hidden = hidden;
    }

    public Optional<ResourceLocation> getBackground() {
        return background;
    }

    public AdvancementType getType() {
        return type;
    }

    public boolean isHidden() {
        return hidden;
    }
}
