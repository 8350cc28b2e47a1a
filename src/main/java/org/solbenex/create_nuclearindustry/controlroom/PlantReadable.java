package org.solbenex.create_nuclearindustry.controlroom;

/**
 * The handful of things a monitor needs to know about any plant block entity.
 */
public interface PlantReadable {
	/**
	 * Which kind of plant this block entity reports as.
	 */
	TargetKind plantKind();

	boolean plantFormed();

	MonitorReading plantSample();
}
