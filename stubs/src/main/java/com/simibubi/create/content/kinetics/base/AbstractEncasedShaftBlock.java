// Stand-in for the host: Create's encased shaft block, an axis-placed rotating block.
package com.simibubi.create.content.kinetics.base;

public abstract class AbstractEncasedShaftBlock extends RotatedPillarKineticBlock {

	public AbstractEncasedShaftBlock(Properties properties) {
		super(properties);
	}
}
