package org.solbenex.create_nuclearindustry.reactor.pwr.accident;

/**
 * Molten-fuel relocation as pure math: each relocation carries some energy,
 * every hop or erosion spends some, and whatever cell runs out freezes in
 * place.
 *
 * <p>Energy is one scalar: {@code heat * 4 + step} (0..31), so heat is
 * {@code energy / 4} and the spread step is {@code energy % 4}. Costs:</p>
 *
 * <ul>
 *   <li>open below: fall 1</li>
 *   <li>meltable below: melt 2, or rest 2 without block destruction</li>
 *   <li>catcher below: spread 2, or rest 3 if it cannot spread</li>
 *   <li>corium below: rest 1</li>
 *   <li>anything else below: rest 2</li>
 *   <li>water adjacent: quench 8, whatever is below</li>
 * </ul>
 *
 * <p>Pure functions; the host decides melt eligibility and applies the
 * action.</p>
 */
public final class CoriumModel {

    private CoriumModel() {}

    /** Hottest relocation the block states encode. */
    public static final int MAX_HEAT = 7;

    /** Largest spread step. */
    public static final int MAX_STEP = 3;

    /** Energy encodes (heat, step) as {@code heat * 4 + step}: 0..31. */
    public static final int MAX_ENERGY = (MAX_HEAT + 1) * 4 - 1;

    /** Free fall. */
    public static final int FALL_COST = 1;

    /** Melting a block below. */
    public static final int MELT_COST = 2;

    /** Spreading sideways across the catcher. */
    public static final int SPREAD_COST = 2;

    /** Coming to rest on a block that is not melted. */
    public static final int REST_COST = 2;

    /** Joining a pool of corium below. */
    public static final int POOL_COST = 1;

    /** Resting on the catcher when it cannot spread. */
    public static final int CATCHER_COST = 3;

    /** Water adjacent: the boiling itself. */
    public static final int QUENCH_COST = 8;

    /** What stops the fall from below. */
    public enum Below { OPEN, MELTABLE, RESISTANT, CATCHER, CORIUM }

    public enum Action { FALL, MELT, SPREAD, REST, QUENCH }

    /**
     * @param solidifies true when the energy left is negative and this cell
     *                   freezes in place instead of continuing the movement
     */
    public record Decision(Action action, int energy, boolean solidifies) {}

    /** Encode heat (0..7) + step (0..3) into one energy scalar. */
    public static int energy(int heat, int step) {
        // Heat 5 with step 2 encodes as 22; out-of-range parts are clamped, so the result is
        // always within 0..31.
        return clamp(heat, 0, MAX_HEAT) * 4 + clamp(step, 0, MAX_STEP);
    }

    /** Heat component of energy. */
    public static int heat(int energy) {
        // Energy 22 gives heat 5 (22 / 4).
        return clamp(energy, 0, MAX_ENERGY) / 4;
    }

    /** Spread step component of energy. */
    public static int step(int energy) {
        // Energy 22 gives step 2 (22 % 4).
        return clamp(energy, 0, MAX_ENERGY) % 4;
    }

    /**
     * One relocation cell's fate. Precedence: adjacent water takes the heat
     * whatever is below; otherwise the material below decides.
     */
    public static Decision decide(int energy, Below below, boolean waterAdjacent,
                                  boolean canSpread, boolean blockDestruction) {
        Action action;
        int cost;
        // Water takes precedence over anything below, so a quench costs 8 even over open air.
        if (waterAdjacent) {
            action = Action.QUENCH; cost = QUENCH_COST;
        } else {
            switch (below) {
                case OPEN -> { action = Action.FALL; cost = FALL_COST; }
                case MELTABLE -> {
                    // Without block destruction the pour rests instead of melting.
                    action = blockDestruction ? Action.MELT : Action.REST;
                    cost = blockDestruction ? MELT_COST : REST_COST;
                }
                case CATCHER -> {
                    // With no room to spread the pile rests on the catcher, at a higher cost.
                    action = canSpread ? Action.SPREAD : Action.REST;
                    cost = canSpread ? SPREAD_COST : CATCHER_COST;
                }
                case CORIUM -> { action = Action.REST; cost = POOL_COST; }
                // RESISTANT, and any value added to Below later, rests at the plain rest cost.
                default -> {
                    action = Action.REST;
                    cost = REST_COST;
                }
            }
        }
        // Energy is clamped before the cost is taken, so a cell can end at most 8 below zero; any
        // negative result freezes the cell in place.
        int left = clamp(energy, 0, MAX_ENERGY) - cost;
        // Energy 1 resting on a catcher that cannot spread leaves -2, so the cell solidifies.
        return new Decision(action, left, left < 0);
    }

    /** Clamp into [min, max]; if max is below min, min wins. */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
