// Stand-in for the host: Create's train, a list of carriages.
package com.simibubi.create.content.trains.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Train {

	public UUID id;
	public List<Carriage> carriages = new ArrayList<>();
	public boolean derailed;
}
