/*
 * Unit tests of control logic that runs without a level. They cover the annunciator state
 * sequence, the PID controller's start, deadband, clamp, back-calculation, quantising and rate
 * limit, a desk display's change detection, and monitor paging. Each test builds its object fresh
 * and feeds it a sequence of inputs, checking state after each step, so the order of calls is
 * itself under test.
 */
package org.solbenex.create_nuclearindustry.controlroom;

import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorLogic;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorLogic.State;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlModule;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleType;
import org.solbenex.create_nuclearindustry.controlroom.desk.PidController;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules under the consoles: the annunciator sequence and the PID loop. */
class ControlRulesTest {

    @Test
    void annunciatorFirstOutIsKeptAndAClearedAlertGoesStraightToRingback() {
        AnnunciatorLogic logic = new AnnunciatorLogic(3);
        // Only window 1 trips, and update's returned flags carry NEW_ALERT.
        int flags = logic.update(new boolean[] { false, true, false });
        assertTrue((flags & AnnunciatorLogic.NEW_ALERT) != 0);
        // Window 0 trips later: firstOut stays 1 while lastNewAlert moves to 0.
        logic.update(new boolean[] { true, true, false });
        assertEquals(1, logic.firstOut(), "the first window to trip keeps the mark");
        assertEquals(0, logic.lastNewAlert());
        logic.update(new boolean[] { false, true, false });
        assertEquals(State.ALERT, logic.state(0), "an alert latches after its condition clears");
        // Window 0 has already cleared when acknowledged, so it goes to RINGBACK; window 1, still
        // tripped, goes to ACKNOWLEDGED.
        assertTrue(logic.acknowledge());
        assertEquals(State.RINGBACK, logic.state(0), "cleared before acknowledging: ringback");
        assertEquals(State.ACKNOWLEDGED, logic.state(1));
        assertFalse(logic.unacknowledged());
        // reset returns window 0 to NORMAL; firstOut stays 1 because window 1's condition is still
        // true.
        assertTrue(logic.reset());
        assertEquals(State.NORMAL, logic.state(0));
        assertEquals(1, logic.firstOut(), "the first-out stays with the window still lit");
    }

    @Test
    void aFollowModeWindowMirrorsItsConditionAndNeverAlerts() {
        AnnunciatorLogic logic = new AnnunciatorLogic(2);
        boolean[] latching = { false, true };
        // latching false for window 0 makes it follow its condition: ACKNOWLEDGED while true,
        // NORMAL once false, never ALERT and never first-out.
        logic.update(new boolean[] { true, false }, latching);
        assertEquals(State.ACKNOWLEDGED, logic.state(0));
        assertEquals(-1, logic.firstOut(), "a status window holds no first-out");
        logic.update(new boolean[] { false, false }, latching);
        assertEquals(State.NORMAL, logic.state(0));
        // An ALERT window is lit at phase 0 and dark at FAST_FLASH, so it flashes.
        assertTrue(AnnunciatorLogic.lit(State.ALERT, 0) && !AnnunciatorLogic.lit(State.ALERT, AnnunciatorLogic.FAST_FLASH));
    }

    @Test
    void thePidLoopStartsBumplesslyAndHoldsInsideItsDeadband() {
        PidController.Tuning tuning = new PidController.Tuning(0.1, 0.05, 0.0, 1.0, 0.0);
        PidController pid = new PidController();
        // The reading is 2 over the setpoint, yet the first step returns the passed output 0.4
        // unchanged, so the loop starts from the actuator's present position.
        assertEquals(0.4, pid.step(50, 52, 1, 0.4, 0, tuning), 1e-9, "the first step returns the current output");
        // A reading 0.5 off the setpoint is inside the deadband: the output holds at 0.4 and the
        // 0.9 passed in is ignored.
        assertEquals(0.4, pid.step(50, 50.5, 1, 0.9, 0, tuning), 1e-9, "within the deadband it holds");
        double up = pid.step(50, 60, 1, 0, 0, tuning);
        assertTrue(up > 0.4, "a reading above the setpoint raises the output (inserts rods): " + up);
        assertEquals(1.0, pid.step(50, 1000, 1, 0, 0, tuning), 1e-9, "clamped at full");
        // Because the integral is back-calculated at the clamp, reversing to 40 drops the output
        // below 1.0 on the very next step.
        double back = pid.step(50, 40, 1, 0, 0, tuning);
        assertTrue(back < 1.0, "the integral is back-calculated so it unwinds at once: " + back);
        // With 4 steps, outputs snap to quarters, so 0.53 becomes 0.5.
        assertEquals(0.5, PidController.quantize(0.53, 4), 1e-9, "quantised to whole steps");
    }

    @Test
    void thePidLoopIsRateLimited() {
        PidController.Tuning tuning = new PidController.Tuning(1.0, 0.0, 0.0, 0.0, 0.1);
        PidController pid = new PidController();
        pid.step(0, 0, 1, 0.2, 0, tuning);
        // The first step seeds 0.2; an error of 50 with gain 1 would jump far, but the 0.1 limit
        // over one second allows only 0.3.
        assertEquals(0.3, pid.step(0, 50, 1, 0, 0, tuning), 1e-9, "at most 0.1 per second");
    }

    @Test
    void aDeskDisplayOnACoreThatHeatsSlowlyIsSentItsDriftFromWhatWasSent() {
        ControlModule display = new ControlModule(ModuleType.LED_DISPLAY);
        float[] values = new float[40];
        float sent = Float.NaN;
        // A hot core heating by 0.3 °C between evaluations, under the display's step of 0.4 at 4000 °C.
        for (int step = 0; step <= 100; step++) {
            // Each step warms the core by 0.3 °C, under the 0.4 step, so comparing each value with
            // the one just before would never send. Comparing against the last value sent lets
            // drift build up: 4000.0 is sent, and by 4000.6 the drift of 0.6 passes the step.
            values[0] = 4000F + 0.3F * step;
            // values is cloned each time so every reading holds its own array and never sees the
            // next step's value.
            if (display.evaluate(new LinkedTarget.Reactor(null), new MonitorReading(TargetKind.REACTOR, "running", values.clone(), 0, 0)))
                sent = display.value();
        }
        assertEquals(4030F, sent, 0.5F, "the clients' display reads the core as it is, not as it was when first sent");
    }

    @Test
    void monitorPagingCountsReadingsPerPageAndAddsTheChartPageUnderAuto() {
        // The arguments appear to be theme, layout, wall size and number of readings; a
        // single-block CHART layout fits on one page even with 40 readings.
        assertEquals(1, MonitorPaging.pageCount(MonitorTheme.PROCESS_COMPUTER, MonitorLayout.CHART, 1, 1, 40));
        assertEquals(1, MonitorPaging.pageCount(MonitorTheme.STANDARD, MonitorLayout.LIST, 2, 2, 12), "standard walls show all");
        assertEquals(2, MonitorPaging.pageCount(MonitorTheme.STANDARD, MonitorLayout.AUTO, 2, 2, 12), "plus the chart page");
        int small = MonitorPaging.pageCount(MonitorTheme.PROCESS_COMPUTER, MonitorLayout.LIST, 1, 1, 40);
        int big = MonitorPaging.pageCount(MonitorTheme.PROCESS_COMPUTER, MonitorLayout.LIST, 4, 4, 40);
        // The test requires only that a 4×4 wall needs no more pages than a 1×1 one, and that the
        // small wall needs more than one.
        assertTrue(small > 1 && big <= small, "a bigger wall needs no more pages: " + small + " vs " + big);
        assertEquals(1, MonitorPaging.pageCount(MonitorTheme.MIMIC_BOARD, MonitorLayout.LIST, 1, 1, 0), "nothing is one page");
        // splitUnit splits a value at its space into number and unit; text with no leading number
        // yields an empty unit.
        String[] split = MonitorPaging.splitUnit("42.5 °C");
        assertEquals("42.5", split[0]);
        assertEquals("°C", split[1]);
        assertEquals("", MonitorPaging.splitUnit("Mode A")[1], "no number, no unit");
    }
}
