/*
 * Turns a ground station's synced state into four display lines: status, code, satellite count and
 * next pass. The same read method feeds the goggle tooltip. Refreshing every 20 ticks matches the
 * station's once-a-second update.
 */
package org.solbenex.create_nuclearindustry.missile.orbit;

import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.solbenex.create_nuclearindustry.controlroom.link.LinkCode;

/**
 * Display link source: status, code, satellite count and next pass.
 */
public class GroundStationDisplaySource extends DisplaySource {

    @Override
    public List<MutableComponent> provideText(DisplayLinkContext context, DisplayTargetStats stats) {
        // Any other source block shows only the offline line.
        if (!(context.getSourceBlockEntity() instanceof GroundStationBlockEntity station))
            return List.of(Component.translatable("ground_station.create_nuclearindustry.offline"));
        return read(station);
    }

    public List<MutableComponent> read(GroundStationBlockEntity station) {
        // The code appears only when complete, with four dashes otherwise. A negative pass value
        // means none was found and 0 means overhead. Other values round up to whole seconds, so 41
        // ticks gives (41 + 19) / 20 = 3 seconds.
        return List.of(
                station.statusLine().copy(),
                Component.translatable("ground_station.create_nuclearindustry.code",
                        LinkCode.complete(station.code()) ? station.code() : "----"),
                Component.translatable("ground_station.create_nuclearindustry.satellites", station.satelliteCount()),
                station.nextPass() < 0
                        ? Component.translatable("ground_station.create_nuclearindustry.no_pass")
                        : station.nextPass() == 0
                                ? Component.translatable("ground_station.create_nuclearindustry.overhead")
                                : Component.translatable("ground_station.create_nuclearindustry.next_pass",
                                        clock((station.nextPass() + 19) / 20))
        );
    }

    @Override
    public int getPassiveRefreshTicks() {
        return 20;
    }

    static String clock(long seconds) {
        // Minutes and zero-padded seconds, so 125 gives "2:05"; minutes are not split into hours.
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }

}
