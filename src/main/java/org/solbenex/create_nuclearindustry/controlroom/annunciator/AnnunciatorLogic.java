package org.solbenex.create_nuclearindustry.controlroom.annunciator;

import java.util.Arrays;

/**
 * Pure annunciator state machine for one panel — no Minecraft types. The block entity
 * feeds it the evaluated trip conditions and executes the changes it reports.
 *
 * <p>Every latching window walks the classic four states:
 * <pre>
 * NORMAL ──trip──▶ ALERT ──ACK──▶ ACKNOWLEDGED ──clear──▶ RINGBACK ──RESET──▶ NORMAL
 * </pre>
 * <ul>
 *   <li>A trip puts a window into {@link State#ALERT} (fast flash).</li>
 *   <li>ACK steady-lights alerting windows that are still tripped; cleared ones go to ringback.</li>
 *   <li>An acknowledged window whose condition clears goes to {@link State#RINGBACK} (slow flash).</li>
 *   <li>RESET turns RINGBACK off; a ringback window that trips again alerts again.</li>
 * </ul>
 * In non-latching mode a window follows its condition directly: steady on while tripped,
 * off when clear, no acknowledgment involved.
 */
public final class AnnunciatorLogic {

    /** Everything a panel window can show. The ordinal is what {@link #saveStates()} stores. */
    public enum State {
        NORMAL,
        ALERT,
        ACKNOWLEDGED,
        RINGBACK;

        static State byOrdinal(int ordinal) {
            State[] values = values();
            // An unknown saved ordinal falls back to NORMAL rather than failing the load.
            return ordinal >= 0 && ordinal < values.length ? values[ordinal] : NORMAL;
        }
    }

    /** Flash periods in game ticks (on/off half of {@link #lit}). */
    public static final int FAST_FLASH = 4;
    public static final int SLOW_FLASH = 16;

    // ── update() result flags ──
    /** A window changed state (redraw needed). */
    public static final int CHANGED = 0b001;
    /** A window newly went into alert. */
    public static final int NEW_ALERT = 0b010;
    /** A window started ringback: an acknowledged fault cleared. */
    public static final int RINGBACK = 0b100;

    private final State[] states;
    private final boolean[] tripped;
    private int firstOut = -1;
    private int lastNewAlert = -1;

    public AnnunciatorLogic(int windows) {
        this.states = new State[windows];
        this.tripped = new boolean[windows];
        Arrays.fill(states, State.NORMAL);
    }

    public int windows() {
        return states.length;
    }

    public State state(int window) {
        return states[window];
    }

    /** Trip condition of the window — what its metric evaluated to on the last update. */
    public boolean tripped(int window) {
        return tripped[window];
    }

    /** The window that opened the current upset, or -1. */
    public int firstOut() {
        return firstOut;
    }

    /** First window that tripped in the latest update, or -1. */
    public int lastNewAlert() {
        return lastNewAlert;
    }

    /** Whether any window is alerting and not yet acknowledged. */
    public boolean unacknowledged() {
        for (State state : states)
            if (state == State.ALERT)
                return true;
        return false;
    }

    /** Windows not in the normal state. */
    public int active() {
        int count = 0;
        for (State state : states)
            if (state != State.NORMAL)
                count++;
        return count;
    }

    /** Update with every window latching. */
    public int update(boolean[] now) {
        return update(now, null);
    }

    /** Feed a fresh set of evaluated trip conditions; returns the CHANGED/NEW_ALERT/RINGBACK flags above. */
    public int update(boolean[] now, boolean[] latching) {
        int result = 0;
        int firstNew = -1;
        for (int i = 0; i < states.length; i++) {
            // A window beyond the length of now counts as clear, so a short array turns those
            // windows off or sends them to ringback.
            boolean trip = i < now.length && now[i];
            tripped[i] = trip;
            State before = states[i];
            State after = before;
            // A null latching array, or a window beyond its length, makes that window latch.
            if (latching != null && i < latching.length && !latching[i]) {
                // Follow mode: no alarm logic, the lamp mirrors the condition.
                after = trip ? State.ACKNOWLEDGED : State.NORMAL;
                // A follow-mode window cannot hold the first-out mark.
                if (firstOut == i) {
                    firstOut = -1;
                    result |= CHANGED;
                }
            } else if (trip && (before == State.NORMAL || before == State.RINGBACK)) {
                after = State.ALERT;
                if (firstNew < 0)
                    firstNew = i;
                result |= NEW_ALERT;
            } else if (!trip && before == State.ACKNOWLEDGED) {
                after = State.RINGBACK;
                result |= RINGBACK;
            }
            if (after != before) {
                states[i] = after;
                result |= CHANGED;
            }
        }
        // Reset on every call, so the value is -1 whenever this update brought no new alert.
        this.lastNewAlert = firstNew;
        // First-out is first come, first kept until it is cleared.
        if (firstOut < 0 && firstNew >= 0) {
            firstOut = firstNew;
            result |= CHANGED;
        }
        return result;
    }

    /** Operator acknowledged: tripped alerting windows hold lit, cleared ones start ringback. */
    public boolean acknowledge() {
        boolean changed = false;
        for (int i = 0; i < states.length; i++)
            if (states[i] == State.ALERT) {
                // A window that cleared while still alerting skips the steady state and goes
                // straight to ringback.
                states[i] = tripped[i] ? State.ACKNOWLEDGED : State.RINGBACK;
                changed = true;
            }
        return changed;
    }

    /** Operator reset: ringback windows turn off, other windows keep their state. */
    public boolean reset() {
        boolean changed = false;
        for (int i = 0; i < states.length; i++)
            if (states[i] == State.RINGBACK) {
                states[i] = State.NORMAL;
                changed = true;
                if (firstOut == i)
                    firstOut = -1;
            }
        return changed;
    }

    /** Whether {@code state} is drawn lit at a given game time. */
    public static boolean lit(State state, long time) {
        return switch (state) {
            case NORMAL -> false;
            // A FAST_FLASH of 4 means ticks 0 to 3 are on and ticks 4 to 7 are off.
            case ALERT -> (time / FAST_FLASH) % 2 == 0;
            case ACKNOWLEDGED -> true;
            case RINGBACK -> (time / SLOW_FLASH) % 2 == 0;
        };
    }

    /** BlockEntity persistence: each entry packs state ordinal + trip bit. */
    public int[] saveStates() {
        int[] out = new int[states.length];
        for (int i = 0; i < states.length; i++)
            out[i] = states[i].ordinal() | (tripped[i] ? 0x100 : 0);
        return out;
    }

    /** Restores saved states; the first-out is kept only if it points at a window that is not normal. */
    public void load(int[] saved, int savedFirstOut) {
        for (int i = 0; i < states.length; i++) {
            // Windows with no saved entry load as NORMAL and not tripped.
            int value = i < saved.length ? saved[i] : 0;
            states[i] = State.byOrdinal(value & 0xFF);
            tripped[i] = (value & 0x100) != 0;
        }
        this.firstOut = savedFirstOut >= 0 && savedFirstOut < states.length
            && states[savedFirstOut] != State.NORMAL ? savedFirstOut : -1;
    }
}
