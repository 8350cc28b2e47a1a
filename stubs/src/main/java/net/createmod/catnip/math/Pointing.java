// Stand-in for the host: catnip's pointing direction of Ponder hints.
package net.createmod.catnip.math;

public enum Pointing {
	/**
	 * Catnip's Pointing also has UP, which this stub lacks.
	 */
	LEFT, DOWN, RIGHT;
}
