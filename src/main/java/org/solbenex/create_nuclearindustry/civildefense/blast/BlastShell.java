package org.solbenex.create_nuclearindustry.civildefense.blast;

/**
 * A thin annulus of the XZ disc, enumerated without materialising the whole disc.
 *
 * Each x is handled once: the z extent of the outer circle, and of the inner circle where it
 * reaches, is found as an exact integer bound, and only the columns between the two are visited.
 */
public final class BlastShell
{
	private BlastShell() { }

	/** Called with the per-column offset from the origin. Return {@code false} to stop. */
	@FunctionalInterface
	public interface ColumnVisitor
	{
		boolean visit(int dx, int dz);
	}

	/**
	 * Enumerates every column of the annulus between {@code inner} and {@code outer}.
	 *
	 * @param inner radius already covered, excluded; {@code <= 0} takes the whole disc
	 * @param outer outer radius, inclusive
	 * @return the number of columns visited, whether or not the visitor stopped early
	 */
	public static int ringColumns(double inner, double outer, ColumnVisitor visitor)
	{
		// Columns beyond the floor of the outer radius cannot satisfy dx*dx <= outer*outer, so the
		// loop stops there.
		int reach = (int) Math.floor(outer);

		double inner2 = inner * inner;
		double outer2 = outer * outer;

		int visited = 0;

		for(int dx = -reach; dx <= reach; dx++)
		{
			double rest = outer2 - (double) dx * dx;

			if(rest < 0.0)
				continue;

			int zOut = widest(rest);
			// -1 marks a column the inner circle does not reach; such a column is visited as one
			// unbroken run.
			int zIn = inner > 0.0 && inner2 - (double) dx * dx >= 0.0 ? widest(inner2 - (double) dx * dx) : -1;

			// The disc is one run; the disc minus the covered region is one or two.
			// The run stops where the covered region begins and starts where it ends.
			int firstEnd = zIn < 0 ? zOut : Math.min(zOut, -zIn - 1);

			// With zIn >= 0 this run ends at -zIn-1, just before the covered span [-zIn, zIn];
			// e.g. outer 5, inner 3, dx 0 gives zOut 5, zIn 3, so -5..-4 here and 4..5 below.
			for(int dz = -zOut; dz <= firstEnd; dz++)
			{
				visited++;

				if(!visitor.visit(dx, dz))
					return visited;
			}

			// The max only matters when the inner bound exceeds the outer, which leaves this loop
			// empty.
			if(zIn >= 0)
				for(int dz = Math.max(zIn + 1, -zOut); dz <= zOut; dz++)
				{
					visited++;

					if(!visitor.visit(dx, dz))
						return visited;
				}
		}

		return visited;
	}

	/** The largest column offset whose square does not exceed {@code limit}. */
	static int widest(double limit)
	{
		// The floating-point square root is only an estimate; correct it in both directions
		// so the result is exact.
		int n = (int) Math.floor(Math.sqrt(limit));

		// Correcting down first and then up makes the result exact even when sqrt is off by one
		// either way; limit 0 gives 0.
		while(n > 0 && (double) n * n > limit)
			n--;

		while((double) (n + 1) * (n + 1) <= limit)
			n++;

		return n;
	}
}
