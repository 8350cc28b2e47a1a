// Stand-in for the host: catnip's NBT helpers.
package net.createmod.catnip.nbt;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

public final class NBTHelper {

	private NBTHelper() {
	}

	/** The position NbtUtils.writeBlockPos wrote under {@code key} (an int array of three); null when there is none. */
	public static @Nullable BlockPos readBlockPos(CompoundTag nbt, String key) {
		int[] pos = nbt.getIntArray(key);
		return pos.length == 3 ? new BlockPos(pos[0], pos[1], pos[2]) : null;
	}
}
