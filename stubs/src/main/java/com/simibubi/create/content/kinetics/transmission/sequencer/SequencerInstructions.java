// Stand-in for the host: Create's sequenced gearshift instruction kinds.
package com.simibubi.create.content.kinetics.transmission.sequencer;

public enum SequencerInstructions {
	/**
	 * Create's own enum also has TURN_ANGLE, DELAY, AWAIT and END, while this stub defines only
	 * TURN_DISTANCE.
	 */
	TURN_DISTANCE
}
