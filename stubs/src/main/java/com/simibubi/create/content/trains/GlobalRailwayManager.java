// Stand-in for the host: Create's record of all trains.
package com.simibubi.create.content.trains;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.simibubi.create.content.trains.entity.Train;

public class GlobalRailwayManager {

	public Map<UUID, Train> trains = new HashMap<>();
}
