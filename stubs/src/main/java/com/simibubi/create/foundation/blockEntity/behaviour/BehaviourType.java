// Stand-in for the host: Create's key for a block entity behaviour.
package com.simibubi.create.foundation.blockEntity.behaviour;

public class BehaviourType<T extends BlockEntityBehaviour> {

	public BehaviourType(String name) {
	}
}
