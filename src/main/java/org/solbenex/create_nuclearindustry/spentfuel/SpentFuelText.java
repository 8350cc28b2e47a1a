package org.solbenex.create_nuclearindustry.spentfuel;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** The text of a cooling grade: one key, one color. */
public final class SpentFuelText {
	public static final String PREFIX = "create_nuclearindustry.spent_fuel.";

	private SpentFuelText() {
	}

	/**
	 * The grade's {@code grade.<id>} translation key, styled with the grade's
	 * own {@link #color color}.
	 */
	public static MutableComponent grade(CoolingGrade grade) {
		// For grade id x the key is create_nuclearindustry.spent_fuel.grade.x.
		return Component.translatable(PREFIX + "grade." + grade.id()).withStyle(color(grade));
	}

	/** The display color of a grade. */
	public static ChatFormatting color(CoolingGrade grade) {
		// The switch has no default, so adding a grade fails to compile until it gets a color.
		return switch (grade) {
			case HOT -> ChatFormatting.RED;
			case WARM -> ChatFormatting.GOLD;
			case COOLED -> ChatFormatting.AQUA;
			case AGED -> ChatFormatting.GREEN;
		};
	}
}
