// Stand-in for the host: Minecraft's Heightmap (the kinds of column heights).
package net.minecraft.world.level.levelgen;

import net.minecraft.util.StringRepresentable;

public class Heightmap {
	/**
	 * Only a name per type; the game's types also hold a block test.
	 */
	public enum Types implements StringRepresentable {
		WORLD_SURFACE_WG("WORLD_SURFACE_WG"),
		WORLD_SURFACE("WORLD_SURFACE"),
		OCEAN_FLOOR_WG("OCEAN_FLOOR_WG"),
		OCEAN_FLOOR("OCEAN_FLOOR"),
		MOTION_BLOCKING("MOTION_BLOCKING"),
		MOTION_BLOCKING_NO_LEAVES("MOTION_BLOCKING_NO_LEAVES");

		public static final StringRepresentable.EnumCodec<Types> CODEC = StringRepresentable.fromEnum(Types::values);

		private final String serializationKey;

		Types(String serializationKey) {
			this.serializationKey = serializationKey;
		}

		@Override
		public String getSerializedName() {
			return serializationKey;
		}
	}
}
