// Stand-in for the host: Create's game test helper, a GameTestHelper over the same test.
package com.simibubi.create.infrastructure.gametest;

import net.minecraft.gametest.framework.GameTestHelper;

public class CreateGameTestHelper extends GameTestHelper {

	protected CreateGameTestHelper(GameTestHelper original) {
		super(original);
	}

	public static CreateGameTestHelper of(GameTestHelper original) {
		return original instanceof CreateGameTestHelper helper ? helper : new CreateGameTestHelper(original);
	}
}
