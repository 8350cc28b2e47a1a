package org.solbenex.create_nuclearindustry.civildefense;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;

/**
 * Where producers report incoming threats, and where detectors read them back. Each level has
 * its own {@link ThreatBoard}; reports on the client side are ignored.
 */
public final class ThreatRegistry {

	/** How long a report keeps a threat alive after its estimated arrival. */
	public static final int REPORT_GRACE_TICKS = 40;

	/**
	 * Weak keys let an unloaded level and its board be collected. This map has no locking of its
	 * own.
	 */
	private static final Map<Level, ThreatBoard> BOARDS = new WeakHashMap<>();

	private ThreatRegistry() {
	}

	/**
	 * Reports or refreshes a threat. Pass the same {@code source} each time a producer re-reports:
	 * the entry is keyed on it, so a re-report re-aims and re-times the one threat rather than
	 * adding another.
	 *
	 * <p>The threat stays on the board for {@value #REPORT_GRACE_TICKS} ticks past its impact time,
	 * counted from the latest report.
	 */
	public static void report(Level level, Object source, BlockPos impactPos, int radius, int ticksToImpact) {
		if (level.isClientSide) {
			return;
		}
		// Threats are stored in world space.
		impactPos = ShipSpace.worldBlock(level, impactPos);
		long now = level.getGameTime();
		// A negative delay counts as immediate impact. For example, at game time 1000 with 60
		// ticks, impact is 1060 and expiry is 1100.
		int ttl = Math.max(0, ticksToImpact);
		board(level).put(source, new ThreatBoard.Threat(
			impactPos.getX(), impactPos.getY(), impactPos.getZ(),
			radius,
			now + ttl,
			now + ttl + REPORT_GRACE_TICKS));
	}

	/** Removes the threat reported under {@code source}. */
	public static void withdraw(Level level, Object source) {
		if (level.isClientSide) {
			return;
		}
		// Reads without creating, so withdrawing from a level with no board allocates nothing.
		ThreatBoard board = BOARDS.get(level);
		if (board != null) {
			board.remove(source);
		}
	}

	/**
	 * Reports a one-off threat with no producer behind it. It counts as impacting now and lapses
	 * after {@code ticks}.
	 */
	public static void raise(Level level, BlockPos impactPos, int radius, int ticks) {
		if (level.isClientSide) {
			return;
		}
		impactPos = ShipSpace.worldBlock(level, impactPos);
		long now = level.getGameTime();
		// A new key each time means the threat can never be replaced or withdrawn; it only leaves
		// the board when it lapses.
		board(level).put(new Object(), new ThreatBoard.Threat(
			impactPos.getX(), impactPos.getY(), impactPos.getZ(),
			radius, now, now + Math.max(0, ticks)));
	}

	/** The current threat from {@code source}, if it has not lapsed. */
	@Nullable
	public static ThreatBoard.Threat find(Level level, Object source) {
		ThreatBoard board = BOARDS.get(level);
		if (board == null) {
			return null;
		}
		// Pruning first stops a lapsed threat from being returned.
		board.prune(level.getGameTime());
		return board.get(source);
	}

	/**
	 * The soonest threat that reaches {@code listener} with a radius of {@code listenRadius}, or
	 * null. Prunes lapsed reports as a side effect, so this answers for the moment it is asked.
	 */
	@Nullable
	public static ThreatBoard.Threat threatening(Level level, BlockPos listener, int listenRadius) {
		ThreatBoard board = BOARDS.get(level);
		if (board == null) {
			return null;
		}
		// Compare in world space, as the reports are stored.
		listener = ShipSpace.worldBlock(level, listener);
		return board.soonestReaching(listener.getX(), listener.getZ(), listenRadius, level.getGameTime());
	}

	/** Empties the board for {@code level}. */
	public static void clear(Level level) {
		ThreatBoard board = BOARDS.get(level);
		if (board != null) {
			board.clear();
		}
	}

	private static ThreatBoard board(Level level) {
		return BOARDS.computeIfAbsent(level, ignored -> new ThreatBoard());
	}
}
