/*
 * Game tests that check how often the nuclear machines sync to clients and look up their parts
 * while idle, and that pipes and multiblock controllers react to block changes without extra work.
 * Each test builds a machine through a test builder, then schedules callbacks with runAfterDelay.
 * An earlier callback stores counter values from a block entity (clientSyncCount, partLookups,
 * neighbourLookups and similar). A later callback subtracts those values and asserts bounds on the
 * difference. The callbacks share state through small final arrays, and each test calls succeed
 * only in its last callback.
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.accelerator.AcceleratorRegistry;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.AcceleratorControllerBlockEntity;
import org.solbenex.create_nuclearindustry.fluids.block.DualFluidPipeBlock;
import org.solbenex.create_nuclearindustry.fluids.blockentity.DualFluidPipeBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.FusionConfig;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.cryo.plant.CryoplantControllerBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.cryo.plant.CryoplantPortBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.multiblock.TokamakGeometry;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockRegistry;
import org.solbenex.create_nuclearindustry.reactor.pwr.steamgen.SteamGeneratorControllerBlockEntity;

@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class PerformanceMachineTests {

    /**
     * Position inside the test template handed to the steam generator and cryoplant builders; with
     * x and z at 6 it is the middle column of a 13-wide template, whose coordinates run 0 to 12.
     */
    private static final BlockPos CENTER = new BlockPos(6, 1, 6);

    /**
     * A formed steam generator with nothing changing sends no more than the forced
     * updates over 200 ticks.
     */
    @GameTest(
            template = "gametest/empty_13x16x13",
            timeoutTicks = 300
    )
    public static void aSteamGeneratorAtRestOnlySendsTheForcedUpdates(GameTestHelper helper) {
        // The builder receives the argument 4 and CENTER, and controller(CENTER) gives the
        // controller position for that same layout, so both calls must use the same centre.
        SteamGeneratorTestBuilder.build(helper, CENTER, 4);
        BlockPos pos = SteamGeneratorTestBuilder.controller(CENTER);

        // A lambda can only capture effectively final locals, so a one-element array lets the
        // tick-40 callback hand its baseline to the tick-240 callback.
        final int[] before = new int[1];
        // The baseline is read at tick 40, after formation has had time to happen, so the syncs
        // sent while forming are not counted in the idle window.
        helper.runAfterDelay(40, () -> {
            SteamGeneratorControllerBlockEntity controller =
                    (SteamGeneratorControllerBlockEntity) helper.getBlockEntity(pos);
            helper.assertTrue(controller.getStructure().isPresent(),
                    "the steam generator forms");
            before[0] = controller.clientSyncCount();
        });
        helper.runAfterDelay(240, () -> {
            SteamGeneratorControllerBlockEntity controller =
                    (SteamGeneratorControllerBlockEntity) helper.getBlockEntity(pos);
            // The window runs from tick 40 to tick 240, which is 200 ticks; the difference of the
            // two counter readings is the number of syncs sent in that time.
            int sent = controller.clientSyncCount() - before[0];
            helper.assertTrue(sent <= 3,
                    "200 ticks at rest send the forced updates only, not twenty: " + sent);
            helper.succeed();
        });
    }

    /**
     * Filling the feed tank is sent to the client within ten ticks.
     */
    @GameTest(
            template = "gametest/empty_13x16x13",
            timeoutTicks = 200
    )
    public static void aSteamGeneratorSendsAVisibleChangeAtOnce(GameTestHelper helper) {
        SteamGeneratorTestBuilder.build(helper, CENTER, 4);
        BlockPos pos = SteamGeneratorTestBuilder.controller(CENTER);

        final int[] before = new int[1];
        helper.runAfterDelay(40, () -> {
            SteamGeneratorControllerBlockEntity controller =
                    (SteamGeneratorControllerBlockEntity) helper.getBlockEntity(pos);
            before[0] = controller.clientSyncCount();
            // EXECUTE really changes the tank, unlike SIMULATE, so this is a visible change that
            // has to reach the client.
            controller.getFeedTank().fill(
                    new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE);
        });
        // Tick 52 is twelve ticks after the fill at tick 40; any rise in the sync counter over the
        // baseline read just before the fill counts as the change being sent.
        helper.runAfterDelay(52, () -> {
            SteamGeneratorControllerBlockEntity controller =
                    (SteamGeneratorControllerBlockEntity) helper.getBlockEntity(pos);
            helper.assertTrue(controller.clientSyncCount() > before[0],
                    "1000 mB of feedwater is sent within ten ticks");
            helper.succeed();
        });
    }

    /**
     * A formed cryoplant at rest looks up its compressors about once a second, and its
     * port reuses its neighbours and the controller it found.
     */
    @GameTest(
            template = "gametest/empty_13x16x13",
            timeoutTicks = 300
    )
    public static void aCryoplantAtRestLooksItsPartsUpOnceASecond(GameTestHelper helper) {
        // The builder receives 3, 2 and 0 along with CENTER; controller and heliumIn give
        // positions in that same layout, and the port checked is the one at heliumIn.
        CryoplantTestBuilder.build(helper, CENTER, 3, 2, 0);
        BlockPos pos = CryoplantTestBuilder.controller(CENTER);
        BlockPos portPos = CryoplantTestBuilder.heliumIn(CENTER);

        // Four baselines, in order: controller syncs, controller compressor lookups, port
        // neighbour lookups and port controller lookups.
        final int[] before = new int[4];
        helper.runAfterDelay(40, () -> {
            CryoplantControllerBlockEntity plant =
                    (CryoplantControllerBlockEntity) helper.getBlockEntity(pos);
            CryoplantPortBlockEntity port =
                    (CryoplantPortBlockEntity) helper.getBlockEntity(portPos);
            helper.assertTrue(plant.getStructure().isPresent(),
                    "the plant forms: " + plant.getValidationMessage());
            before[0] = plant.clientSyncCount();
            before[1] = plant.compressorLookups();
            before[2] = port.neighbourLookups();
            before[3] = port.controllerLookups();
        });
        helper.runAfterDelay(240, () -> {
            CryoplantControllerBlockEntity plant =
                    (CryoplantControllerBlockEntity) helper.getBlockEntity(pos);
            CryoplantPortBlockEntity port =
                    (CryoplantPortBlockEntity) helper.getBlockEntity(portPos);
            // The differences cover the same 200 ticks, from 40 to 240.
            int sent = plant.clientSyncCount() - before[0];
            int compressors = plant.compressorLookups() - before[1];
            helper.assertTrue(sent <= 3,
                    "200 ticks at rest send the forced updates only, not twenty: " + sent);
            // A lookup once a second over 200 ticks is about ten, for example 200 / 20 = 10; the
            // range 5 to 11 allows for where the twenty-tick cycle falls against the window, while
            // a lookup on every tick would give about 200 and fail.
            helper.assertTrue(compressors >= 5 && compressors <= 11,
                    "compressors looked up once a second, not 200 times: " + compressors);
            helper.assertTrue(port.isLinked(), "the port is linked");

            // Equality means the port made no neighbour lookup at all during the window, since no
            // block near it was changed.
            helper.assertTrue(port.neighbourLookups() == before[2],
                    "nothing changed around the port, so no side is looked up again: "
                            + (port.neighbourLookups() - before[2]));

            // A hundred calls through the port must not look the controller up again.
            int controllerLookups = port.controllerLookups();
            // The handler is fetched once with a null side and then reused, so the loop measures
            // calls through one handler rather than the cost of getting it.
            IFluidHandler handler = port.getFluidHandler(null);
            for (int i = 0; i < 100; i++) {
                // Each call reads the capacity of tank 0 through the port; 8_000 is the value the
                // plant's tank must report for the port to count as reaching it.
                helper.assertTrue(handler.getTankCapacity(0) == 8_000,
                        "the port reaches the plant's tank");
            }
            // The lookup count was read just before the loop, so equality proves the hundred
            // capacity calls caused no controller lookup.
            helper.assertTrue(port.controllerLookups() == controllerLookups,
                    "a hundred calls through the port reuse the controller found");
            // Over the whole window, the loop included, the controller may be looked up again only
            // on the periodic cycle, at most 11 times.
            helper.assertTrue(port.controllerLookups() - before[3] <= 11,
                    "which is looked up again once a second, " + (port.controllerLookups() - before[3]));
            helper.succeed();
        });
    }

    /**
     * A formed tokamak at rest sends no more than the forced updates and looks up its
     * parts about once a second.
     */
    @GameTest(
            template = "gametest/empty_41x9x41",
            timeoutTicks = 300
    )
    public static void aTokamakAtRestLooksItsPartsUpOnceASecond(GameTestHelper helper) {
        // tokamak(helper, 4) below must be called with the same 4 that is passed to build here to
        // locate the controller of this tokamak.
        TokamakTestBuilder.build(helper, 4, true, 0);

        final int[] before = new int[2];
        // The baseline is taken at tick 20 and the check at tick 220, again a 200-tick window.
        helper.runAfterDelay(20, () -> {
            FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, 4);
            helper.assertTrue(tokamak.getStructure().isPresent(), "the tokamak forms");
            before[0] = tokamak.clientSyncCount();
            before[1] = tokamak.partLookups();
        });
        helper.runAfterDelay(220, () -> {
            FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, 4);
            int sent = tokamak.clientSyncCount() - before[0];
            int lookups = tokamak.partLookups() - before[1];
            helper.assertTrue(sent <= 3,
                    "200 ticks at rest send the forced updates only, not twenty: " + sent);
            // Same bounds as the cryoplant: about ten lookups at once a second, while a lookup on
            // every tick would give about 200.
            helper.assertTrue(lookups >= 5 && lookups <= 11,
                    "parts looked up once a second, not every tick: " + lookups);
            helper.succeed();
        });
    }

    /**
     * The accelerator's path is carried by the chunk and the packets up to the next
     * broadcast, and left out of later packets; at rest it sends few updates and
     * looks its parts up at most once a second.
     */
    @GameTest(
            template = "gametest/empty_11x10x20",
            timeoutTicks = 300
    )
    public static void anAcceleratorSendsItsPathOnlyWhenItChanges(GameTestHelper helper) {
        // Builds a linac with the arguments 8 and true; AcceleratorTestBuilder.controller then
        // finds its controller, and each callback checks that it is not null before use.
        AcceleratorTestBuilder.linac(helper, 8, true);

        final int[] before = new int[2];
        helper.runAfterDelay(5, () -> {
            AcceleratorControllerBlockEntity controller = AcceleratorTestBuilder.controller(helper);
            helper.assertTrue(controller != null, "the controller is there");
            // Form the machine now instead of waiting for its own attempt.
            controller.attemptFormation(null);
            helper.assertTrue(controller.isFormed(),
                    "the linac forms: " + controller.validationText().getString());
            // Both packets made before the next broadcast still carry the path.
            ClientboundBlockEntityDataPacket first = controller.getUpdatePacket();
            ClientboundBlockEntityDataPacket stray = controller.getUpdatePacket();
            helper.assertTrue(first != null && stray != null, "update packets are made");
            // getUpdateTag builds the full tag sent with the chunk, which must contain the path so
            // that a client loading the chunk gets it.
            CompoundTag full = controller.getUpdateTag(helper.getLevel().registryAccess());
            helper.assertTrue(full.contains("injector") && first.getTag().contains("injector"),
                    "the chunk and the packet of the broadcast that formed it carry the path");
            helper.assertTrue(stray.getTag().contains("injector"),
                    "a second packet before the next broadcast still carries it");
        });
        helper.runAfterDelay(6, () -> {
            AcceleratorControllerBlockEntity controller = AcceleratorTestBuilder.controller(helper);
            helper.assertTrue(controller != null, "the controller is there");
            // Changing the setpoint causes a new broadcast.
            controller.setEnergySetpoint(1.0);
            ClientboundBlockEntityDataPacket later = controller.getUpdatePacket();
            CompoundTag full = controller.getUpdateTag(helper.getLevel().registryAccess());
            // CompoundTag.getBoolean returns false for a missing key, so this check needs the
            // pathUnchanged flag to be present and true, not just the injector key to be left out.
            helper.assertTrue(later != null
                            && !later.getTag().contains("injector")
                            && later.getTag().getBoolean("pathUnchanged"),
                    "a later broadcast leaves it out");
            // The full chunk tag still holds the path, so a packet without it must be smaller in
            // bytes.
            helper.assertTrue(later.getTag().sizeInBytes() < full.sizeInBytes(),
                    "and is smaller");
        });
        // The idle window starts at tick 20, after the setpoint change at tick 6, so that
        // broadcast is not counted.
        helper.runAfterDelay(20, () -> {
            AcceleratorControllerBlockEntity controller = AcceleratorTestBuilder.controller(helper);
            helper.assertTrue(controller != null, "the controller is there");
            before[0] = controller.clientSyncCount();
            before[1] = controller.partLookups();
        });
        helper.runAfterDelay(220, () -> {
            AcceleratorControllerBlockEntity controller = AcceleratorTestBuilder.controller(helper);
            helper.assertTrue(controller != null, "the controller is there");
            int sent = controller.clientSyncCount() - before[0];
            int lookups = controller.partLookups() - before[1];
            helper.assertTrue(sent <= 3,
                    "200 ticks at rest send the forced updates only, not twenty: " + sent);
            // Unlike the tokamak test there is no lower bound, so an accelerator that makes no
            // lookups while idle also passes.
            helper.assertTrue(lookups <= 11,
                    "the source, terminal and attachments looked up once a second at most: " + lookups);
            helper.succeed();
        });
    }

    /**
     * An unformed accelerator controller is indexed only within 32 blocks of itself.
     */
    @GameTest(
            template = "gametest/empty_11x10x20"
    )
    public static void anUnformedAcceleratorListensNearby(GameTestHelper helper) {
        BlockPos pos = new BlockPos(5, 2, 5);
        // Only the controller block is placed, facing south, with no other parts, so it stays
        // unformed.
        helper.setBlock(pos, AcceleratorRegistry.CONTROLLER.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.SOUTH));

        helper.runAfterDelay(3, () -> {
            AcceleratorControllerBlockEntity controller =
                    (AcceleratorControllerBlockEntity) helper.getBlockEntity(pos);
            BoundingBox bounds = MultiblockRegistry.indexedBounds(controller);
            helper.assertTrue(bounds != null, "the controller is indexed");
            // A span of 65 is 32 blocks on each side plus the controller's own block: 32 + 1 + 32.
            helper.assertTrue(bounds.getXSpan() <= 65 && bounds.getZSpan() <= 65,
                    "it listens within 32 blocks, got " + bounds);
            helper.succeed();
        });
    }

    /**
     * An unformed tokamak controller is indexed only as far as the largest allowed
     * torus can reach.
     */
    @GameTest(
            template = "gametest/empty_41x9x41"
    )
    public static void anUnformedTokamakListensWhereItsTorusCanBe(GameTestHelper helper) {
        BlockPos pos = new BlockPos(20, 4, 20);
        helper.setBlock(pos, AllNuclearBlocks.FUSION_CONTROLLER.get());

        helper.runAfterDelay(3, () -> {
            FusionReactorBlockEntity tokamak = (FusionReactorBlockEntity) helper.getBlockEntity(pos);
            BoundingBox bounds = MultiblockRegistry.indexedBounds(tokamak);
            helper.assertTrue(bounds != null, "the controller is indexed");
            // The radius used is maxMajorRadius from the config, but never less than 4;
            // controllerToAxis turns that radius into the distance the controller has to reach.
            int reach = TokamakGeometry.controllerToAxis(
                    Math.max(4, FusionConfig.maxMajorRadius));
            // The box may reach `reach` blocks on each side of the controller, so its span is at
            // most 2 * reach + 1, the same form as 65 in the accelerator test.
            helper.assertTrue(bounds.getXSpan() <= 2 * reach + 1 && bounds.getZSpan() <= 2 * reach + 1,
                    "it listens within " + reach + " blocks, got " + bounds);
            helper.succeed();
        });
    }

    /**
     * A tokamak that loses a wall block unforms but keeps listening to its whole torus,
     * so putting the block back forms it again.
     */
    @GameTest(
            template = "gametest/empty_41x9x41",
            timeoutTicks = 100
    )
    public static void aBrokenTokamakReformsWhenRepaired(GameTestHelper helper) {
        TokamakTestBuilder.build(helper, 4, true, 0);
        // A wall block beside the centre, removed and then put back.
        BlockPos innerWall = TokamakTestBuilder.CENTER.offset(-2, 0, 0);
        // Arrays carry the removed block state and the formed bounds from the tick-5 callback to
        // the tick-10 callback.
        final BlockState[] wall = new BlockState[1];
        final BoundingBox[] torus = new BoundingBox[1];

        helper.runAfterDelay(5, () -> {
            FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, 4);
            helper.assertTrue(tokamak.getStructure().isPresent(), "the tokamak forms first");
            // The bounds are recorded while the structure is still formed, since after the break
            // getStructure is empty.
            torus[0] = tokamak.getStructure().get().bounds();
            // The exact state is saved so that the same block can be put back at tick 10.
            wall[0] = helper.getBlockState(innerWall);
            helper.destroyBlock(innerWall);
        });
        helper.runAfterDelay(10, () -> {
            FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, 4);
            helper.assertTrue(tokamak.getStructure().isEmpty(), "a hole unforms it");
            BoundingBox bounds = MultiblockRegistry.indexedBounds(tokamak);
            // The indexed box and the torus box are both aligned with the axes, so if the box
            // holds both the minimum and the maximum corner of the torus it holds the whole torus;
            // the centre check is an extra check.
            helper.assertTrue(bounds != null
                            && bounds.isInside(torus[0].getCenter())
                            && bounds.isInside(new Vec3i(torus[0].minX(), torus[0].minY(), torus[0].minZ()))
                            && bounds.isInside(new Vec3i(torus[0].maxX(), torus[0].maxY(), torus[0].maxZ())),
                    "unformed, it still listens to the whole torus " + torus[0] + ", got " + bounds);
            // Putting the block back must be enough to re-form the tokamak; the test does not call
            // for formation itself.
            helper.setBlock(innerWall, wall[0]);
        });
        // Tick 20 leaves ten ticks after the repair for the controller to notice it and form
        // again.
        helper.runAfterDelay(20, () -> {
            FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, 4);
            helper.assertTrue(tokamak.getStructure().isPresent(),
                "mending the hole re-forms it by itself");
            helper.succeed();
        });
    }

    /**
     * Filling a pipe changes the fluid it shows without notifying its neighbours.
     */
    @GameTest(
            template = "gametest/empty_13x16x13"
    )
    public static void aPipeChangingColourDoesNotWakeItsNeighbours(GameTestHelper helper) {
        BlockPos pos = new BlockPos(6, 2, 6);
        helper.setBlock(pos, AllNuclearBlocks.DUAL_FLUID_PIPE.get());
        // Neighbour notify events report world positions, while the helper uses positions relative
        // to the test, so the pipe's position is converted once for comparison.
        BlockPos absolute = helper.absolutePos(pos);
        final int[] notified = new int[1];
        // Only notifications coming from the pipe's own position are counted, so events from
        // elsewhere in the level do not affect the count.
        Consumer<BlockEvent.NeighborNotifyEvent> listener = event -> {
            if (event.getPos().equals(absolute)) notified[0]++;
        };

        helper.runAfterDelay(2, () -> {
            DualFluidPipeBlockEntity pipe = (DualFluidPipeBlockEntity) helper.getBlockEntity(pos);
            // Registered after placement, so only notifications caused by the fill count.
            NeoForge.EVENT_BUS.addListener(BlockEvent.NeighborNotifyEvent.class, listener);
            pipe.getFluidHandler(null).fill(
                    new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE);
        });
        helper.runAfterDelay(5, () -> {
            // The listener is removed at tick 5, so the count covers ticks 2 to 5, and it is
            // removed before the asserts so a failing check cannot leave it registered.
            NeoForge.EVENT_BUS.unregister(listener);
            // The block state itself changes to show water, so this checks that a state change was
            // made without neighbour notifications.
            helper.assertTrue(helper.getBlockState(pos).getValue(DualFluidPipeBlock.VISUAL_FLUID)
                    == DualFluidPipeBlock.VisualFluid.WATER, "the pipe shows its water");
            helper.assertTrue(notified[0] == 0, "and no neighbour was told, notified "
                    + notified[0] + " times");
            helper.succeed();
        });
    }

    /**
     * A pipe with nothing around it makes no neighbour lookups until a neighbour is
     * placed, and then connects to it and shares its water.
     */
    @GameTest(
            template = "gametest/empty_13x16x13",
            timeoutTicks = 200
    )
    public static void aPipeKeepsItsNeighboursUntilOneChanges(GameTestHelper helper) {
        BlockPos first = new BlockPos(6, 2, 6);
        BlockPos second = first.east();
        helper.setBlock(first, AllNuclearBlocks.DUAL_FLUID_PIPE.get());

        final int[] before = new int[1];
        helper.runAfterDelay(2, () -> {
            DualFluidPipeBlockEntity pipe = (DualFluidPipeBlockEntity) helper.getBlockEntity(first);
            pipe.getFluidHandler(null).fill(
                    new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE);
            // The baseline is read after the fill, so any lookup the fill itself causes is not
            // counted in the quiet period.
            before[0] = pipe.neighbourLookups();
        });
        // Tick 42 is 40 ticks after the baseline, with no block placed near the pipe in between.
        helper.runAfterDelay(42, () -> {
            DualFluidPipeBlockEntity pipe = (DualFluidPipeBlockEntity) helper.getBlockEntity(first);
            helper.assertTrue(pipe.neighbourLookups() == before[0],
                    "40 ticks with nothing around need no lookup, made "
                            + (pipe.neighbourLookups() - before[0]));
            // The second pipe goes on the east side of the first; placing it is the change that
            // should trigger a new lookup.
            helper.setBlock(second, AllNuclearBlocks.DUAL_FLUID_PIPE.get());
        });
        // Tick 46 gives four ticks after placement for the lookup, the connection and the transfer
        // to happen.
        helper.runAfterDelay(46, () -> {
            DualFluidPipeBlockEntity pipe = (DualFluidPipeBlockEntity) helper.getBlockEntity(first);
            DualFluidPipeBlockEntity next = (DualFluidPipeBlockEntity) helper.getBlockEntity(second);
            helper.assertTrue(next != null, "the second pipe is there");
            helper.assertTrue(pipe.neighbourLookups() > before[0],
                    "a pipe placed alongside is looked up");
            // The cached neighbour on some side must be the new pipe's handler.
            boolean connected = false;
            for (Direction side : Direction.values()) {
                // Compares the first pipe's cached handler for each side, by identity, with the
                // second pipe's handler for the opposite side; |= keeps the result true once any
                // of the six sides matches.
                connected |= pipe.neighbourHandler(side) == next.getFluidHandler(side.getOpposite());
            }
            helper.assertTrue(connected,
                    "the first pipe pushes into the one placed alongside");
            // Tank 1 of each pipe is read and summed; for example 600 mB left in the first and 400
            // mB in the second gives the required 1,000.
            int total = pipe.getFluidHandler(null).getFluidInTank(1).getAmount()
                    + next.getFluidHandler(null).getFluidInTank(1).getAmount();
            helper.assertTrue(total == 1_000,
                    "and the water goes between them, none lost or made: " + total + " mB");
            helper.succeed();
        });
    }
}
