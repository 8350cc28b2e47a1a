// Stand-in for the host: Minecraft's Clearable.
package net.minecraft.world;

public interface Clearable {
	void clearContent();
}
