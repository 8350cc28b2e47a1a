// Stand-in for the host: Create's heat a processing recipe needs.
package com.simibubi.create.content.processing.recipe;

import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;

public enum HeatCondition {

	NONE(0xffffff), HEATED(0xe88300), SUPERHEATED(0x5c93e8);

	private final int color;

	HeatCondition(int color) {
		this.color = color;
	}

	public boolean testBlazeBurner(BlazeBurnerBlock.HeatLevel level) {
		if (this == SUPERHEATED)
			return level == BlazeBurnerBlock.HeatLevel.SEETHING;
		if (this == HEATED)
			return level != BlazeBurnerBlock.HeatLevel.NONE && level != BlazeBurnerBlock.HeatLevel.SMOULDERING;
		return true;
	}

	public BlazeBurnerBlock.HeatLevel visualizeAsBlazeBurner() {
		if (this == SUPERHEATED)
			return BlazeBurnerBlock.HeatLevel.SEETHING;
		if (this == HEATED)
			return BlazeBurnerBlock.HeatLevel.KINDLED;
		return BlazeBurnerBlock.HeatLevel.NONE;
	}

	public String serialize() {
		return name().toLowerCase(java.util.Locale.ROOT);
	}

	public String getTranslationKey() {
		return "recipe.heat_requirement." + serialize();
	}

	public int getColor() {
		return color;
	}
}
