// Stand-in for the host: Create's blocks that the mod names by id, registered under "create".
package com.simibubi.create;

import java.util.function.Function;
import java.util.function.Supplier;

import com.simibubi.create.content.contraptions.piston.MechanicalPistonBlock;
import com.simibubi.create.content.contraptions.piston.MechanicalPistonHeadBlock;
import com.simibubi.create.content.contraptions.piston.PistonExtensionPoleBlock;
import com.simibubi.create.content.contraptions.pulley.PulleyBlock;
import com.simibubi.create.content.fluids.pipes.FluidPipeBlock;
import com.simibubi.create.content.fluids.pipes.GlassFluidPipeBlock;
import com.simibubi.create.content.fluids.pump.PumpBlock;
import com.simibubi.create.content.fluids.tank.FluidTankBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.fan.EncasedFanBlock;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlock;
import com.simibubi.create.content.kinetics.simpleRelays.CogWheelBlock;
import com.simibubi.create.content.kinetics.simpleRelays.ShaftBlock;
import com.simibubi.create.content.kinetics.transmission.GearshiftBlock;
import com.simibubi.create.content.logistics.depot.DepotBlock;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;
import com.simibubi.create.content.redstone.link.RedstoneLinkBlock;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class AllBlocks {

	static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, Create.ID);

	public static final DeferredHolder<Block, ShaftBlock> SHAFT = block("shaft", ShaftBlock::new);
	public static final DeferredHolder<Block, CogWheelBlock> COGWHEEL = block("cogwheel", p -> new CogWheelBlock(false, p));
	public static final DeferredHolder<Block, CogWheelBlock> LARGE_COGWHEEL = block("large_cogwheel", p -> new CogWheelBlock(true, p));
	public static final DeferredHolder<Block, CreativeMotorBlock> CREATIVE_MOTOR = block("creative_motor", CreativeMotorBlock::new);
	public static final DeferredHolder<Block, GearshiftBlock> GEARSHIFT = block("gearshift", GearshiftBlock::new);
	public static final DeferredHolder<Block, EncasedFanBlock> ENCASED_FAN = block("encased_fan", EncasedFanBlock::new);
	public static final DeferredHolder<Block, FluidTankBlock> FLUID_TANK = block("fluid_tank", p -> new FluidTankBlock(p, false));
	public static final DeferredHolder<Block, BlazeBurnerBlock> BLAZE_BURNER = block("blaze_burner", BlazeBurnerBlock::new);
	public static final DeferredHolder<Block, RedstoneLinkBlock> REDSTONE_LINK = block("redstone_link", RedstoneLinkBlock::new);
	public static final DeferredHolder<Block, MechanicalPistonBlock> MECHANICAL_PISTON =
			block("mechanical_piston", p -> new MechanicalPistonBlock(p, false));
	public static final DeferredHolder<Block, MechanicalPistonBlock> STICKY_MECHANICAL_PISTON =
			block("sticky_mechanical_piston", p -> new MechanicalPistonBlock(p, true));
	public static final DeferredHolder<Block, MechanicalPistonHeadBlock> MECHANICAL_PISTON_HEAD =
			block("mechanical_piston_head", MechanicalPistonHeadBlock::new);
	public static final DeferredHolder<Block, PistonExtensionPoleBlock> PISTON_EXTENSION_POLE =
			block("piston_extension_pole", PistonExtensionPoleBlock::new);
	public static final DeferredHolder<Block, PulleyBlock> ROPE_PULLEY = block("rope_pulley", PulleyBlock::new);
	public static final DeferredHolder<Block, BeltBlock> BELT = block("belt", BeltBlock::new);
	public static final DeferredHolder<Block, PumpBlock> MECHANICAL_PUMP = block("mechanical_pump", PumpBlock::new);
	public static final DeferredHolder<Block, FluidPipeBlock> FLUID_PIPE = block("fluid_pipe", FluidPipeBlock::new);
	public static final DeferredHolder<Block, GlassFluidPipeBlock> GLASS_FLUID_PIPE = block("glass_fluid_pipe", GlassFluidPipeBlock::new);
	/**
	 * fluid_valve, item_vault and the three casings are plain Block here, while Create gives each
	 * of them its own block class and behaviour.
	 */
	public static final DeferredHolder<Block, Block> FLUID_VALVE = block("fluid_valve", Block::new);
	public static final DeferredHolder<Block, DepotBlock> DEPOT = block("depot", DepotBlock::new);
	public static final DeferredHolder<Block, Block> ITEM_VAULT = block("item_vault", Block::new);
	public static final DeferredHolder<Block, Block> ANDESITE_CASING = block("andesite_casing", Block::new);
	public static final DeferredHolder<Block, Block> BRASS_CASING = block("brass_casing", Block::new);
	public static final DeferredHolder<Block, Block> COPPER_CASING = block("copper_casing", Block::new);

	private static <B extends Block> DeferredHolder<Block, B> block(String name, Function<BlockBehaviour.Properties, B> factory) {
		// Every block here gets the default properties, without the strength, sound and other
		// settings that Create's blocks carry.
		Supplier<B> supplier = () -> factory.apply(BlockBehaviour.Properties.of());
		return BLOCKS.register(name, supplier);
	}

	public static void register(IEventBus modEventBus) {
		BLOCKS.register(modEventBus);
	}
}
