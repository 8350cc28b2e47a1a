// Stand-in for the host: Create's sequenced gearshift instruction kinds.
package com.simibubi.create.content.kinetics.transmission.sequencer;

public enum SequencerInstructions {
	TURN_ANGLE(true), TURN_DISTANCE(true), DELAY(false), AWAIT(false), END(false);

	private final boolean propagates;

	SequencerInstructions(boolean propagates) {
		this.propagates = propagates;
	}

	public boolean needsPropagation() {
		return propagates;
	}
}
