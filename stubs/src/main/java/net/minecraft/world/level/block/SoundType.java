// Stand-in for the host: Minecraft's SoundType (the sounds of a block; nothing is heard here).
package net.minecraft.world.level.block;

public class SoundType {
	public static final SoundType STONE = new SoundType(1.0F, 1.0F);
	public static final SoundType WOOD = new SoundType(1.0F, 1.0F);
	public static final SoundType GRAVEL = new SoundType(1.0F, 1.0F);
	public static final SoundType GLASS = new SoundType(1.0F, 1.0F);
	public static final SoundType METAL = new SoundType(1.0F, 1.5F);
	public static final SoundType COPPER = new SoundType(1.0F, 1.0F);
	public static final SoundType BASALT = new SoundType(1.0F, 1.0F);
	public static final SoundType DEEPSLATE = new SoundType(1.0F, 1.0F);
	public static final SoundType NETHERITE_BLOCK = new SoundType(1.0F, 1.0F);

	/**
	 * Volume and pitch are dropped; Minecraft's SoundType also keeps them with its sound events.
	 */
	public SoundType(float volume, float pitch) {
	}
}
