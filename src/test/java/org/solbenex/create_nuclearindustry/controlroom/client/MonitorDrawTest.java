/*
 * Checks the legend that `MonitorDraw.legend` builds beside an engine graph. It builds one reading
 * per engine kind from a value array with throttle and failure both set. It then checks that the
 * first legend line carries the thermal throttle row's translation key. That key is used for both
 * engine kinds.
 */
package org.solbenex.create_nuclearindustry.controlroom.client;

import java.util.List;
import net.minecraft.network.chat.contents.TranslatableContents;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.controlroom.MonitorConfig;
import org.solbenex.create_nuclearindustry.controlroom.MonitorReading;
import org.solbenex.create_nuclearindustry.controlroom.MonitorRow;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** What the monitor faces write beside their readings. */
class MonitorDrawTest {

    @Test
    void anEngineGraphNamesTheThrottleItsFirstLinePlots() {
        // A failed engine left at full throttle: no thrust, and series A is its throttle, as both engines sample it.
        float[] values = new float[MonitorReading.ENGINE_VALUES];
        values[MonitorReading.E_THROTTLE] = 1f;
        values[MonitorReading.E_FAILED] = 1f;
        for (TargetKind kind : List.of(TargetKind.THERMAL_ENGINE, TargetKind.ANTIMATTER_ENGINE)) {
            // The same value array is shared by both kinds, and the throttle value is also passed
            // on its own as a separate argument.
            MonitorReading reading = new MonitorReading(kind, "failed", values, values[MonitorReading.E_THROTTLE], 0f);
            // The first legend entry is cast to translatable contents so the test compares
            // translation keys, not translated text. A plain literal there would fail the cast.
            var first = (TranslatableContents) MonitorDraw.legend(reading, MonitorConfig.DEFAULT).get(0).getContents();
            assertEquals(MonitorRow.THERMAL_THROTTLE.labelKey(), first.getKey(), kind + "'s graph line A");
        }
    }
}
