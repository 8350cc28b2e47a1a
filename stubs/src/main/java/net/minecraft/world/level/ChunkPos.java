// Stand-in for the host: Minecraft's ChunkPos (the x and z of a 16x16 column).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
	public final int x;
	public final int z;

	public ChunkPos(int x, int z) {
		this.x = x;
		this.z = z;
	}

	public ChunkPos(BlockPos pos) {
		this(pos.getX() >> 4, pos.getZ() >> 4);
	}

	public ChunkPos(long packed) {
		this(getX(packed), getZ(packed));
	}

	public static long asLong(int x, int z) {
		return (long) x & 4294967295L | ((long) z & 4294967295L) << 32;
	}

	public static long asLong(BlockPos pos) {
		return asLong(pos.getX() >> 4, pos.getZ() >> 4);
	}

	public static int getX(long packed) {
		return (int) (packed & 4294967295L);
	}

	public static int getZ(long packed) {
		return (int) (packed >>> 32 & 4294967295L);
	}

	public long toLong() {
		return asLong(x, z);
	}

	public int getMinBlockX() {
		return x << 4;
	}

	public int getMinBlockZ() {
		return z << 4;
	}

	public int getMiddleBlockX() {
		return (x << 4) + 8;
	}

	public int getMiddleBlockZ() {
		return (z << 4) + 8;
	}

	public BlockPos getMiddleBlockPosition(int y) {
		return new BlockPos(getMiddleBlockX(), y, getMiddleBlockZ());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ChunkPos c && c.x == x && c.z == z;
	}

	@Override
	public int hashCode() {
		// Hashes the packed long, unlike Minecraft's own mix of x and z; equal positions still
		// hash alike.
		return Long.hashCode(toLong());
	}

	@Override
	public String toString() {
		return "[" + x + ", " + z + "]";
	}
}
