// Stand-in for the host: Minecraft's Enchantment.
package net.minecraft.world.item.enchantment;

public class Enchantment {
}
