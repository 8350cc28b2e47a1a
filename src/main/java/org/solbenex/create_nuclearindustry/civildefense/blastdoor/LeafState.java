package org.solbenex.create_nuclearindustry.civildefense.blastdoor;

import net.minecraft.util.StringRepresentable;

/**
 * A blast door leaf cell's phase, as a blockstate property, mirroring
 * {@link BlastDoorTravel.Cell}.
 */
public enum LeafState implements StringRepresentable {
	/**
	 * The serialized names are stored in blockstates, so renaming them changes saved and model
	 * data.
	 */
	CLOSED("closed"),
	MOVING("moving"),
	OPEN("open");

	private final String name;

	LeafState(String name) {
		this.name = name;
	}

	/** The blockstate value mirroring a physical {@link BlastDoorTravel.Cell}. */
	public static LeafState of(BlastDoorTravel.Cell cell) {
		// A switch expression without default fails to compile if Cell gains a constant, keeping
		// the two enums in step.
		return switch (cell) {
			case CLOSED -> CLOSED;
			case MOVING -> MOVING;
			case OPEN -> OPEN;
		};
	}

	@Override
	public String getSerializedName() {
		return name;
	}
}
