// Stand-in for the host: Minecraft's ServerLevelData (a server level's saved settings).
package net.minecraft.world.level.storage;

import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;

public interface ServerLevelData {
	String getLevelName();

	GameType getGameType();

	GameRules getGameRules();

	long getGameTime();

	long getDayTime();

	void setGameTime(long time);

	void setDayTime(long time);

	boolean isRaining();

	boolean isThundering();

	/** The settings of a server level, read from the level itself. */
	final class Plain implements ServerLevelData {
		private final net.minecraft.server.level.ServerLevel level;
		private GameType gameType = GameType.SURVIVAL;

		public Plain(net.minecraft.server.level.ServerLevel level) {
			this.level = level;
		}

		@Override
		public String getLevelName() {
			return level.dimension().location().getPath();
		}

		@Override
		public GameType getGameType() {
			return gameType;
		}

		public void setGameType(GameType gameType) {
			this.gameType = gameType;
		}

		@Override
		public GameRules getGameRules() {
			return level.getGameRules();
		}

		@Override
		public long getGameTime() {
			return level.getGameTime();
		}

		@Override
		public long getDayTime() {
			return level.getDayTime();
		}

		@Override
		public void setGameTime(long time) {
			level.setGameTime(time);
		}

		@Override
		public void setDayTime(long time) {
			level.setDayTime(time);
		}

		@Override
		public boolean isRaining() {
			return level.isRaining();
		}

		@Override
		public boolean isThundering() {
			return level.isThundering();
		}
	}
}
