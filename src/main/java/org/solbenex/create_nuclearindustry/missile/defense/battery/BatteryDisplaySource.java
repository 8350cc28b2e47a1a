/*
 * Feeds Create Display Link targets three lines about a battery: its status, a rounds summary, and
 * its fire mode with link code. provideText shows a single offline line when the source block
 * entity is not a battery. read builds the lines.
 */
package org.solbenex.create_nuclearindustry.missile.defense.battery;

import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.solbenex.create_nuclearindustry.controlroom.link.LinkCode;

/** The battery's Display Link lines: status, ready/loading rounds, mode and code. */
public class BatteryDisplaySource extends DisplaySource {

    private static final String KEY = "battery.create_nuclearindustry.display.";

    @Override
    public List<MutableComponent> provideText(DisplayLinkContext context, DisplayTargetStats stats) {
        return context.getSourceBlockEntity() instanceof InterceptorBatteryEntity battery
                ? read(battery)
                : List.of(Component.translatable(KEY + "offline"));
    }

    public List<MutableComponent> read(InterceptorBatteryEntity battery) {
        List<MutableComponent> lines = new ArrayList<>();
        lines.add(Component.translatable("battery.create_nuclearindustry."
                + battery.status().name().toLowerCase(Locale.ROOT)));
        int ready = 0;
        int loading = 0;
        // Scans exactly four tube slots. An empty slot counts as neither ready nor loading, and a
        // filled slot with loading ticks left counts as loading. For example, three rounds with
        // one still loading gives ready 2 and loading 1, shown against the fixed 4.
        for (int i = 0; i < 4; i++) {
            if (battery.tubeInventory().getStackInSlot(i).isEmpty()) {
                continue;
            }
            if (battery.loadingTicks(i) > 0) {
                loading++;
            } else {
                ready++;
            }
        }
        lines.add(Component.translatable(KEY + "rounds", ready, 4, loading));
        lines.add(Component.translatable(KEY + (battery.settings().auto() ? "auto" : "manual"),
                LinkCode.complete(battery.code()) ? battery.code() : "----"));
        return lines;
    }

    @Override
    public int getPassiveRefreshTicks() {
        // Refreshes every 20 ticks, which is once a second at the normal tick rate.
        return 20;
    }
}
