// Stand-in for the host: Create's language helpers.
package com.simibubi.create.foundation.utility;

import com.simibubi.create.Create;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class CreateLang {

	private CreateLang() {
	}

	public static MutableComponent translateDirect(String key, Object... args) {
		// Arguments pass unconverted, unlike Create's.
		return Component.translatable(Create.ID + "." + key, args);
	}
}
