// Stand-in for the host: catnip's animation clock, read from the level's game time.
package net.createmod.catnip.animation;

import net.minecraft.world.level.LevelAccessor;

public final class AnimationTickHolder {

	private static int ticks;
	private static float partialTicks;

	private AnimationTickHolder() {
	}

	public static int getTicks() {
		return ticks;
	}

	public static int getTicks(LevelAccessor level) {
		return ticks;
	}

	public static float getPartialTicks() {
		return partialTicks;
	}

	public static float getPartialTicks(LevelAccessor level) {
		return partialTicks;
	}

	public static float getRenderTime() {
		return getTicks() + getPartialTicks();
	}

	public static float getRenderTime(LevelAccessor level) {
		return getTicks(level) + getPartialTicks(level);
	}
}
