// Stand-in for the host: Minecraft's Attribute (a named number with a default, e.g. movement speed).
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
	private final String descriptionId;
	private final double defaultValue;

	protected Attribute(String descriptionId, double defaultValue) {
		this.descriptionId = descriptionId;
		this.defaultValue = defaultValue;
	}

	/**
	 * This factory exists only in the stub; Minecraft builds attributes as RangedAttribute with
	 * bounds.
	 */
	public static Attribute of(String descriptionId, double defaultValue) {
		return new Attribute(descriptionId, defaultValue);
	}

	public double getDefaultValue() {
		return defaultValue;
	}

	@Override
	public String toString() {
		return descriptionId;
	}
}
