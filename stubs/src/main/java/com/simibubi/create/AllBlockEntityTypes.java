// Stand-in for the host: Create's block entity types that the mod's runs place, registered under "create".
package com.simibubi.create;

import com.simibubi.create.content.contraptions.piston.MechanicalPistonBlockEntity;
import com.simibubi.create.content.contraptions.pulley.PulleyBlockEntity;
import com.simibubi.create.content.fluids.pump.PumpBlockEntity;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.fan.EncasedFanBlockEntity;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;
import com.simibubi.create.content.kinetics.transmission.GearshiftBlockEntity;
import com.simibubi.create.content.logistics.depot.DepotBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class AllBlockEntityTypes {

	/**
	 * Only these ten types are registered in this stub, while Create registers many more under the
	 * same namespace.
	 */
	private static final DeferredRegister<BlockEntityType<?>> TYPES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, Create.ID);

	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<KineticBlockEntity>> BRACKETED_KINETIC =
			TYPES.register("simple_kinetic", () -> BlockEntityType.Builder.of(
					(pos, state) -> new KineticBlockEntity(AllBlockEntityTypes.BRACKETED_KINETIC.get(), pos, state),
					AllBlocks.SHAFT.get(), AllBlocks.COGWHEEL.get(), AllBlocks.LARGE_COGWHEEL.get()).build(null));

	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CreativeMotorBlockEntity>> MOTOR =
			TYPES.register("motor", () -> BlockEntityType.Builder.of(
					(pos, state) -> new CreativeMotorBlockEntity(AllBlockEntityTypes.MOTOR.get(), pos, state),
					AllBlocks.CREATIVE_MOTOR.get()).build(null));

	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EncasedFanBlockEntity>> ENCASED_FAN =
			TYPES.register("encased_fan", () -> BlockEntityType.Builder.of(
					(pos, state) -> new EncasedFanBlockEntity(AllBlockEntityTypes.ENCASED_FAN.get(), pos, state),
					AllBlocks.ENCASED_FAN.get()).build(null));

	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GearshiftBlockEntity>> GEARSHIFT =
			TYPES.register("gearshift", () -> BlockEntityType.Builder.of(
					(pos, state) -> new GearshiftBlockEntity(AllBlockEntityTypes.GEARSHIFT.get(), pos, state),
					AllBlocks.GEARSHIFT.get()).build(null));

	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FluidTankBlockEntity>> FLUID_TANK =
			TYPES.register("fluid_tank", () -> BlockEntityType.Builder.of(
					(pos, state) -> new FluidTankBlockEntity(AllBlockEntityTypes.FLUID_TANK.get(), pos, state),
					AllBlocks.FLUID_TANK.get()).build(null));

	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PumpBlockEntity>> MECHANICAL_PUMP =
			TYPES.register("mechanical_pump", () -> BlockEntityType.Builder.of(
					(pos, state) -> new PumpBlockEntity(AllBlockEntityTypes.MECHANICAL_PUMP.get(), pos, state),
					AllBlocks.MECHANICAL_PUMP.get()).build(null));

	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MechanicalPistonBlockEntity>> MECHANICAL_PISTON =
			TYPES.register("mechanical_piston", () -> BlockEntityType.Builder.of(
					(pos, state) -> new MechanicalPistonBlockEntity(AllBlockEntityTypes.MECHANICAL_PISTON.get(), pos, state),
					AllBlocks.MECHANICAL_PISTON.get(), AllBlocks.STICKY_MECHANICAL_PISTON.get()).build(null));

	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PulleyBlockEntity>> ROPE_PULLEY =
			TYPES.register("rope_pulley", () -> BlockEntityType.Builder.of(
					(pos, state) -> new PulleyBlockEntity(AllBlockEntityTypes.ROPE_PULLEY.get(), pos, state),
					AllBlocks.ROPE_PULLEY.get()).build(null));

	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BeltBlockEntity>> BELT =
			TYPES.register("belt", () -> BlockEntityType.Builder.of(
					(pos, state) -> new BeltBlockEntity(AllBlockEntityTypes.BELT.get(), pos, state),
					AllBlocks.BELT.get()).build(null));

	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DepotBlockEntity>> DEPOT =
			TYPES.register("depot", () -> BlockEntityType.Builder.of(
					(pos, state) -> new DepotBlockEntity(AllBlockEntityTypes.DEPOT.get(), pos, state),
					AllBlocks.DEPOT.get()).build(null));

	public static void register(IEventBus modEventBus) {
		TYPES.register(modEventBus);
	}
}
