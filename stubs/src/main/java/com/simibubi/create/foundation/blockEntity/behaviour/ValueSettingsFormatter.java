// Stand-in for the host: Create's formatter of value settings.
package com.simibubi.create.foundation.blockEntity.behaviour;

import java.util.function.Function;

import net.minecraft.network.chat.MutableComponent;

public class ValueSettingsFormatter {

	/**
	 * Drops the function. Create's version keeps it to format values.
	 */
	public ValueSettingsFormatter(Function<ValueSettingsBehaviour.ValueSettings, MutableComponent> formatter) {
	}
}
