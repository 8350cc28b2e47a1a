// Stand-in for the host: Minecraft's ContainerData (numbered int values shared by a menu).
package net.minecraft.world.inventory;

public interface ContainerData {
	int get(int index);

	void set(int index, int value);

	int getCount();
}
