// Stand-in for the host: Create's item of an unfinished sequenced assembly.
package com.simibubi.create.content.processing.sequenced;

import net.minecraft.world.item.Item;

public class SequencedAssemblyItem extends Item {

	public SequencedAssemblyItem(Properties properties) {
		super(properties.stacksTo(1));
	}
}
