// Stand-in for the host: Create's cogwheel block.
package com.simibubi.create.content.kinetics.simpleRelays;

public class CogWheelBlock extends ShaftBlock {

	public CogWheelBlock(boolean large, Properties properties) {
		// The large flag is ignored in this stub, unlike Create, which keeps it to tell large
		// cogwheels from small ones.
		super(properties);
	}
}
