package org.solbenex.create_nuclearindustry.maintenance.incident;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;
import org.solbenex.create_nuclearindustry.maintenance.MaintenanceConfig;

/**
 * The server-wide operations record: a bounded list of recent {@link Incident}s, newest
 * first, persisted in the overworld's saved data. Every writer comes through
 * {@link #record}, which also handles the world-space position, the chat notice for
 * notable events, and the config gate.
 */
public final class IncidentLog extends SavedData {
	private static final String NAME = "create_nuclearindustry_incidents";

	/** Chat notices go to players within this radius of the incident. */
	public static final double NOTICE_RADIUS = 128;

	private final List<Incident> incidents = new ArrayList<>();

	public static IncidentLog get(MinecraftServer server) {
		// Always stored on the overworld so every dimension shares one record.
		return server.overworld().getDataStorage().computeIfAbsent(
				new SavedData.Factory<>(IncidentLog::new, IncidentLog::load, null),
				NAME);
	}

	/**
	 * Logs one event: world-space position (the parameter may be ship-local), the record,
	 * and the chat notice. Inert with the log disabled or off the server side.
	 *
	 * @param ines the rating; the type's own rating is used when that is higher
	 * @param detail free-form disambiguation ("#7", "130%"); empty or null omits it
	 */
	public static void record(Level level, BlockPos pos, IncidentType type, int ines, String detail) {
		// Client-side levels and a disabled log are dropped silently, with no record and no
		// notice.
		if (!(level instanceof ServerLevel sl) || !MaintenanceConfig.incidentLogOn()) return;
		// The type's own rating is a floor; passing -1 keeps the default rating.
		int rated = Math.max(type.ines(), ines);
		// Converted before storing and before the distance check, so a ship-local position is
		// compared in world space.
		pos = ShipSpace.worldBlock(level, pos);
		// Time comes from the overworld so entries from every dimension share one clock.
		Incident incident = new Incident(sl.getServer().overworld().getGameTime(),
				sl.dimension().location().toString(), pos.immutable(), type, rated,
				detail == null ? "" : detail);
		get(sl.getServer()).add(incident);

		// Chat notice: rated events, drills and earthquakes only.
		if (rated >= 1 || type == IncidentType.DRILL || type == IncidentType.EARTHQUAKE) {
			Component line = incident.line();
			// Only players in the incident's own dimension are considered, within NOTICE_RADIUS
			// (128 blocks).
			for (ServerPlayer player : sl.players())
				if (player.blockPosition().distSqr(pos) <= NOTICE_RADIUS * NOTICE_RADIUS)
					player.sendSystemMessage(line);
		}
	}

	/** Logs at the type's default rating. */
	public static void record(Level level, BlockPos pos, IncidentType type) {
		record(level, pos, type, -1, "");
	}

	private void add(Incident incident) {
		// Newest goes first; the oldest falls off the end when the list is over the limit.
		incidents.add(0, incident);
		// At least one entry is always kept, even if the configured size is 0 or negative.
		while (incidents.size() > Math.max(1, MaintenanceConfig.incidentLogSize))
			incidents.remove(incidents.size() - 1);
		setDirty();
	}

	/** Newest first, read-only. */
	public List<Incident> incidents() {
		return Collections.unmodifiableList(incidents);
	}

	/** The worst INES of the last {@code count} entries, or -1 when there are none. */
	public int worst(int count) {
		int worst = -1;
		// count is the number of newest entries to scan; a count of 0 or less returns -1.
		for (int i = 0; i < Math.min(count, incidents.size()); i++)
			worst = Math.max(worst, incidents.get(i).ines());
		return worst;
	}

	public void clear() {
		incidents.clear();
		setDirty();
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		ListTag list = new ListTag();
		for (Incident incident : incidents) list.add(incident.save());
		tag.put("Incidents", list);
		return tag;
	}

	private static IncidentLog load(CompoundTag tag, HolderLookup.Provider registries) {
		IncidentLog log = new IncidentLog();
		// Entries keep their saved newest-first order; the size limit is only applied on the next
		// add.
		for (Tag entry : tag.getList("Incidents", Tag.TAG_COMPOUND))
			log.incidents.add(Incident.load((CompoundTag) entry));
		return log;
	}
}
