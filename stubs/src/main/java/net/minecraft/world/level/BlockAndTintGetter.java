// Stand-in for the host: Minecraft's BlockAndTintGetter (block access for renderers).
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {
}
