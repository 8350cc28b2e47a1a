package org.solbenex.create_nuclearindustry.civildefense.blastdoor;

/**
 * Pure math for the blast door animation, kept free of Minecraft types: timing,
 * clamping, and the per cell answer (which leaf cell, {@code i} columns from the
 * pocket, is shut/moving/open at a given offset).
 *
 * <p>The animation position is a single {@code offset} in
 * {@code [0, width]}: {@code 0} is fully closed, {@code width} is fully open.
 */
public final class BlastDoorTravel {

	private BlastDoorTravel() {
	}

	/**
	 * A leaf cell's physical phase at a given {@code offset}.
	 */
	public enum Cell {
		CLOSED, MOVING, OPEN
	}

	/**
	 * Blocks advanced per tick by an RPM input: {@code |rpm| / 60 / 20 *
	 * blocksPerRevolution}, with a negative {@code blocksPerRevolution} treated as zero.
	 */
	public static double rotationRate(double rpm, double blocksPerRevolution) {
		// 20 ticks per second; e.g. 60 rpm at 2 blocks per revolution gives 1/60/20*60*2 = 0.1
		// blocks per tick.
		return Math.abs(rpm) / 60.0 / 20.0 * Math.max(0.0, blocksPerRevolution);
	}

	/**
	 * Blocks advanced per tick by a redstone-driven door: a fixed transit
	 * taking {@code ticksPerBlock} ticks per block (at least one).
	 */
	public static double redstoneRate(int ticksPerBlock) {
		// Clamping to one avoids dividing by zero or a negative rate; 20 ticks per block gives
		// 0.05.
		return 1.0 / Math.max(1, ticksPerBlock);
	}

	/**
	 * Advances {@code offset} one tick toward fully open ({@code opening = true}) or
	 * fully closed, clamped to {@code [0, width]}.
	 */
	public static double step(double offset, int width, double rate, boolean opening) {
		double next = offset + (opening ? rate : -rate);
		// Clamping keeps offset in [0, width] however large the rate.
		return Math.max(0.0, Math.min(width, next));
	}

	/**
	 * The phase of the cell {@code fromPocket} columns in from the pocket wall, at
	 * {@code offset}. A cell is closed only while the door is fully shut, open once
	 * {@code offset} reaches {@code width - fromPocket}, and moving in between.
	 */
	public static Cell cell(int fromPocket, int width, double offset) {
		// Any offset above zero puts every cell in motion at once.
		if (offset <= 0.0)
			return Cell.CLOSED;
		// The tolerance lets a cell count as open despite floating-point drift in accumulated
		// steps; e.g. width 3, fromPocket 1 opens at offset 2.
		if (offset >= width - fromPocket - 1e-9)
			return Cell.OPEN;
		return Cell.MOVING;
	}

	/**
	 * Redstone analog of open progress: {@code round(15 * offset / width)}, clamped
	 * to {@code [1, 15]} once opening. Zero while closed or when {@code width} is not positive.
	 */
	public static int comparatorSignal(double offset, int width) {
		if (width <= 0 || offset <= 0.0)
			return 0;
		// The floor of 1 keeps a slightly open door distinguishable from a closed one; e.g. offset
		// 0.5 of 4 rounds to 2.
		return Math.max(1, Math.min(15, (int) Math.round(15.0 * offset / width)));
	}
}
