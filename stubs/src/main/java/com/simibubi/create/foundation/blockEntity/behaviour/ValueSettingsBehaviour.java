// Stand-in for the host: Create's interface of behaviours edited on a value settings board.
package com.simibubi.create.foundation.blockEntity.behaviour;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

public interface ValueSettingsBehaviour {

	record ValueSettings(int row, int value) {
	}

	ValueSettings getValueSettings();

	void setValueSettings(Player player, ValueSettings valueSetting, boolean ctrlDown);

	ValueSettingsBoard createBoard(Player player, BlockHitResult hitResult);

	default String getClipboardKey() {
		return "Settings";
	}

	/** Sounds are not heard here. */
	default void playFeedbackSound(BlockEntityBehaviour origin) {
	}
}
