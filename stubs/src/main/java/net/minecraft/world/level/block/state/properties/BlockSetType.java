// Stand-in for the host: Minecraft's BlockSetType (the kind of wood or metal of doors and gates).
package net.minecraft.world.level.block.state.properties;

public record BlockSetType(String name) {
	public static final BlockSetType OAK = new BlockSetType("oak");
	public static final BlockSetType IRON = new BlockSetType("iron");
}
