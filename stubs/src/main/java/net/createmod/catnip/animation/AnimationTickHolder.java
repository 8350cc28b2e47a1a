// Stand-in for the host: catnip's animation clock; it stays at tick 0 (nothing here advances it).
package net.createmod.catnip.animation;

import net.minecraft.world.level.LevelAccessor;

public final class AnimationTickHolder {

	private AnimationTickHolder() {
	}

	public static int getTicks() {
		return 0;
	}

	public static int getTicks(LevelAccessor level) {
		return 0;
	}

	/**
	 * Always 0 here, while catnip returns the current frame's partial tick.
	 */
	public static float getPartialTicks() {
		return 0;
	}

	public static float getPartialTicks(LevelAccessor level) {
		return 0;
	}

	public static float getRenderTime() {
		return getTicks() + getPartialTicks();
	}

	public static float getRenderTime(LevelAccessor level) {
		return getTicks(level) + getPartialTicks(level);
	}
}
