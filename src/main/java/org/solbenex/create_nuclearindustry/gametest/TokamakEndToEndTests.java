package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearFluids;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlDeskBlock;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlDeskBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlModule;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleFunction;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleType;
import org.solbenex.create_nuclearindustry.fluids.NuclearFluidHelper;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakPhase;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakReadings;
import org.solbenex.create_nuclearindustry.fusion.api.TripCause;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.cryo.CryoRegistry;
import org.solbenex.create_nuclearindustry.fusion.cryo.tokamak.FusionCryoPortBlock;
import org.solbenex.create_nuclearindustry.fusion.cryo.tokamak.FusionVacuumPumpBlock;
import org.solbenex.create_nuclearindustry.fusion.heating.FusionViewportBlock;
import org.solbenex.create_nuclearindustry.fusion.heating.PlasmaHeatingRegistry;
import org.solbenex.create_nuclearindustry.fusion.heating.RfAntennaBlock;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakGeometry;
import org.solbenex.create_nuclearindustry.reactor.block.ReactorFluidPortMode;

/**
 * <b>The Tokamak exercised the way a player would use it.</b>
 *
 * <p>These tests build the machine out of the blocks the player actually places, wire its pumps
 * and antennas to motors for rotational power, and then start, fuel and burn it.</p>
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class TokamakEndToEndTests {

    private static final int RADIUS = 4;
    private static final String BATCH = "tokamak_end_to_end";

    /** Where the control desk is stood, in a corner of the test area. */
    private static final BlockPos DESK = new BlockPos(1, 1, 1);

    /**
     * A spot in the outer shell of the machine, {@code sideways} away from the midline.
     *
     * <p>Everything bolts onto the outer shell, so that is where the pumps, the cryogenic
     * ports and the antennas live.</p>
     */
    private static BlockPos outerShell(final Direction side, final int sideways, final int dy) {
        // The shell sits at the controller's distance from the centre, so pumps, ports and
        // antennas land on the same ring the controller occupies; a different radius here would
        // place them off the structure.
        final int axis = TokamakGeometry.controllerToAxis(RADIUS);
        // Clockwise of the outward side is the tangent along the shell, so sideways slides a part
        // along the wall rather than in or out of it.
        final Direction across = side.getClockWise();
        return TokamakTestBuilder.CENTER.offset(
                side.getStepX() * axis + across.getStepX() * sideways,
                dy,
                side.getStepZ() * axis + across.getStepZ() * sideways);
    }

    /** Place the Create creative motor that spins a pump or an antenna. */
    private static CreativeMotorBlockEntity motor(final GameTestHelper helper, final BlockPos pos,
                                                  final Direction facing, final int rpm) {
        // The motor is looked up by registry name instead of a Create block constant; if the name
        // stops resolving, the cast below fails with a ClassCastException.
        final Block motor = BuiltInRegistries.BLOCK.get(
                ResourceLocation.fromNamespaceAndPath("create", "creative_motor"));
        helper.setBlock(pos, motor.defaultBlockState().setValue(BlockStateProperties.FACING, facing));
        final CreativeMotorBlockEntity entity = (CreativeMotorBlockEntity) helper.getBlockEntity(pos);
        // The speed is set on the block entity after placement, because the block state alone
        // carries only the facing.
        entity.generatedSpeed.setValue(rpm);
        return entity;
    }

    /** An RF antenna in the outer shell, driven by a motor. */
    private static void antenna(final GameTestHelper helper, final Direction side, final int sideways) {
        final BlockPos pos = outerShell(side, sideways, 0);
        helper.setBlock(pos, PlasmaHeatingRegistry.RF_ANTENNA.get().defaultBlockState()
                .setValue(DirectionalKineticBlock.FACING, side));
        // The motor sits behind the antenna, facing back into it.
        motor(helper, pos.relative(side), side.getOpposite(), 64);
    }

    /**
     * Positions are relative to the test area and must be made absolute for the capability lookup;
     * the result is null when no fluid handler sits there, so callers check for it.
     */
    private static IFluidHandler handler(final GameTestHelper helper, final BlockPos pos) {
        return helper.getLevel().getCapability(Capabilities.FluidHandler.BLOCK, helper.absolutePos(pos), null);
    }

    /**
     * The machine, completed as a player would leave it: a vacuum pump, cryogenic ports, four antennas
     * and a viewport in the shell, with the pump and antennas driven by motors.
     */
    private static FusionReactorBlockEntity buildWithRealParts(final GameTestHelper helper,
                                                               final BlockPos viewport) {
        // The reactor is built first, because outerShell places parts against that shell and the
        // parts would have nothing to bolt onto otherwise.
        TokamakTestBuilder.build(helper, RADIUS, true, 256);

        // One vacuum pump, driven by a motor, to pull the plasma chamber's vacuum.
        final BlockPos pump = outerShell(Direction.NORTH, 0, 0);
        helper.setBlock(pump, CryoRegistry.FUSION_VACUUM_PUMP.get().defaultBlockState()
                .setValue(FusionVacuumPumpBlock.FACING, Direction.NORTH));
        // The pump faces north, so its motor sits one block further north and faces south, back
        // into the pump.
        motor(helper, pump.north(), Direction.SOUTH, 128);

        // Cryogenic helium: an input port above the pump, an output port below it.
        final BlockPos inlet = outerShell(Direction.NORTH, 0, 1);
        // The outlet is one block below the pump, the same spot the burn test reads from by going
        // one block north of it.
        final BlockPos outlet = outerShell(Direction.NORTH, 0, -1);
        helper.setBlock(inlet, CryoRegistry.FUSION_CRYO_PORT.get().defaultBlockState()
                .setValue(FusionCryoPortBlock.MODE, ReactorFluidPortMode.INPUT));
        helper.setBlock(outlet, CryoRegistry.FUSION_CRYO_PORT.get().defaultBlockState()
                .setValue(FusionCryoPortBlock.MODE, ReactorFluidPortMode.OUTPUT));
        // A fluid tank against the outlet port's outward face, where the boiled-off gas surfaces.
        helper.setBlock(outlet.north(), BuiltInRegistries.BLOCK.get(
                ResourceLocation.fromNamespaceAndPath("create", "fluid_tank")));

        // Four antennas, two on the west flank and two on the south.
        antenna(helper, Direction.WEST, 2);
        antenna(helper, Direction.WEST, -2);
        antenna(helper, Direction.SOUTH, 2);
        antenna(helper, Direction.SOUTH, -2);

        // A viewport, so the burn can be seen lighting it up.
        helper.setBlock(viewport, PlasmaHeatingRegistry.VIEWPORT.get());

        final FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, RADIUS);
        TokamakTestBuilder.fuel(tokamak, 8_000, 8_000, 16_000);
        // Each tick helium is topped up, coolant is refilled to capacity and the plasma steam tank
        // is emptied, so cooling and back-pressure never limit the burn and the run depends only
        // on the placed parts.
        helper.onEachTick(() -> {
            final IFluidHandler cryo = handler(helper, inlet);
            // The inlet may expose no handler in the first ticks after placement, so a null is
            // skipped instead of failing.
            if (cryo != null) {
                cryo.fill(new FluidStack(AllNuclearFluids.LIQUID_HELIUM.get(), 160),
                        IFluidHandler.FluidAction.EXECUTE);
            }
            // Filling by getSpace() tops the coolant tank up exactly to full; a full tank gets an
            // amount of zero.
            tokamak.getCoolantTank().fill(
                    new FluidStack(Fluids.WATER, tokamak.getCoolantTank().getSpace()),
                    IFluidHandler.FluidAction.EXECUTE);
            tokamak.getPlasmaSteamTank().setFluid(FluidStack.EMPTY);
        });
        return tokamak;
    }

    /**
     * The whole path a player walks, from empty room to a burning tokamak, with only real parts in
     * the machine: the pump holds the vacuum, the cryogenic port cools the coils, and the four antennas
     * heat the plasma.
     */
    @GameTest(template = "gametest/empty_41x9x41", batch = BATCH, timeoutTicks = 3600)
    public static void realPartsTakeATokamakFromColdToBurn(final GameTestHelper helper) {
        // One block in from the north shell axis and two blocks up puts the viewport in the vessel
        // wall above the midline, clear of the pump and its ports at dy -1..1.
        final BlockPos viewport = TokamakTestBuilder.CENTER.offset(0, 2, -TokamakGeometry.controllerToAxis(RADIUS) + 1);
        final FusionReactorBlockEntity tokamak = buildWithRealParts(helper, viewport);
        // Single-element arrays let the lambdas write results that succeedWhen reads later.
        final TripCause[] start = {null};
        final boolean[] cooled = {false};

        // A 20-tick wait lets the structure validate before the start request.
        helper.runAfterDelay(20, () -> {
            helper.assertTrue(tokamak.isFormed(), "the tokamak forms with pumps, cryogenic ports, antennas and a viewport in its shell: "
                    + tokamak.getValidationMessage());
            start[0] = tokamak.requestStart();
            helper.assertTrue(start[0] == TripCause.NONE,
                    "the real parts are enough to start, got " + start[0]);
        });
        helper.onEachTick(() -> {
            // The coils count as cooled once they dip below 20 at any tick; the flag never resets,
            // so a later rise does not undo it.
            if (tokamak.readings().magnetTemperature() < 20.0) {
                cooled[0] = true;
            }
        });

        // succeedWhen keeps retrying until every assertion passes or the 3600-tick timeout is
        // reached, so each check describes the final state and not a single moment.
        helper.succeedWhen(() -> {
            helper.assertTrue(start[0] == TripCause.NONE, "started");
            final TokamakReadings readings = tokamak.readings();
            helper.assertTrue(tokamak.getSupply().pumpCount() == 1,
                    "the pump runs, got " + tokamak.getSupply().pumpCount());
            helper.assertTrue(tokamak.getSupply().rfCount() == 4,
                    "all four antennas run, got " + tokamak.getSupply().rfCount());
            helper.assertTrue(cooled[0],
                    "the liquid helium from the cryogenic port cooled the coils");
            helper.assertTrue(readings.phase() == TokamakPhase.BURN && readings.fusionPower() > 0,
                    "reaches a burn, now " + readings.phase() + " at " + Math.round(readings.temperature())
                            + "° (trip " + readings.tripCause() + ")");
            // Vacuum readings are negative, so -3.0 or lower means at least that deep a vacuum.
            helper.assertTrue(readings.vacuum() <= -3.0,
                    "under plasma vacuum, got " + readings.vacuum());
            final BlockState window = helper.getBlockState(viewport);
            helper.assertTrue(window.hasProperty(FusionViewportBlock.GLOW)
                            && window.getValue(FusionViewportBlock.GLOW) > 0,
                    "the viewport lights up while the plasma burns");
            // The helium the machine boiled off comes back out the other port.
            final IFluidHandler tank = handler(helper, outerShell(Direction.NORTH, 0, -1).north());
            // Slot 0 of the tank is checked; if the helium does not leave through the outlet, the
            // tank stays empty and the test waits until it times out.
            helper.assertTrue(tank != null && NuclearFluidHelper.isHelium(tank.getFluidInTank(0))
                            && tank.getFluidInTank(0).getAmount() > 0,
                    "the boiled-off helium comes back out through the outlet port");
            // Reached only once every check has passed, so the reactor is made safe before the
            // test ends.
            TokamakTestBuilder.leaveSafe(tokamak);
        });
    }

    /**
     * A control desk set to automatic fusion power takes over a burning tokamak and cuts the
     * fuelling once it is making more power than was asked for.
     */
    @GameTest(template = "gametest/empty_41x9x41", batch = BATCH, timeoutTicks = 3600)
    public static void autoFusionPowerTakesOverABurningTokamak(final GameTestHelper helper) {
        TokamakTestBuilder.build(helper, RADIUS, true, 256);
        final FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, RADIUS);
        TokamakTestBuilder.fuel(tokamak, 8_000, 8_000, 16_000);
        // Give it the means to reach a burn, so the only thing left to do is ask for a level.
        TokamakTestBuilder.makeStartable(helper, tokamak, RADIUS, 40.0);

        final BlockState deskState = AllNuclearBlocks.REACTOR_CONTROL_PANEL.get().defaultBlockState()
                .setValue(ControlDeskBlock.FACING, Direction.NORTH);
        helper.setBlock(DESK, deskState);
        // The desk is set a second time with its connection state worked out from its neighbours,
        // with flag 3 so the update reaches neighbours and clients.
        helper.getLevel().setBlock(helper.absolutePos(DESK),
                ControlDeskBlock.withConnections(helper.getBlockState(DESK), helper.getLevel(), helper.absolutePos(DESK)), 3);

        // The fuel rate at the moment the controller is set up; -1 until then.
        final double[] fuelBefore = {-1};
        helper.runAfterDelay(20, () -> {
            helper.assertTrue(tokamak.isFormed(), "the tokamak forms");
            helper.assertTrue(TokamakTestBuilder.primeAndStart(tokamak) == TripCause.NONE, "it starts");
        });

        helper.succeedWhen(() -> {
            helper.assertTrue(tokamak.phase() == TokamakPhase.BURN,
                    "waiting for a burn, now " + tokamak.phase());
            final BlockEntity blockEntity = helper.getLevel().getBlockEntity(helper.absolutePos(DESK));
            if (!(blockEntity instanceof ControlDeskBlockEntity desk)) {
                helper.fail("no control desk");
                return;
            }
            // The desk is set up once, on the first tick that sees a burn, and the fuel rate is
            // recorded then; -1 marks that this has not happened yet.
            if (fuelBefore[0] < 0) {
                desk.setTarget(GlobalPos.of(helper.getLevel().dimension(), tokamak.getBlockPos()));
                desk.insert(0, ModuleType.CONTROLLER);
                final ControlModule module = desk.module(0);
                helper.assertTrue(module != null, "a controller module fits the desk");
                desk.configure(0, module
                        .withFunction(ModuleFunction.AUTO_FUSION_POWER)
                        // Ten megawatts, against a burn already making far more: a level below the
                        // output is what proves the desk is acting and not simply idling.
                        .withSetting(10)
                        .writeConfig(helper.getLevel().registryAccess()));
                // The baseline is taken right after configuring, before the controller can act, so
                // any later drop is caused by the desk.
                fuelBefore[0] = tokamak.readings().fuelRate();
            }

            final ControlModule controller = desk.module(0);
            helper.assertTrue(controller != null && controller.active(),
                    "the controller drives the burning tokamak");
            // Asked for far less than it is making, so the desk cuts the fuel itself.
            helper.assertTrue(tokamak.readings().fuelRate() < fuelBefore[0] - 1.0e-4,
                    "asked for far less power than it makes, it cuts the fuelling from "
                            + fuelBefore[0] + " (now " + tokamak.readings().fuelRate()
                            + ", " + Math.round(tokamak.readings().fusionPower()) + " MW)");
            TokamakTestBuilder.leaveSafe(tokamak);
        });
    }
}
