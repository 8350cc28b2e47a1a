// Stand-in for the host: catnip's NBT helpers.
package net.createmod.catnip.nbt;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

public final class NBTHelper {

	private NBTHelper() {
	}

	public static @Nullable BlockPos readBlockPos(CompoundTag nbt, String key) {
		if (!nbt.contains(key))
			return null;
		CompoundTag pos = nbt.getCompound(key);
		return new BlockPos(pos.getInt("X"), pos.getInt("Y"), pos.getInt("Z"));
	}
}
