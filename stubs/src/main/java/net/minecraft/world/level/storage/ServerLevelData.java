// Stand-in for the host: Minecraft's ServerLevelData (a server level's saved settings).
package net.minecraft.world.level.storage;

public interface ServerLevelData {
	void setGameTime(long time);

	/** The settings of a server level, read from the level itself. */
	final class Plain implements ServerLevelData {
		private final net.minecraft.server.level.ServerLevel level;

		public Plain(net.minecraft.server.level.ServerLevel level) {
			this.level = level;
		}

		@Override
		public void setGameTime(long time) {
			level.setGameTime(time);
		}
	}
}
