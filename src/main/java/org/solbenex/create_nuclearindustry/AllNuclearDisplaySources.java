/*
 * Registers the mod's Display Link sources and, once common setup runs, ties each to the block
 * entity types it may be read from. Static initialisation registers one fixed source per machine,
 * plus one generated source for every ReactorReadout constant. register(IEventBus) attaches the
 * register, so the holders resolve, and adds the setup listener that fills Create's shared
 * BY_BLOCK_ENTITY lookup. The block entity types come from AllNuclearEntities and the feature
 * registries, so those must be registered by the time common setup runs.
 */
package org.solbenex.create_nuclearindustry;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.api.registry.CreateRegistries;
import com.simibubi.create.content.redstone.displayLink.source.SingleLineDisplaySource;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.solbenex.create_nuclearindustry.civildefense.CivilDefenseRegistry;
import org.solbenex.create_nuclearindustry.civildefense.seismic.SeismicDisplaySource;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoom2Registry;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorDisplaySource;
import org.solbenex.create_nuclearindustry.coolingtower.CoolingTowerDisplaySource;
import org.solbenex.create_nuclearindustry.fusion.display.TokamakDisplaySource;
import org.solbenex.create_nuclearindustry.missile.defense.DefenseRegistry;
import org.solbenex.create_nuclearindustry.missile.defense.battery.BatteryDisplaySource;
import org.solbenex.create_nuclearindustry.missile.orbit.GroundStationDisplaySource;
import org.solbenex.create_nuclearindustry.missile.orbit.OrbitRegistry;
import org.solbenex.create_nuclearindustry.missile.radar.RadarDisplaySource;
import org.solbenex.create_nuclearindustry.missile.radar.RadarRegistry;
import org.solbenex.create_nuclearindustry.missile.silo.LaunchControllerDisplaySource;
import org.solbenex.create_nuclearindustry.missile.silo.SiloRegistry;
import org.solbenex.create_nuclearindustry.reactor.display.ReactorReadout;
import org.solbenex.create_nuclearindustry.reactor.display.ReactorReadoutDisplaySource;
import org.solbenex.create_nuclearindustry.reactor.display.ReactorSensorDisplaySource;
import org.solbenex.create_nuclearindustry.turbine.TurbineDisplaySource;

/**
 * The shared Display Link source register, the sources of the base machines, and their binding to
 * the block entities a Display Link can read them from. Ids follow the lang keys
 * create_nuclearindustry.display_source.&lt;id&gt;.
 */
public final class AllNuclearDisplaySources {

    /**
     * Declared before every field that registers into it: static fields initialise in order, so
     * reactorReadouts() and the holders below would otherwise see a null register.
     */
    public static final DeferredRegister<DisplaySource> DISPLAY_SOURCES =
            DeferredRegister.create(CreateRegistries.DISPLAY_SOURCE, "create_nuclearindustry");

    /** One source per reactor readout, under the readout's id. */
    public static final Map<ReactorReadout, DeferredHolder<DisplaySource, SingleLineDisplaySource>> REACTOR_READOUTS =
            reactorReadouts();

    /**
     * A separate source from the generated readouts, bound only to the temperature sensor in
     * commonSetup.
     */
    public static final DeferredHolder<DisplaySource, ReactorSensorDisplaySource> REACTOR_TEMPERATURE_SENSOR =
            DISPLAY_SOURCES.register("reactor_temperature_sensor", ReactorSensorDisplaySource::new);

    public static final DeferredHolder<DisplaySource, TokamakDisplaySource> TOKAMAK =
            DISPLAY_SOURCES.register("tokamak", TokamakDisplaySource::new);

    public static final DeferredHolder<DisplaySource, AnnunciatorDisplaySource> ANNUNCIATOR =
            DISPLAY_SOURCES.register("annunciator", AnnunciatorDisplaySource::new);

    public static final DeferredHolder<DisplaySource, SeismicDisplaySource> SEISMIC_DETECTOR =
            DISPLAY_SOURCES.register("seismic_detector", SeismicDisplaySource::new);

    public static final DeferredHolder<DisplaySource, LaunchControllerDisplaySource> LAUNCH_CONTROLLER =
            DISPLAY_SOURCES.register("launch_controller", LaunchControllerDisplaySource::new);

    public static final DeferredHolder<DisplaySource, BatteryDisplaySource> INTERCEPTOR_BATTERY =
            DISPLAY_SOURCES.register("interceptor_battery", BatteryDisplaySource::new);

    public static final DeferredHolder<DisplaySource, GroundStationDisplaySource> GROUND_STATION =
            DISPLAY_SOURCES.register("ground_station", GroundStationDisplaySource::new);

    public static final DeferredHolder<DisplaySource, TurbineDisplaySource> TURBINE =
            DISPLAY_SOURCES.register("turbine", TurbineDisplaySource::new);

    public static final DeferredHolder<DisplaySource, CoolingTowerDisplaySource> COOLING_TOWER =
            DISPLAY_SOURCES.register("cooling_tower", CoolingTowerDisplaySource::new);

    /**
     * Three sources from one class, picked by factory method: summary, tracks and threats each get
     * their own id, and all three are bound to the radar block entity.
     */
    public static final DeferredHolder<DisplaySource, RadarDisplaySource> RADAR_SUMMARY =
            DISPLAY_SOURCES.register("missile_radar", RadarDisplaySource::summary);

    public static final DeferredHolder<DisplaySource, RadarDisplaySource> RADAR_TRACKS =
            DISPLAY_SOURCES.register("missile_radar_tracks", RadarDisplaySource::tracks);

    public static final DeferredHolder<DisplaySource, RadarDisplaySource> RADAR_THREATS =
            DISPLAY_SOURCES.register("missile_radar_threats", RadarDisplaySource::threats);

    private AllNuclearDisplaySources() {
    }

    /**
     * Must be given the mod event bus, not the game bus, since both the registry event and
     * FMLCommonSetupEvent fire there.
     */
    public static void register(IEventBus modEventBus) {
        DISPLAY_SOURCES.register(modEventBus);
        modEventBus.addListener(AllNuclearDisplaySources::commonSetup);
    }

    private static Map<ReactorReadout, DeferredHolder<DisplaySource, SingleLineDisplaySource>> reactorReadouts() {
        // EnumMap keeps its keys in declaration order, so commonSetup binds the readouts in that
        // order.
        var readouts = new EnumMap<ReactorReadout, DeferredHolder<DisplaySource, SingleLineDisplaySource>>(ReactorReadout.class);
        for (ReactorReadout readout : ReactorReadout.values()) {
            // Each lambda captures its own readout, so every registered source reports that one
            // constant. readout.id() becomes the registry id and must not repeat one of the fixed
            // ids below, since they share this register.
            readouts.put(readout, DISPLAY_SOURCES.register(readout.id(), () -> ReactorReadoutDisplaySource.of(readout)));
        }
        // A read-only view: other code can look sources up but cannot add or remove readouts after
        // class load.
        return Collections.unmodifiableMap(readouts);
    }

    /**
     * DisplaySource.BY_BLOCK_ENTITY is shared, so the binding is queued to run on the main thread
     * after the parallel setup.
     */
    private static void commonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(() -> {
            // Every reactor readout can be read from the controller, the sensor, the redstone
            // port and the control desk; the sensor also keeps its own source.
            for (var readout : REACTOR_READOUTS.values()) {
                // Each add pairs a block entity type with a source; get() on both holders is valid
                // here because registration is over by common setup.
                DisplaySource.BY_BLOCK_ENTITY.add(AllNuclearEntities.REACTOR.get(), readout.get());
                DisplaySource.BY_BLOCK_ENTITY.add(AllNuclearEntities.REACTOR_TEMPERATURE_SENSOR.get(), readout.get());
                DisplaySource.BY_BLOCK_ENTITY.add(AllNuclearEntities.REACTOR_REDSTONE_PORT.get(), readout.get());
                DisplaySource.BY_BLOCK_ENTITY.add(AllNuclearEntities.REACTOR_CONTROL_PANEL.get(), readout.get());
            }
            // The sensor is the only block entity bound to REACTOR_TEMPERATURE_SENSOR; with the
            // loop above it ends up with every readout plus this source.
            DisplaySource.BY_BLOCK_ENTITY.add(AllNuclearEntities.REACTOR_TEMPERATURE_SENSOR.get(), REACTOR_TEMPERATURE_SENSOR.get());
            DisplaySource.BY_BLOCK_ENTITY.add(AllNuclearEntities.FUSION_CONTROLLER.get(), TOKAMAK.get());
            DisplaySource.BY_BLOCK_ENTITY.add(ControlRoom2Registry.ANNUNCIATOR_ENTITY.get(), ANNUNCIATOR.get());
            DisplaySource.BY_BLOCK_ENTITY.add(CivilDefenseRegistry.SEISMIC_DETECTOR_BE.get(), SEISMIC_DETECTOR.get());
            DisplaySource.BY_BLOCK_ENTITY.add(SiloRegistry.CONTROLLER_ENTITY.get(), LAUNCH_CONTROLLER.get());
            DisplaySource.BY_BLOCK_ENTITY.add(DefenseRegistry.BATTERY_ENTITY.get(), INTERCEPTOR_BATTERY.get());
            DisplaySource.BY_BLOCK_ENTITY.add(OrbitRegistry.STATION_ENTITY.get(), GROUND_STATION.get());
            // One TURBINE source serves both the steam turbine output and the fusion plasma
            // turbine.
            DisplaySource.BY_BLOCK_ENTITY.add(AllNuclearEntities.TURBINE_OUTPUT.get(), TURBINE.get());
            DisplaySource.BY_BLOCK_ENTITY.add(AllNuclearEntities.FUSION_PLASMA_TURBINE.get(), TURBINE.get());
            DisplaySource.BY_BLOCK_ENTITY.add(AllNuclearEntities.COOLING_TOWER_CONTROLLER.get(), COOLING_TOWER.get());
            // The radar block entity gets all three radar sources, so one radar offers the
            // summary, tracks and threats views.
            DisplaySource.BY_BLOCK_ENTITY.add(RadarRegistry.ENTITY.get(), RADAR_SUMMARY.get());
            DisplaySource.BY_BLOCK_ENTITY.add(RadarRegistry.ENTITY.get(), RADAR_TRACKS.get());
            DisplaySource.BY_BLOCK_ENTITY.add(RadarRegistry.ENTITY.get(), RADAR_THREATS.get());
        });
    }
}
