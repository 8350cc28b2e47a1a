/*
 * Declares the mod's block-entity and entity type registers, and queues one block-entity type per
 * machine block into the first. Every registration is a supplier, so nothing is built until the
 * register is attached to the mod event bus and the block-entity registry event runs. The block
 * holders from AllNuclearBlocks that each supplier reads must be bound by then. The fields are
 * filled, and their suppliers queued, when the class first loads, which has to happen before that
 * event. A holder can be read with get() only after the event, and the control-room factories read
 * their own holder back.
 */
package org.solbenex.create_nuclearindustry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.solbenex.create_nuclearindustry.chemistry.electrolyzer.ElectrolyzerBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.ControlMonitorBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.NuclearAlarmBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlDeskBlockEntity;
import org.solbenex.create_nuclearindustry.coolingtower.blockentity.CoolingTowerControllerBlockEntity;
import org.solbenex.create_nuclearindustry.coolingtower.blockentity.CoolingTowerFanBlockEntity;
import org.solbenex.create_nuclearindustry.coolingtower.blockentity.CoolingTowerPortBlockEntity;
import org.solbenex.create_nuclearindustry.enrichment.blockentity.CentrifugeBlockEntity;
import org.solbenex.create_nuclearindustry.explosive.blockentity.NuclearBombBlockEntity;
import org.solbenex.create_nuclearindustry.fluids.blockentity.DualFluidPipeBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionFluidPortBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionFuelInjectorBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionPlasmaTurbineBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionTurbineFluidPortBlockEntity;
import org.solbenex.create_nuclearindustry.radiation.scrubber.RadiationScrubberBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorFluidPortBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorFuelPortBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorRedstonePortBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorTemperatureSensorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.blockentity.TurbineFluidPortBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.blockentity.TurbineOutputBlockEntity;
import org.solbenex.create_nuclearindustry.rtg.RtgBlockEntity;
import org.solbenex.create_nuclearindustry.turbine.TurbineExhaustPortBlockEntity;

/**
 * The shared block-entity and entity type registers, and the block-entity types of the blocks in
 * {@link AllNuclearBlocks}. Feature modules add their own types from their static initialisers.
 */
public final class AllNuclearEntities {

    /**
     * Every type below is queued here under the mod's namespace, so registry ids take the form
     * create_nuclearindustry:<name>, for example create_nuclearindustry:reactor. A name may be
     * used only once in this register, and a second registration under the same name is rejected.
     * Saved worlds store this id for each block entity, so renaming one leaves existing saved
     * block entities without a type.
     */
    public static final DeferredRegister<BlockEntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "create_nuclearindustry");

    /**
     * Entity types, as opposed to block-entity types. This class queues none of its own, and
     * feature modules add theirs through it.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "create_nuclearindustry");

    // The fission reactor. Each type is tied to its block; build(null) passes no data-fixer type.

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ReactorBlockEntity>> REACTOR =
            ENTITIES.register("reactor", () -> BlockEntityType.Builder
                    .of(ReactorBlockEntity::new, AllNuclearBlocks.REACTOR_CONTROLLER.get()).build(null));

    /**
     * Each reactor port has its own type. The blocks passed to of(...) are the set of blocks this
     * type declares itself valid for, and here that set is the single matching port block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ReactorFluidPortBlockEntity>> REACTOR_FLUID_PORT =
            ENTITIES.register("reactor_fluid_port", () -> BlockEntityType.Builder
                    .of(ReactorFluidPortBlockEntity::new, AllNuclearBlocks.REACTOR_FLUID_PORT.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ReactorFuelPortBlockEntity>> REACTOR_FUEL_PORT =
            ENTITIES.register("reactor_fuel_port", () -> BlockEntityType.Builder
                    .of(ReactorFuelPortBlockEntity::new, AllNuclearBlocks.REACTOR_FUEL_PORT.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ReactorRedstonePortBlockEntity>> REACTOR_REDSTONE_PORT =
            ENTITIES.register("reactor_redstone_port", () -> BlockEntityType.Builder
                    .of(ReactorRedstonePortBlockEntity::new, AllNuclearBlocks.REACTOR_REDSTONE_PORT.get()).build(null));

    /**
     * The sensor, like the other ports, is bound to one block. To let another block carry this
     * type, add that block to of(...), as NUCLEAR_BOMB does with two.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ReactorTemperatureSensorBlockEntity>> REACTOR_TEMPERATURE_SENSOR =
            ENTITIES.register("reactor_temperature_sensor", () -> BlockEntityType.Builder
                    .of(ReactorTemperatureSensorBlockEntity::new, AllNuclearBlocks.REACTOR_TEMPERATURE_SENSOR.get()).build(null));

    // The control room. These block entities take their type, so the factory reads the holder
    // lazily, when an entity is created.

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ControlDeskBlockEntity>> REACTOR_CONTROL_PANEL =
            ENTITIES.register("reactor_control_panel", () -> BlockEntityType.Builder
                    .of((pos, state) -> new ControlDeskBlockEntity(AllNuclearEntities.REACTOR_CONTROL_PANEL.get(), pos, state),
                            AllNuclearBlocks.REACTOR_CONTROL_PANEL.get()).build(null));

    /**
     * The constructor takes the type, so the factory is a lambda rather than a constructor
     * reference. Calling get() while this supplier itself runs would find the holder not yet
     * bound. The field name is qualified with the class because Java rejects a simple-name
     * reference to a field inside its own initializer.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ControlMonitorBlockEntity>> CONTROL_MONITOR =
            ENTITIES.register("control_monitor", () -> BlockEntityType.Builder
                    .of((pos, state) -> new ControlMonitorBlockEntity(AllNuclearEntities.CONTROL_MONITOR.get(), pos, state),
                            AllNuclearBlocks.CONTROL_MONITOR.get()).build(null));

    /**
     * This follows the same self-reading pattern as the two types above. Copying it for a new type
     * means changing both the holder read in get() and the block; otherwise the entity would be
     * built with another type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<NuclearAlarmBlockEntity>> NUCLEAR_ALARM =
            ENTITIES.register("nuclear_alarm", () -> BlockEntityType.Builder
                    .of((pos, state) -> new NuclearAlarmBlockEntity(AllNuclearEntities.NUCLEAR_ALARM.get(), pos, state),
                            AllNuclearBlocks.NUCLEAR_ALARM.get()).build(null));

    // The turbines.

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TurbineOutputBlockEntity>> TURBINE_OUTPUT =
            ENTITIES.register("turbine_output", () -> BlockEntityType.Builder
                    .of(TurbineOutputBlockEntity::new, AllNuclearBlocks.TURBINE_OUTPUT.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TurbineFluidPortBlockEntity>> TURBINE_FLUID_PORT =
            ENTITIES.register("turbine_fluid_port", () -> BlockEntityType.Builder
                    .of(TurbineFluidPortBlockEntity::new, AllNuclearBlocks.TURBINE_FLUID_PORT.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TurbineExhaustPortBlockEntity>> TURBINE_EXHAUST_PORT =
            ENTITIES.register("turbine_exhaust_port", () -> BlockEntityType.Builder
                    .of(TurbineExhaustPortBlockEntity::new, AllNuclearBlocks.TURBINE_EXHAUST_PORT.get()).build(null));

    /**
     * The fusion turbine types sit with the turbines, while the tokamak core's own types follow
     * further down. The grouping means nothing to the registry, which knows only the names.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FusionPlasmaTurbineBlockEntity>> FUSION_PLASMA_TURBINE =
            ENTITIES.register("fusion_plasma_turbine", () -> BlockEntityType.Builder
                    .of(FusionPlasmaTurbineBlockEntity::new, AllNuclearBlocks.FUSION_PLASMA_TURBINE.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FusionTurbineFluidPortBlockEntity>> FUSION_TURBINE_FLUID_PORT =
            ENTITIES.register("fusion_turbine_fluid_port", () -> BlockEntityType.Builder
                    .of(FusionTurbineFluidPortBlockEntity::new, AllNuclearBlocks.FUSION_TURBINE_FLUID_PORT.get()).build(null));

    // The cooling tower.

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CoolingTowerControllerBlockEntity>> COOLING_TOWER_CONTROLLER =
            ENTITIES.register("cooling_tower_controller", () -> BlockEntityType.Builder
                    .of(CoolingTowerControllerBlockEntity::new, AllNuclearBlocks.COOLING_TOWER_CONTROLLER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CoolingTowerFanBlockEntity>> COOLING_TOWER_FAN =
            ENTITIES.register("cooling_tower_fan", () -> BlockEntityType.Builder
                    .of(CoolingTowerFanBlockEntity::new, AllNuclearBlocks.COOLING_TOWER_FAN.get()).build(null));

    /**
     * The field and the registry name say fluid port, while the block entity class is
     * CoolingTowerPortBlockEntity. Saves use the id
     * create_nuclearindustry:cooling_tower_fluid_port, so that id follows the string, not the
     * class name.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CoolingTowerPortBlockEntity>> COOLING_TOWER_FLUID_PORT =
            ENTITIES.register("cooling_tower_fluid_port", () -> BlockEntityType.Builder
                    .of(CoolingTowerPortBlockEntity::new, AllNuclearBlocks.COOLING_TOWER_FLUID_PORT.get()).build(null));

    // The radioisotope generator.

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RtgBlockEntity>> RTG =
            ENTITIES.register("rtg", () -> BlockEntityType.Builder
                    .of(RtgBlockEntity::new, AllNuclearBlocks.RTG.get()).build(null));

    // The tokamak core.

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FusionReactorBlockEntity>> FUSION_CONTROLLER =
            ENTITIES.register("fusion_controller", () -> BlockEntityType.Builder
                    .of(FusionReactorBlockEntity::new, AllNuclearBlocks.FUSION_CONTROLLER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FusionFluidPortBlockEntity>> FUSION_FLUID_PORT =
            ENTITIES.register("fusion_fluid_port", () -> BlockEntityType.Builder
                    .of(FusionFluidPortBlockEntity::new, AllNuclearBlocks.FUSION_FLUID_PORT.get()).build(null));

    /**
     * The fuel injector and the fluid port are separate types, although both serve the tokamak.
     * Every type here is tied to exactly one block, except the bomb type, which is tied to two.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FusionFuelInjectorBlockEntity>> FUSION_FUEL_INJECTOR =
            ENTITIES.register("fusion_fuel_injector", () -> BlockEntityType.Builder
                    .of(FusionFuelInjectorBlockEntity::new, AllNuclearBlocks.FUSION_FUEL_INJECTOR.get()).build(null));

    // Machines and storage.

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CentrifugeBlockEntity>> CENTRIFUGE =
            ENTITIES.register("centrifuge", () -> BlockEntityType.Builder
                    .of(CentrifugeBlockEntity::new, AllNuclearBlocks.CENTRIFUGE.get()).build(null));

    /**
     * These machines use plain constructor references, so their constructors must take only a
     * position and a state, which is what BlockEntityType.Builder.of expects.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ElectrolyzerBlockEntity>> ELECTROLYZER =
            ENTITIES.register("electrolyzer", () -> BlockEntityType.Builder
                    .of(ElectrolyzerBlockEntity::new, AllNuclearBlocks.ELECTROLYZER.get()).build(null));

    /**
     * The pipe has a type of its own rather than one shared with other pipes, so its block
     * entities are saved under create_nuclearindustry:dual_fluid_pipe.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DualFluidPipeBlockEntity>> DUAL_FLUID_PIPE =
            ENTITIES.register("dual_fluid_pipe", () -> BlockEntityType.Builder
                    .of(DualFluidPipeBlockEntity::new, AllNuclearBlocks.DUAL_FLUID_PIPE.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RadiationScrubberBlockEntity>> RADIATION_SCRUBBER =
            ENTITIES.register("radiation_scrubber", () -> BlockEntityType.Builder
                    .of(RadiationScrubberBlockEntity::new, AllNuclearBlocks.RADIATION_SCRUBBER.get()).build(null));

    /** One type for both bombs; the placed block tells a dirty bomb from a nuclear one. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<NuclearBombBlockEntity>> NUCLEAR_BOMB =
            ENTITIES.register("nuclear_bomb", () -> BlockEntityType.Builder
                    .of(NuclearBombBlockEntity::new, AllNuclearBlocks.NUCLEAR_BOMB.get(), AllNuclearBlocks.DIRTY_BOMB.get())
                    .build(null));

    /**
     * The class has no instances and exists for its static fields. A registration added through
     * these registers after the block-entity registry event has fired is refused, so feature
     * modules must queue theirs before then.
     */
    private AllNuclearEntities() {
    }
}
