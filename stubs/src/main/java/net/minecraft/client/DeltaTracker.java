// Stand-in for the host: the frame time tracker.
package net.minecraft.client;

public interface DeltaTracker {

	float getGameTimeDeltaPartialTick(boolean runsNormally);

	class Timer implements DeltaTracker {
		public float partialTick;

		@Override
		public float getGameTimeDeltaPartialTick(boolean runsNormally) {
			// Ignores runsNormally, which Minecraft's timer honours.
			return partialTick;
		}
	}
}
