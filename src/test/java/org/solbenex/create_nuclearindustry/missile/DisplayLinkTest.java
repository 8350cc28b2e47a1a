/*
 * Checks that Create Display Links read the launch controller, interceptor battery, radar and
 * ground station. For each block the test first confirms the project's source is offered at that
 * position, then asks it for text on a fixed board. It checks the line counts and selected
 * translation keys and arguments. Each block sits on its own offset from one test-host area, so
 * the links do not interfere with each other.
 */
package org.solbenex.create_nuclearindustry.missile;

import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;
import java.util.List;
import java.util.Locale;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearDisplaySources;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseConfig;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseRegistry;
import org.solbenex.create_nuclearindustry.missile.defense.battery.InterceptorBatteryEntity;
import org.solbenex.create_nuclearindustry.missile.defense.battery.InterceptorBatteryItem;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitRegistry;
import org.solbenex.create_nuclearindustry.missile.radar.RadarBlockEntity;
import org.solbenex.create_nuclearindustry.missile.radar.RadarRegistry;
import org.solbenex.create_nuclearindustry.missile.silo.SiloControllerEntity;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Display Links read the launch controller, the interceptor battery and the radar through the sources bound to their block entities. */
class DisplayLinkTest {

    /**
     * Create's DisplayTargetStats takes rows, columns and type: an 8-row, 32-column board with no
     * type.
     */
    private static final DisplayTargetStats BOARD = new DisplayTargetStats(8, 32, null);

    /**
     * Asserts the source is bound at pos before reading, so a missing binding fails with the
     * position named rather than with a bad read. The link's target is three blocks above.
     */
    private static List<MutableComponent> read(ServerLevel level, BlockPos pos, DisplaySource source) {
        assertTrue(DisplaySource.getAll(level, pos).contains(source), "the source is offered at " + pos);
        return source.provideText(new DisplayLinkContext(level, pos, pos.above(3)), BOARD);
    }

    @Test
    void controllerBatteryRadarAndGroundStationFeedTheirBoards() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(331);
        level.setBlock(o, SiloRegistry.CONTROLLER.get().defaultBlockState(), 3);
        SiloControllerEntity controller = (SiloControllerEntity) level.getBlockEntity(o);
        List<MutableComponent> lines = read(level, o, AllNuclearDisplaySources.LAUNCH_CONTROLLER.get());
        assertEquals(4, lines.size(), "state, countdown, reach and target");
        TranslatableContents state = (TranslatableContents) lines.get(0).getContents();
        // The state line's first argument is itself translatable; its key is built from the
        // controller's state name.
        TranslatableContents name = (TranslatableContents) ((Component) state.getArgs()[0]).getContents();
        // Locale.ROOT keeps the lower-casing independent of the machine's locale, so the key
        // matches on every locale.
        assertEquals("silo.create_nuclearindustry.state." + controller.state().name().toLowerCase(Locale.ROOT), name.getKey(),
                "the state line reads the controller");

        BlockPos master = o.offset(10, 0, 0);
        // Builds the battery directly at the master, skipping item placement.
        InterceptorBatteryItem.build(level, master, Direction.NORTH);
        InterceptorBatteryEntity battery = (InterceptorBatteryEntity) level.getBlockEntity(master);
        battery.loadOne(new ItemStack(DefenseRegistry.INTERCEPTOR.get()));
        // The reload time in seconds, times 20 ticks per second, plus one tick so the loaded round
        // has finished reloading.
        NuclearTestHost.tick(DefenseConfig.batteryReloadSeconds * 20 + 1);
        lines = read(level, master, AllNuclearDisplaySources.INTERCEPTOR_BATTERY.get());
        assertEquals(3, lines.size(), "status, rounds and mode");
        // assertEquals(1, Object) boxes 1 to an Integer, so the argument must be an Integer 1, not
        // a Long or a formatted string.
        assertEquals(1, ((TranslatableContents) lines.get(1).getContents()).getArgs()[0], "the reloaded round reads ready");

        BlockPos radarPos = o.offset(20, 0, 0);
        level.setBlock(radarPos, RadarRegistry.RADAR.get().defaultBlockState(), 3);
        RadarBlockEntity radar = (RadarBlockEntity) level.getBlockEntity(radarPos);
        // At zero speed the summary has one line; at minimumRpm it has two.
        assertEquals(1, read(level, radarPos, AllNuclearDisplaySources.RADAR_SUMMARY.get()).size(), "a still radar reads offline");
        radar.setSpeed((float) MissileConfig.minimumRpm);
        assertEquals(2, read(level, radarPos, AllNuclearDisplaySources.RADAR_SUMMARY.get()).size(), "contacts and threats");
        assertTrue(DisplaySource.getAll(level, radarPos).contains(AllNuclearDisplaySources.RADAR_THREATS.get()));

        BlockPos stationPos = o.offset(30, 0, 0);
        level.setBlock(stationPos, OrbitRegistry.GROUND_STATION.get().defaultBlockState(), 3);
        // The ground station is read with no satellites added in this test.
        assertEquals(4, read(level, stationPos, AllNuclearDisplaySources.GROUND_STATION.get()).size(),
                "status, code, satellites and next pass");
    }

    @Test
    void aLinkOnATurningRadarOffersItsTrackBoard() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(5207);
        level.setBlock(pos, RadarRegistry.RADAR.get().defaultBlockState(), 3);
        ((RadarBlockEntity) level.getBlockEntity(pos)).setSpeed((float) MissileConfig.minimumRpm);
        // Turning at minimumRpm with no flights launched here, the first line must be the clear
        // key.
        List<MutableComponent> lines = read(level, pos, AllNuclearDisplaySources.RADAR_TRACKS.get());
        assertEquals("radar.create_nuclearindustry.clear", ((TranslatableContents) lines.getFirst().getContents()).getKey(),
                "a clear sky lists no tracks");
    }
}
