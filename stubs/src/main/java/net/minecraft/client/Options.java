// Stand-in for the host: the client options.
package net.minecraft.client;

public class Options {
	public boolean hideGui;
	public final KeyMapping keyInventory = new KeyMapping("key.inventory", 69, "key.categories.inventory");
	public final KeyMapping keySwapOffhand = new KeyMapping("key.swapOffhand", 70, "key.categories.inventory");
	public final KeyMapping[] keyHotbarSlots = new KeyMapping[9];
	private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);

	public Options() {
		for (int i = 0; i < 9; i++)
			keyHotbarSlots[i] = new KeyMapping("key.hotbar." + (i + 1), 49 + i, "key.categories.inventory");
	}

	public OptionInstance<ParticleStatus> particles() {
		return particles;
	}
}
