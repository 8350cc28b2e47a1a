/*
 * Declares the base blocks as holders in one shared block register; each is made from a factory
 * and a Properties object by the block helper. The metal() and stone() helpers supply the common
 * hardness, blast resistance, sound and tool rule, and single fields chain extras such as
 * noOcclusion or a light level onto their own copy. At class load only the Properties are built;
 * the blocks themselves are created when the register fires, so a holder's get() is only valid
 * after block registration. Static fields initialise in declaration order, so the field order is
 * also the order of the register calls.
 */
package org.solbenex.create_nuclearindustry;

import java.util.function.Function;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.solbenex.create_nuclearindustry.chemistry.electrolyzer.ElectrolyzerBlock;
import org.solbenex.create_nuclearindustry.controlroom.ControlMonitorBlock;
import org.solbenex.create_nuclearindustry.controlroom.NuclearAlarmBlock;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlDeskBlock;
import org.solbenex.create_nuclearindustry.coolingtower.block.CoolingTowerControllerBlock;
import org.solbenex.create_nuclearindustry.coolingtower.block.CoolingTowerFanBlock;
import org.solbenex.create_nuclearindustry.coolingtower.block.CoolingTowerFluidPortBlock;
import org.solbenex.create_nuclearindustry.enrichment.block.CentrifugeBlock;
import org.solbenex.create_nuclearindustry.explosive.block.NuclearBombBlock;
import org.solbenex.create_nuclearindustry.fluids.block.DualFluidPipeBlock;
import org.solbenex.create_nuclearindustry.fusion.block.FusionFluidPortBlock;
import org.solbenex.create_nuclearindustry.fusion.block.FusionFuelInjectorBlock;
import org.solbenex.create_nuclearindustry.fusion.block.FusionMagnetInputBlock;
import org.solbenex.create_nuclearindustry.fusion.block.FusionPlasmaTurbineBlock;
import org.solbenex.create_nuclearindustry.fusion.block.FusionReactorControllerBlock;
import org.solbenex.create_nuclearindustry.fusion.block.FusionTurbineFluidPortBlock;
import org.solbenex.create_nuclearindustry.radiation.RadioactiveWasteBarrelBlock;
import org.solbenex.create_nuclearindustry.radiation.scrubber.RadiationScrubberBlock;
import org.solbenex.create_nuclearindustry.reactor.block.NuclearReactorControllerBlock;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortBlock;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFuelPortBlock;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorRedstonePortBlock;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorTemperatureSensorBlock;
import org.solbenex.create_nuclearindustry.reactor.block.TurbineFluidPortBlock;
import org.solbenex.create_nuclearindustry.reactor.block.TurbineOutputBlock;
import org.solbenex.create_nuclearindustry.reactor.block.TurbineRotorBlock;
import org.solbenex.create_nuclearindustry.reactor.block.UraniumRodBlock;
import org.solbenex.create_nuclearindustry.rtg.RtgBlock;
import org.solbenex.create_nuclearindustry.turbine.TurbineExhaustPortBlock;
import org.solbenex.create_nuclearindustry.turbine.block.TurbineGlassBlock;

/**
 * The shared block register and the base blocks: ores, the fission reactor, the control room, the
 * turbines, the cooling tower, the tokamak core and the processing machines. Feature modules add
 * their own blocks to {@link #BLOCKS} from their static initialisers.
 */
public final class AllNuclearBlocks {

    /**
     * Registry ids are the lower-case field names; the lang keys are
     * block.create_nuclearindustry.&lt;id&gt;.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(Registries.BLOCK, "create_nuclearindustry");

    // Ores.

    public static final DeferredHolder<Block, Block> URANIUM_ORE = block("uranium_ore",
            Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE)
                    .strength(4.5F, 3.0F).requiresCorrectToolForDrops().sound(SoundType.DEEPSLATE));

    /**
     * Uses stone(): 3.0 hardness and 3.0 blast resistance, so it breaks faster than uranium ore at
     * 4.5 but resists explosions the same.
     */
    public static final DeferredHolder<Block, Block> BORAX_ORE = block("borax_ore",
            Block::new, stone());

    /**
     * Same values as borax ore, but stone() builds a new Properties for each call, so the two
     * blocks share numbers, not an object.
     */
    public static final DeferredHolder<Block, Block> SPODUMENE_ORE = block("spodumene_ore",
            Block::new, stone());

    // The fission reactor.

    public static final DeferredHolder<Block, Block> REACTOR_CASING = block("reactor_casing",
            Block::new, metal());

    /**
     * The holder's second type argument is the concrete class, so callers get a
     * NuclearReactorControllerBlock from get() with no cast; plain casings are typed as Block.
     */
    public static final DeferredHolder<Block, NuclearReactorControllerBlock> REACTOR_CONTROLLER = block("reactor_controller",
            NuclearReactorControllerBlock::new, metal());

    /**
     * The ports, the sensor and the turbine parts below all carry FACING: a placed part faces the
     * player, and sneaking turns it away.
     */
    public static final DeferredHolder<Block, ReactorFluidPortBlock> REACTOR_FLUID_PORT = block("reactor_fluid_port",
            ReactorFluidPortBlock::new, metal());

    public static final DeferredHolder<Block, ReactorFuelPortBlock> REACTOR_FUEL_PORT = block("reactor_fuel_port",
            ReactorFuelPortBlock::new, metal());

    public static final DeferredHolder<Block, ReactorRedstonePortBlock> REACTOR_REDSTONE_PORT = block("reactor_redstone_port",
            ReactorRedstonePortBlock::new, metal());

    public static final DeferredHolder<Block, ReactorTemperatureSensorBlock> REACTOR_TEMPERATURE_SENSOR = block("reactor_temperature_sensor",
            ReactorTemperatureSensorBlock::new, metal());

    /**
     * lightLevel takes UraniumRodBlock::lightLevel, so the light is worked out from each block
     * state instead of being fixed; noOcclusion keeps the faces of neighbouring blocks drawn
     * around the rod.
     */
    public static final DeferredHolder<Block, UraniumRodBlock> URANIUM_ROD = block("uranium_rod",
            UraniumRodBlock::new, metal().noOcclusion().lightLevel(UraniumRodBlock::lightLevel));

    /**
     * Control rods and heat exchangers are plain Block instances: no block state properties, no
     * block entity and no behaviour of their own beyond the metal() properties.
     */
    public static final DeferredHolder<Block, Block> CONTROL_ROD = block("control_rod",
            Block::new, metal());

    public static final DeferredHolder<Block, Block> HEAT_EXCHANGER = block("heat_exchanger",
            Block::new, metal());

    /**
     * Softer than metal(): 3.0 hardness and 6.0 blast resistance against 4.0 and 12.0, with stone
     * sound and a black map colour.
     */
    public static final DeferredHolder<Block, Block> GRAPHITE_MODERATOR = block("graphite_moderator",
            Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK)
                    .strength(3.0F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE));

    public static final DeferredHolder<Block, Block> BERYLLIUM_REFLECTOR = block("beryllium_reflector",
            Block::new, metal());

    // The control room.

    public static final DeferredHolder<Block, ControlDeskBlock> REACTOR_CONTROL_PANEL = block("reactor_control_panel",
            ControlDeskBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_GRAY)
                    .strength(2.0F, 6.0F).noOcclusion());

    /**
     * Light level 5 in every state. With no requiresCorrectToolForDrops it needs no correct tool
     * to drop, like the control panel above.
     */
    public static final DeferredHolder<Block, ControlMonitorBlock> CONTROL_MONITOR = block("control_monitor",
            ControlMonitorBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK)
                    .strength(2.0F, 6.0F).lightLevel(state -> 5).noOcclusion());

    /**
     * Uses metal(), so unlike the panel and the monitor it does need the correct tool to drop.
     */
    public static final DeferredHolder<Block, NuclearAlarmBlock> NUCLEAR_ALARM = block("nuclear_alarm",
            NuclearAlarmBlock::new, metal());

    // The steam and plasma turbines.

    public static final DeferredHolder<Block, Block> TURBINE_CASING = block("turbine_casing",
            Block::new, metal());

    /**
     * noOcclusion, so the faces beside the rotor are still drawn; the same TurbineRotorBlock class
     * also backs FUSION_TURBINE_ROTOR under another id.
     */
    public static final DeferredHolder<Block, TurbineRotorBlock> TURBINE_ROTOR = block("turbine_rotor",
            TurbineRotorBlock::new, metal().noOcclusion());

    public static final DeferredHolder<Block, TurbineOutputBlock> TURBINE_OUTPUT = block("turbine_output",
            TurbineOutputBlock::new, metal());

    public static final DeferredHolder<Block, TurbineFluidPortBlock> TURBINE_FLUID_PORT = block("turbine_fluid_port",
            TurbineFluidPortBlock::new, metal());

    public static final DeferredHolder<Block, TurbineExhaustPortBlock> TURBINE_EXHAUST_PORT = block("turbine_exhaust_port",
            TurbineExhaustPortBlock::new, metal());

    /**
     * MapColor.NONE gives it no colour on maps, and the four predicates always return false: mobs
     * never spawn on it, it never conducts redstone, it never suffocates an entity inside it and
     * it never blocks the view. It has no tool requirement, and its 12.0 blast resistance equals
     * the metal() casings.
     */
    public static final DeferredHolder<Block, TurbineGlassBlock> REINFORCED_TURBINE_GLASS = block("reinforced_turbine_glass",
            TurbineGlassBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.NONE)
                    .strength(3.0F, 12.0F).sound(SoundType.GLASS).noOcclusion()
                    .isValidSpawn((state, level, pos, type) -> false)
                    .isRedstoneConductor((state, level, pos) -> false)
                    .isSuffocating((state, level, pos) -> false)
                    .isViewBlocking((state, level, pos) -> false));

    /**
     * The fusion turbine has its own casing, controller block and fluid port, but shares the rotor
     * class with the steam turbine.
     */
    public static final DeferredHolder<Block, Block> FUSION_TURBINE_CASING = block("fusion_turbine_casing",
            Block::new, metal());

    public static final DeferredHolder<Block, TurbineRotorBlock> FUSION_TURBINE_ROTOR = block("fusion_turbine_rotor",
            TurbineRotorBlock::new, metal().noOcclusion());

    public static final DeferredHolder<Block, FusionPlasmaTurbineBlock> FUSION_PLASMA_TURBINE = block("fusion_plasma_turbine",
            FusionPlasmaTurbineBlock::new, metal());

    public static final DeferredHolder<Block, FusionTurbineFluidPortBlock> FUSION_TURBINE_FLUID_PORT = block("fusion_turbine_fluid_port",
            FusionTurbineFluidPortBlock::new, metal());

    // The cooling tower.

    public static final DeferredHolder<Block, Block> COOLING_TOWER_CASING = block("cooling_tower_casing",
            Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.STONE)
                    .strength(3.0F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE));

    /**
     * The cooling tower casing above has stone-like values (3.0 and 6.0, stone sound); the
     * controller, fan and port use metal().
     */
    public static final DeferredHolder<Block, CoolingTowerControllerBlock> COOLING_TOWER_CONTROLLER = block("cooling_tower_controller",
            CoolingTowerControllerBlock::new, metal());

    public static final DeferredHolder<Block, CoolingTowerFanBlock> COOLING_TOWER_FAN = block("cooling_tower_fan",
            CoolingTowerFanBlock::new, metal().noOcclusion());

    public static final DeferredHolder<Block, CoolingTowerFluidPortBlock> COOLING_TOWER_FLUID_PORT = block("cooling_tower_fluid_port",
            CoolingTowerFluidPortBlock::new, metal());

    // The radioisotope generator.

    public static final DeferredHolder<Block, RtgBlock> RTG = block("rtg",
            RtgBlock::new, metal().noOcclusion());

    // The tokamak core.

    public static final DeferredHolder<Block, FusionReactorControllerBlock> FUSION_CONTROLLER = block("fusion_controller",
            FusionReactorControllerBlock::new, metal());

    public static final DeferredHolder<Block, FusionMagnetInputBlock> FUSION_MAGNET_INPUT = block("fusion_magnet_input",
            FusionMagnetInputBlock::new, metal());

    public static final DeferredHolder<Block, FusionFluidPortBlock> FUSION_FLUID_PORT = block("fusion_fluid_port",
            FusionFluidPortBlock::new, metal());

    public static final DeferredHolder<Block, FusionFuelInjectorBlock> FUSION_FUEL_INJECTOR = block("fusion_fuel_injector",
            FusionFuelInjectorBlock::new, metal());

    /** A pillar, so the solenoid follows the axis it is placed along. */
    public static final DeferredHolder<Block, RotatedPillarBlock> FUSION_CENTRAL_SOLENOID = block("fusion_central_solenoid",
            RotatedPillarBlock::new, metal());

    /**
     * The electromagnet, blanket, accelerator and cryostat blocks below are plain Block instances
     * with metal() properties and no block class of their own.
     */
    public static final DeferredHolder<Block, Block> FUSION_ELECTROMAGNET = block("fusion_electromagnet",
            Block::new, metal());

    public static final DeferredHolder<Block, Block> FUSION_BREEDING_BLANKET = block("fusion_breeding_blanket",
            Block::new, metal());

    public static final DeferredHolder<Block, Block> FUSION_ACCELERATOR_SEGMENT = block("fusion_accelerator_segment",
            Block::new, metal());

    public static final DeferredHolder<Block, Block> FUSION_ACCELERATOR_CORNER = block("fusion_accelerator_corner",
            Block::new, metal());

    public static final DeferredHolder<Block, Block> FUSION_CRYOSTAT_CASING = block("fusion_cryostat_casing",
            Block::new, metal());

    // Machines and storage.

    public static final DeferredHolder<Block, CentrifugeBlock> CENTRIFUGE = block("centrifuge",
            CentrifugeBlock::new, metal().noOcclusion());

    public static final DeferredHolder<Block, ElectrolyzerBlock> ELECTROLYZER = block("electrolyzer",
            ElectrolyzerBlock::new, metal().noOcclusion());

    /**
     * The softest block here: 1.5 hardness, copper sound and no tool requirement; noOcclusion
     * keeps the blocks beside the pipe visible.
     */
    public static final DeferredHolder<Block, DualFluidPipeBlock> DUAL_FLUID_PIPE = block("dual_fluid_pipe",
            DualFluidPipeBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.METAL)
                    .strength(1.5F, 6.0F).sound(SoundType.COPPER).noOcclusion());

    public static final DeferredHolder<Block, RadiationScrubberBlock> RADIATION_SCRUBBER = block("radiation_scrubber",
            RadiationScrubberBlock::new, metal().noOcclusion());

    public static final DeferredHolder<Block, RadioactiveWasteBarrelBlock> RADIOACTIVE_WASTE_BARREL = block("radioactive_waste_barrel",
            RadioactiveWasteBarrelBlock::new, metal().noOcclusion());

    /**
     * The toughest block in this class: 5.0 hardness, above metal() at 4.0, with the same 12.0
     * blast resistance.
     */
    public static final DeferredHolder<Block, Block> DEPLETED_URANIUM_BLOCK = block("depleted_uranium_block",
            Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GRAY)
                    .strength(5.0F, 12.0F).requiresCorrectToolForDrops().sound(SoundType.NETHERITE_BLOCK));

    // Bombs. Both share one block class; the placed block decides whether the bomb is dirty.

    public static final DeferredHolder<Block, NuclearBombBlock> NUCLEAR_BOMB = block("nuclear_bomb",
            NuclearBombBlock::new, metal());

    public static final DeferredHolder<Block, NuclearBombBlock> DIRTY_BOMB = block("dirty_bomb",
            NuclearBombBlock::new, metal());

    /**
     * Static holder only; never instantiated.
     */
    private AllNuclearBlocks() {
    }

    /**
     * The properties are built when this class loads, but the block only when the register's
     * event fires.
     */
    private static <B extends Block> DeferredHolder<Block, B> block(String id,
            Function<BlockBehaviour.Properties, B> factory, BlockBehaviour.Properties properties) {
        // Returns the holder at once, before the block exists. The lambda keeps the Properties
        // instance, and every field passes a new one of its own, built inline or taken fresh from
        // metal() or stone().
        return BLOCKS.register(id, () -> factory.apply(properties));
    }

    /** Reactor-grade machine casing: mined with a pickaxe, hard to blow up. */
    private static BlockBehaviour.Properties metal() {
        // A new Properties on every call: the builder's setters change the object they are called
        // on, so a shared instance would carry one block's noOcclusion or lightLevel onto every
        // other metal block.
        return BlockBehaviour.Properties.of().mapColor(MapColor.METAL)
                .strength(4.0F, 12.0F).requiresCorrectToolForDrops().sound(SoundType.NETHERITE_BLOCK);
    }

    private static BlockBehaviour.Properties stone() {
        // Plain stone values for the softer ores, 3.0 hardness and 3.0 blast resistance; built
        // fresh on each call for the same reason as metal().
        return BlockBehaviour.Properties.of().mapColor(MapColor.STONE)
                .strength(3.0F, 3.0F).requiresCorrectToolForDrops().sound(SoundType.STONE);
    }
}
