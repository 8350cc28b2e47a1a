// Stand-in for the host: Create's kind of contraption, which makes empty contraptions of its kind.
package com.simibubi.create.api.contraption;

import java.util.function.Supplier;

import com.simibubi.create.content.contraptions.Contraption;

public final class ContraptionType {

	public final Supplier<? extends Contraption> factory;

	public ContraptionType(Supplier<? extends Contraption> factory) {
		this.factory = factory;
	}
}
