// Stand-in for the host: Minecraft's LevelTickAccess (the scheduled ticks of one kind in a level).
package net.minecraft.world.ticks;

import net.minecraft.core.BlockPos;

public interface LevelTickAccess<T> {
	boolean hasScheduledTick(BlockPos pos, T type);
}
