// Stand-in for the host: Sable's container of a level's sub-levels.
package dev.ryanhcode.sable.api.sublevel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class SubLevelContainer {

	protected final Map<UUID, SubLevel> subLevels = new LinkedHashMap<>();
	protected final List<SubLevelObserver> observers = new ArrayList<>();

	/** Without Sable no level has a container. */
	public static @Nullable SubLevelContainer getContainer(Level level) {
		return null;
	}

	public static @Nullable ServerSubLevelContainer getContainer(ServerLevel level) {
		return null;
	}

	public List<SubLevel> getAllSubLevels() {
		return new ArrayList<>(subLevels.values());
	}

	public @Nullable SubLevel getSubLevel(UUID id) {
		return subLevels.get(id);
	}

	public void addObserver(SubLevelObserver observer) {
		observers.add(observer);
	}
}
