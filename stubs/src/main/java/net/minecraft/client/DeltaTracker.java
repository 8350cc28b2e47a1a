// Stand-in for the host: the frame time tracker.
package net.minecraft.client;

public interface DeltaTracker {
	DeltaTracker ZERO = new Timer();

	float getGameTimeDeltaPartialTick(boolean runsNormally);

	default float getGameTimeDeltaTicks() {
		return 0F;
	}

	default float getRealtimeDeltaTicks() {
		return 0F;
	}

	class Timer implements DeltaTracker {
		public float partialTick;

		@Override
		public float getGameTimeDeltaPartialTick(boolean runsNormally) {
			return partialTick;
		}
	}
}
