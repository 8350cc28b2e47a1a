// Stand-in for the host: Minecraft's TooltipComponent (extra data shown in an item tooltip).
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
