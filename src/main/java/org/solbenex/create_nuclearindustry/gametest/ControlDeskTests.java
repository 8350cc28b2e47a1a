/*
 * Game tests that place control desks in a small test structure and check how they join into
 * consoles, take corner shapes, accept modules per slot, drive and display a fission reactor or
 * tokamak, send redstone below or over Create's link network, read the old panel tag layout,
 * validate setup sent from the screen, and sync a console summary to the module menu. Most tests
 * place desks through placeDesks, which sets the blocks and then recomputes their connection state
 * twice. Work that needs the world to settle runs in runAfterDelay or succeedWhen. Receiver is a
 * fake link endpoint registered on Create's global link handler.
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.Create;
import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;

import io.netty.buffer.Unpooled;

import java.util.Set;
import java.util.TreeSet;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoomDevice;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;
import org.solbenex.create_nuclearindustry.controlroom.desk.ConfigureModulePayload;
import org.solbenex.create_nuclearindustry.controlroom.desk.ConsoleSummary;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlDeskBlock;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlDeskBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlModule;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlModuleMenu;
import org.solbenex.create_nuclearindustry.controlroom.desk.DeskShape;
import org.solbenex.create_nuclearindustry.controlroom.desk.GaugeReading;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleChoices;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleFunction;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleType;
import org.solbenex.create_nuclearindustry.controlroom.desk.OutputMode;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;

/**
 * GameTestHolder registers these tests under the mod's namespace, and
 * PrefixGameTestTemplate(false) makes each template name resolve as written instead of being
 * prefixed with the class name.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class ControlDeskTests {

    /**
     * Three north-facing desks side by side along x. Block-state shape and cheeks are checked at
     * once after the refresh, but console membership is checked inside succeedWhen, which retries
     * every tick until it passes or the test times out, so the console does not have to exist at
     * placement time.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void desksInARowJoinIntoOneConsole(GameTestHelper helper) {
        BlockPos[] row = { new BlockPos(4, 1, 8), new BlockPos(5, 1, 8), new BlockPos(6, 1, 8) };
        placeDesks(helper, Direction.NORTH, row);

        BlockState middle = helper.getBlockState(row[1]);
        helper.assertTrue(middle.getValue(ControlDeskBlock.SHAPE) == DeskShape.STRAIGHT,
                "a row stays straight");
        helper.assertTrue(middle.getValue(ControlDeskBlock.LEFT) && middle.getValue(ControlDeskBlock.RIGHT),
                "the middle desk is joined on both ends");

        BlockState end = helper.getBlockState(row[0]);
        // The != on two booleans is an exclusive or: exactly one of LEFT and RIGHT must be set on
        // an end desk, the side that faces its neighbour.
        helper.assertTrue(end.getValue(ControlDeskBlock.LEFT) != end.getValue(ControlDeskBlock.RIGHT),
                "an end desk keeps one cheek");

        helper.succeedWhen(() -> {
            // The first desk's origin is the reference, and every desk in the row, including the
            // first, must report the same origin position and a console size of 3.
            BlockPos origin = helper.<ControlDeskBlockEntity>getBlockEntity(row[0])
                    .origin().orElseThrow().getBlockPos();
            for (BlockPos pos : row) {
                ControlDeskBlockEntity desk = helper.getBlockEntity(pos);
                helper.assertTrue(desk.consoleSize() == 3, "three desks make one console");
                helper.assertTrue(desk.origin().map(o -> o.getBlockPos().equals(origin)).orElse(false),
                        "with one origin");
            }
        });
    }

    /**
     * Facing north means the front is toward -z, so the desk at z+1 sits behind the first one.
     * That back desk faces east, at right angles, which should give the front desk an outer corner
     * shape. The neighbour is placed first so the refresh sees both.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void desksAtRightAnglesTurnACorner(GameTestHelper helper) {
        BlockPos first = new BlockPos(5, 1, 5);
        BlockPos behind = new BlockPos(5, 1, 6);
        helper.setBlock(behind, desk(Direction.EAST));
        helper.setBlock(first, desk(Direction.NORTH));
        refresh(helper, first, behind);

        DeskShape shape = helper.getBlockState(first).getValue(ControlDeskBlock.SHAPE);
        helper.assertTrue(shape == DeskShape.OUTER_LEFT || shape == DeskShape.OUTER_RIGHT,
                "an outer corner, got " + shape);

        // slotsClickable samples the desk top on a 10 by 10 grid, so this compares the full set of
        // slots a click can reach with {0, 1}, the two front slots.
        helper.assertTrue(slotsClickable(helper, first).equals(Set.of(0, 1)),
                "an outer corner's top leads to its two front slots, got "
                        + slotsClickable(helper, first));

        helper.succeedWhen(() -> {
            ControlDeskBlockEntity corner = helper.getBlockEntity(first);
            helper.assertTrue(corner.slotOpen(0) && corner.slotOpen(1),
                    "an outer corner holds a module low on each arm");
            helper.assertFalse(corner.slotOpen(2) || corner.slotOpen(3),
                    "but none up by the post");
            // insert on a closed slot returns false rather than throwing, and the open front slot
            // still accepts a lamp.
            helper.assertFalse(corner.insert(2, ModuleType.LAMP), "so a back slot takes nothing");
            helper.assertTrue(corner.insert(0, ModuleType.LAMP), "while a front one does");
        });
    }

    /**
     * A desk at z-1 lies in front of a north-facing desk. Putting one there across the front,
     * facing east, makes an inner corner, the mirror of the outer-corner test: only back slots 2
     * and 3 stay open and clickable.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void aDeskInFrontAcrossMakesAnInnerCorner(GameTestHelper helper) {
        BlockPos first = new BlockPos(5, 1, 5);
        BlockPos front = new BlockPos(5, 1, 4);
        helper.setBlock(front, desk(Direction.EAST));
        helper.setBlock(first, desk(Direction.NORTH));
        refresh(helper, first, front);

        DeskShape shape = helper.getBlockState(first).getValue(ControlDeskBlock.SHAPE);
        helper.assertTrue(shape == DeskShape.INNER_LEFT || shape == DeskShape.INNER_RIGHT,
                "an inner corner, got " + shape);

        helper.assertTrue(slotsClickable(helper, first).equals(Set.of(2, 3)),
                "an inner corner's top leads to its two back slots, got "
                        + slotsClickable(helper, first));

        helper.succeedWhen(() -> {
            ControlDeskBlockEntity corner = helper.getBlockEntity(first);
            helper.assertTrue(corner.slotOpen(2) && corner.slotOpen(3),
                    "an inner corner holds a module high on each arm");
            helper.assertFalse(corner.slotOpen(0) || corner.slotOpen(1),
                    "but none down by the narrow front");
            helper.assertFalse(corner.insert(0, ModuleType.LAMP), "so a front slot takes nothing");
            helper.assertTrue(corner.insert(3, ModuleType.LAMP), "while a back one does");
        });
    }

    /**
     * The desk is filled while straight, and only afterwards is a neighbour placed behind it to
     * turn it into an outer corner. This shows that closing slots does not delete what is already
     * in them.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void aDeskTurningACornerKeepsTheModulesItHasNoRoomFor(GameTestHelper helper) {
        BlockPos first = new BlockPos(5, 1, 5);
        placeDesks(helper, Direction.NORTH, first);

        // Two ticks of delay before inserting. This test ends with an explicit succeed rather than
        // succeedWhen, so the assertions run exactly once.
        helper.runAfterDelay(2, () -> {
            ControlDeskBlockEntity desk = helper.getBlockEntity(first);
            for (int slot = 0; slot < 4; slot++)
                helper.assertTrue(desk.insert(slot, ModuleType.LAMP),
                        "a straight desk fills all four slots");

            BlockPos behind = new BlockPos(5, 1, 6);
            helper.setBlock(behind, desk(Direction.EAST));
            // refresh changes the block state in place. The block entity fetched above is read
            // again right afterwards, so the closed-slot checks see the new corner shape on the
            // same object.
            refresh(helper, first, behind);

            helper.assertFalse(desk.slotOpen(2) || desk.slotOpen(3),
                    "the corner closes the back slots");
            helper.assertTrue(desk.module(2) != null && desk.module(3) != null,
                    "but keeps their modules");
            // One drop per fitted module is expected: four lamps give a list of four stacks,
            // including the two sitting in slots that are now closed.
            helper.assertTrue(desk.drops().size() == 4, "and drops all four when broken");
            helper.succeed();
        });
    }

    /**
     * A link set on one desk of a three-desk console must show up on all three right away, with no
     * tick in between. Breaking the middle desk then splits the row into two single desks, and
     * after 50 ticks each one must still hold the link.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void aConsoleSharesItsLinkAndKeepsItWhenSplit(GameTestHelper helper) {
        BlockPos[] row = { new BlockPos(4, 1, 8), new BlockPos(5, 1, 8), new BlockPos(6, 1, 8) };
        placeDesks(helper, Direction.NORTH, row);
        // The target is just an absolute position in the test's own dimension; nothing is built
        // there, because only the stored GlobalPos is compared.
        var target = GlobalPos.of(helper.getLevel().dimension(), helper.absolutePos(new BlockPos(1, 1, 1)));

        helper.runAfterDelay(3, () -> {
            helper.<ControlDeskBlockEntity>getBlockEntity(row[2]).setTarget(target);
            for (BlockPos pos : row) {
                helper.assertTrue(target.equals(helper.<ControlDeskBlockEntity>getBlockEntity(pos).getTarget()),
                        "linking one desk links the console");
            }
            helper.destroyBlock(row[1]);
        });

        helper.runAfterDelay(50, () -> {
            for (BlockPos pos : new BlockPos[] { row[0], row[2] }) {
                ControlDeskBlockEntity desk = helper.getBlockEntity(pos);
                helper.assertTrue(desk.consoleSize() == 1, "split into single desks");
                helper.assertTrue(target.equals(desk.getTarget()), "each part keeps the link");
            }
            helper.succeed();
        });
    }

    /**
     * Slot rules: an empty slot accepts a module, an occupied slot refuses a second one, and index
     * 4 is past the last slot, so insert returns false for it. remove hands back the type that was
     * fitted and leaves module(slot) null.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void modulesFitInEmptySlotsAndComeOut(GameTestHelper helper) {
        BlockPos pos = new BlockPos(5, 1, 5);
        placeDesks(helper, Direction.NORTH, pos);
        ControlDeskBlockEntity desk = helper.getBlockEntity(pos);

        helper.assertTrue(desk.insert(0, ModuleType.LAMP), "a lamp fits an empty slot");
        helper.assertFalse(desk.insert(0, ModuleType.DIAL), "but not on top of another module");
        helper.assertFalse(desk.insert(4, ModuleType.DIAL), "and there are only four slots");
        helper.assertTrue(desk.remove(0) == ModuleType.LAMP, "it comes back out as a lamp");
        helper.assertTrue(desk.module(0) == null, "leaving the slot empty");
        helper.succeed();
    }

    /**
     * slotAt maps a hit point on the sloped top to a slot. For a north-facing desk the user stands
     * at -z looking south, so +x is their left. Near points (z-0.25) sit lower at y+0.2 and far
     * points (z+0.25) higher at y+0.3. For example, centre + (0.25, 0.2, -0.25) gives slot 0 and
     * centre + (-0.25, 0.3, 0.25) gives slot 3. A point on the front of the cabinet below the top
     * gives -1.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void slotsFollowWhereTheTopIsClicked(GameTestHelper helper) {
        BlockPos pos = new BlockPos(5, 1, 5);
        placeDesks(helper, Direction.NORTH, pos);
        BlockState state = helper.getBlockState(pos);
        BlockPos abs = helper.absolutePos(pos);

        helper.assertTrue(ControlDeskBlock.slotAt(state, abs, abs.getCenter().add(0.25, 0.2, -0.25)) == 0, "near left");
        helper.assertTrue(ControlDeskBlock.slotAt(state, abs, abs.getCenter().add(-0.25, 0.2, -0.25)) == 1, "near right");
        helper.assertTrue(ControlDeskBlock.slotAt(state, abs, abs.getCenter().add(0.25, 0.3, 0.25)) == 2, "far left");
        helper.assertTrue(ControlDeskBlock.slotAt(state, abs, abs.getCenter().add(-0.25, 0.3, 0.25)) == 3, "far right");
        helper.assertTrue(ControlDeskBlock.slotAt(state, abs, abs.getCenter().add(0, -0.3, -0.5)) == -1,
                "the cabinet is no slot");
        helper.succeed();
    }

    /**
     * FissionTestBuilder builds a reactor, and the desk at (8,1,8) is linked to its controller's
     * absolute position. The effects of each press are asserted in the same tick, so press must
     * act on the controller directly. The dial, set to SCRAM_THRESHOLD, raises the threshold by
     * one step of 100, for example 500 to 600.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void leversAndDialsDriveTheReactor(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        var reactor = FissionTestBuilder.controller(helper);
        BlockPos pos = new BlockPos(8, 1, 8);
        placeDesks(helper, Direction.NORTH, pos);

        helper.runAfterDelay(5, () -> {
            ControlDeskBlockEntity desk = helper.getBlockEntity(pos);
            desk.insert(0, ModuleType.LEVER);
            desk.insert(1, ModuleType.DIAL);
            // Configuration goes through a CompoundTag built from the module's own writeConfig,
            // the same tag form the screen payload carries.
            desk.configure(1, desk.module(1).withFunction(ModuleFunction.SCRAM_THRESHOLD)
                    .writeConfig(helper.getLevel().registryAccess()));
            desk.setTarget(GlobalPos.of(helper.getLevel().dimension(), helper.absolutePos(FissionTestBuilder.CONTROLLER)));

            boolean auto = reactor.getAutoScram().isEnabled();
            desk.press(0, false);
            helper.assertTrue(reactor.getAutoScram().isEnabled() != auto,
                    "the lever switches the automatic SCRAM");

            int threshold = reactor.getAutoScram().getThreshold();
            desk.press(1, false);
            helper.assertTrue(reactor.getAutoScram().getThreshold() == threshold + 100,
                    "the dial raises the threshold by a step");
            helper.succeed();
        });
    }

    /**
     * The lamp and the rod gauge are configured and the reactor is put into manual SCRAM after
     * five ticks. The readings are checked in succeedWhen because the desk may need later ticks to
     * pick up the new reactor state. The test expects the lamp to show 1 with signal 15 and the
     * rod gauge to show 1 for rods fully in.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void lampsAndGaugesShowTheReactor(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        var reactor = FissionTestBuilder.controller(helper);
        BlockPos pos = new BlockPos(8, 1, 8);
        placeDesks(helper, Direction.NORTH, pos);

        helper.runAfterDelay(5, () -> {
            ControlDeskBlockEntity desk = helper.getBlockEntity(pos);
            desk.insert(0, ModuleType.LAMP);
            desk.insert(1, ModuleType.GAUGE);
            desk.configure(1, desk.module(1).withReading(GaugeReading.REACTOR_RODS)
                    .writeConfig(helper.getLevel().registryAccess()));
            desk.setTarget(GlobalPos.of(helper.getLevel().dimension(), helper.absolutePos(FissionTestBuilder.CONTROLLER)));
            reactor.setManualScram(true);
        });

        helper.succeedWhen(() -> {
            ControlDeskBlockEntity desk = helper.getBlockEntity(pos);
            helper.assertTrue(desk.module(0) != null && desk.module(1) != null,
                    "the modules should be fitted");
            helper.assertTrue(desk.module(0).shown() == 1 && desk.module(0).signal() == 15,
                    "the SCRAM lamp lights");
            helper.assertTrue(desk.module(1).shown() == 1,
                    "the rod gauge reads fully in, got " + desk.module(1).shown());
        });
    }

    /**
     * A vanilla redstone lamp goes directly under the desk. getBestNeighborSignal at the lamp's
     * position reads the strongest power arriving from any side, so it measures whether the desk
     * above is powering it: 0 before the press, 15 once the key switch is turned on.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void belowOutputPowersTheBlockUnderneath(GameTestHelper helper) {
        BlockPos lamp = new BlockPos(5, 1, 5);
        BlockPos pos = new BlockPos(5, 2, 5);
        helper.setBlock(lamp, Blocks.REDSTONE_LAMP);
        placeDesks(helper, Direction.NORTH, pos);

        helper.runAfterDelay(2, () -> {
            ControlDeskBlockEntity desk = helper.getBlockEntity(pos);
            desk.insert(0, ModuleType.KEY_SWITCH);
            desk.configure(0, desk.module(0).withOutput(OutputMode.BELOW)
                    .writeConfig(helper.getLevel().registryAccess()));
            helper.assertTrue(helper.getLevel().getBestNeighborSignal(helper.absolutePos(lamp)) == 0, "off at first");
            desk.press(0, false);
        });

        helper.succeedWhen(() -> helper.assertTrue(
                helper.getLevel().getBestNeighborSignal(helper.absolutePos(lamp)) == 15,
                "the switch powers the block below the desk"));
    }

    /**
     * The fake Receiver is added straight to Create's global link handler with the iron and gold
     * frequency pair. The desk module is given the same pair in the same order, so both share one
     * network key.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void linkOutputReachesTheRedstoneLinkNetwork(GameTestHelper helper) {
        BlockPos pos = new BlockPos(5, 1, 5);
        placeDesks(helper, Direction.NORTH, pos);

        var receiver = new Receiver(helper.absolutePos(new BlockPos(9, 1, 9)),
                new ItemStack(Items.IRON_INGOT), new ItemStack(Items.GOLD_INGOT));
        Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(helper.getLevel(), receiver);

        helper.runAfterDelay(2, () -> {
            ControlDeskBlockEntity desk = helper.getBlockEntity(pos);
            desk.insert(0, ModuleType.KEY_SWITCH);
            desk.configure(0, desk.module(0).withOutput(OutputMode.LINK)
                    .withFrequencies(new ItemStack(Items.IRON_INGOT), new ItemStack(Items.GOLD_INGOT))
                    .writeConfig(helper.getLevel().registryAccess()));
            // link(0) is only non-null once a LINK-mode module has registered itself with the
            // network.
            helper.assertTrue(desk.link(0) != null, "the module joined the network");

            // The key switch toggles: the first press sends 15 and the second sends 0. Both are
            // seen by the receiver in the same tick.
            desk.press(0, false);
            helper.assertTrue(receiver.received == 15, "a receiver on the same frequency gets the signal, got " + receiver.received);

            desk.press(0, false);
            helper.assertTrue(receiver.received == 0, "and loses it when switched off");

            // The handler is a static shared across tests, so the receiver is marked dead and
            // taken off the network here rather than left with a stale entry for later tests.
            receiver.alive = false;
            Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(helper.getLevel(), receiver);
            helper.succeed();
        });
    }

    /**
     * Loads a hand-built tag into a fresh desk: a target written with
     * ControlRoomDevice.writeTarget plus an empty Shown compound. The desk must keep the target
     * and fill all four slots with modules carrying fixed functions in the order SCRAM,
     * AUTO_SCRAM, ROD_TARGET, SCRAM_THRESHOLD.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void oldPanelsBecomeDesksWithTheirControls(GameTestHelper helper) {
        BlockPos pos = new BlockPos(5, 1, 5);
        placeDesks(helper, Direction.NORTH, pos);
        ControlDeskBlockEntity desk = helper.getBlockEntity(pos);

        var target = GlobalPos.of(helper.getLevel().dimension(), helper.absolutePos(new BlockPos(1, 1, 1)));
        var old = new CompoundTag();
        ControlRoomDevice.writeTarget(old, target);
        old.put("Shown", new CompoundTag());
        desk.loadWithComponents(old, helper.getLevel().registryAccess());

        helper.assertTrue(target.equals(desk.getTarget()), "the panel's link is kept");
        helper.assertTrue(desk.module(0).function() == ModuleFunction.SCRAM
                        && desk.module(1).function() == ModuleFunction.AUTO_SCRAM
                        && desk.module(2).function() == ModuleFunction.ROD_TARGET
                        && desk.module(3).function() == ModuleFunction.SCRAM_THRESHOLD,
                "its buttons become SCRAM, auto SCRAM, rod target and threshold modules");
        helper.succeed();
    }

    /**
     * One config tag asks a push button to take ROD_TARGET and carries a long label that starts
     * with a formatting code. A player 40 blocks east is refused. A player two blocks in front of
     * the desk is accepted, but the function stays SCRAM and the label is cut to at most 16
     * characters with no section sign left. Sending the same tag for slot 1, which is empty,
     * returns false.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void setupFromTheScreenIsChecked(GameTestHelper helper) {
        BlockPos pos = new BlockPos(5, 1, 5);
        placeDesks(helper, Direction.NORTH, pos);
        ControlDeskBlockEntity desk = helper.getBlockEntity(pos);
        desk.insert(0, ModuleType.PUSH_BUTTON);

        CompoundTag config = new ControlModule(ModuleType.PUSH_BUTTON)
                .writeConfig(helper.getLevel().registryAccess());
        config.putString("Function", ModuleFunction.ROD_TARGET.name());
        config.putString("Label", "§cA label far too long to fit");

        Player far = helper.makeMockPlayer(GameType.SURVIVAL);
        far.setPos(helper.absoluteVec(new Vec3(5, 1, 5)).add(40, 0, 0));
        helper.assertFalse(ConfigureModulePayload.apply(far,
                new ConfigureModulePayload(helper.absolutePos(pos), 0, config)),
                "a player out of reach cannot change it");

        Player near = helper.makeMockPlayer(GameType.SURVIVAL);
        near.setPos(helper.absoluteVec(new Vec3(5, 1, 3)));
        helper.assertTrue(ConfigureModulePayload.apply(near,
                new ConfigureModulePayload(helper.absolutePos(pos), 0, config)),
                "a player in reach can");

        ControlModule module = desk.module(0);
        helper.assertTrue(module.function() == ModuleFunction.SCRAM,
                "a button cannot take a dial's function");
        helper.assertTrue(module.label().length() <= 16
                        && !module.label().contains("§"),
                "the label is trimmed and stripped of formatting, got " + module.label());

        helper.assertFalse(ConfigureModulePayload.apply(near,
                new ConfigureModulePayload(helper.absolutePos(pos), 1, config)),
                "an empty slot cannot be set up");
        helper.succeed();
    }

    /**
     * Uses the larger 41x9x41 template for the tokamak build, and fuels the tokamak one tick in.
     * The desk at (1,1,1) is only configured inside succeedWhen, after the tokamak reports formed.
     */
    @GameTest(template = "gametest/empty_41x9x41")
    public static void aLeverSwitchesTokamakFuel(GameTestHelper helper) {
        TokamakTestBuilder.build(helper, 4, true, 256);
        FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, 4);
        TokamakTestBuilder.makeStartable(helper, tokamak, 4, 0);
        helper.runAfterDelay(1, () -> TokamakTestBuilder.fuel(tokamak, 1000, 0, 0));

        BlockPos pos = new BlockPos(1, 1, 1);
        placeDesks(helper, Direction.NORTH, pos);

        helper.succeedWhen(() -> {
            helper.assertTrue(tokamak.isFormed(), "the tokamak should form");
            ControlDeskBlockEntity desk = helper.getBlockEntity(pos);
            // succeedWhen runs this block every tick until it passes, so the null check fits and
            // links the lever only on the first pass. Later passes press again, and each pass
            // compares fuel before and after its own press, so repeated toggling still passes.
            if (desk.module(0) == null) {
                desk.insert(0, ModuleType.LEVER);
                desk.configure(0, desk.module(0).withFunction(ModuleFunction.TOKAMAK_FUEL)
                        .writeConfig(helper.getLevel().registryAccess()));
                // tokamak.getBlockPos() is already an absolute world position, so it is not passed
                // through absolutePos as the reactor controller is in the other tests.
                desk.setTarget(GlobalPos.of(helper.getLevel().dimension(), tokamak.getBlockPos()));
            }

            boolean fuel = tokamak.isFuelEnabled();
            helper.assertTrue(desk.press(0, false), "the lever acts on the tokamak");
            helper.assertTrue(tokamak.isFuelEnabled() != fuel, "and switches its fuel");
        });
    }

    /**
     * Writes the menu's opening data into a buffer and reads it back with fromNetwork, the same
     * round trip a client makes. The decoded menu must keep the desk position, the slot, a REACTOR
     * kind, a non-empty status, the controller's position, and a sample whose first value is
     * within 0.001 of the desk's own.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void theModuleMenuCarriesTheConsoleSummary(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        BlockPos pos = new BlockPos(8, 1, 8);
        placeDesks(helper, Direction.NORTH, pos);

        helper.runAfterDelay(5, () -> {
            ControlDeskBlockEntity desk = helper.getBlockEntity(pos);
            helper.assertTrue(desk.insert(0, ModuleType.LAMP), "the lamp should fit");
            BlockPos controller = helper.absolutePos(FissionTestBuilder.CONTROLLER);
            desk.setTarget(GlobalPos.of(helper.getLevel().dimension(), controller));

            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), helper.getLevel().registryAccess());
            ControlModuleMenu.writeOpening(buf, desk.getBlockPos(), 0, ConsoleSummary.of(desk));

            Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            var menu = ControlModuleMenu.fromNetwork(1, player.getInventory(), buf);

            helper.assertTrue(menu.deskPos().equals(desk.getBlockPos()) && menu.slot() == 0,
                    "the menu knows its desk and slot");
            helper.assertTrue(menu.consoleKind() == TargetKind.REACTOR,
                    "the screen learns the console reads a reactor, got " + menu.consoleKind());
            helper.assertFalse(menu.consoleStatus().isEmpty(), "and its status");
            helper.assertTrue(menu.openingSummary().target() != null
                    && menu.openingSummary().target().pos().equals(controller), "and where it is");

            var sample = menu.consoleSample();
            helper.assertTrue(sample.values().length > 0, "the sample carries the reactor's values");
            float expected = desk.consoleSample().value(0);
            helper.assertTrue(Math.abs(sample.value(0) - expected) < 0.001f,
                    "including its temperature, " + expected + " °C, got " + sample.value(0));

            // The update tag carries ConsoleSample only while someone is viewing. With zero
            // viewers it must be absent. watch raises the count to 1 and adds the sample, and
            // removed on close brings the count back to 0.
            helper.assertFalse(desk.getUpdateTag(helper.getLevel().registryAccess()).contains("ConsoleSample"),
                    "no sample in the sync while nobody has the screen open");
            var open = new ControlModuleMenu(2, player.getInventory(), desk.getBlockPos(), 0,
                    ConsoleSummary.of(desk));
            open.watch(desk);
            helper.assertTrue(desk.viewers() == 1, "the open screen is counted on the console");
            var watched = desk.getUpdateTag(helper.getLevel().registryAccess());
            helper.assertTrue(watched.contains("ConsoleSample") && ConsoleSummary.read(watched.getCompound("ConsoleSample")).kind() == TargetKind.REACTOR,
                    "with it open, the sync carries the reactor's sample");
            open.removed(player);
            helper.assertTrue(desk.viewers() == 0, "and closing the screen lets go");
            helper.succeed();
        });
    }

    /**
     * A lever on a reactor console is set to TOKAMAK_HEATING. The server accepts and keeps the
     * function, ModuleChoices rates it WRONG_MACHINE, the module is not active, and press returns
     * false without touching the reactor's SCRAM request.
     */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void aFunctionForAnotherMachineIsStillRefused(GameTestHelper helper) {
        FissionTestBuilder.build(helper);
        var reactor = FissionTestBuilder.controller(helper);
        BlockPos pos = new BlockPos(8, 1, 8);
        placeDesks(helper, Direction.NORTH, pos);

        helper.runAfterDelay(5, () -> {
            ControlDeskBlockEntity desk = helper.getBlockEntity(pos);
            helper.assertTrue(desk.insert(0, ModuleType.LEVER), "the lever should fit");
            desk.setTarget(GlobalPos.of(helper.getLevel().dimension(), helper.absolutePos(FissionTestBuilder.CONTROLLER)));

            Player near = helper.makeMockPlayer(GameType.SURVIVAL);
            near.setPos(helper.absoluteVec(new Vec3(8, 1, 6)));

            CompoundTag config = new ControlModule(ModuleType.LEVER).withFunction(ModuleFunction.TOKAMAK_HEATING)
                    .writeConfig(helper.getLevel().registryAccess());
            helper.assertTrue(ConfigureModulePayload.apply(near,
                    new ConfigureModulePayload(helper.absolutePos(pos), 0, config)),
                    "the server takes a lever's tokamak function, so the console can be relinked later");
            var module = desk.module(0);
            helper.assertTrue(module != null && module.function() == ModuleFunction.TOKAMAK_HEATING,
                    "the function is kept as chosen");
            helper.assertTrue(ModuleChoices.fit(ModuleFunction.TOKAMAK_HEATING, TargetKind.REACTOR,
                            reactor.hasPressurizer()) == ModuleChoices.Fit.WRONG_MACHINE,
                    "the screen greys it out on a reactor's console");
            helper.assertFalse(module.active(), "on a reactor it stays dark");

            boolean scramBefore = reactor.isScramRequested();
            helper.assertFalse(desk.press(0, false), "and a click does nothing");
            helper.assertTrue(reactor.isScramRequested() == scramBefore, "nor touches the reactor");

            // The same tag is reused with only Function changed to ROD_TARGET. The lever keeps
            // TOKAMAK_HEATING, so a function that does not fit the module type is dropped while
            // the rest of the apply goes on.
            config.putString("Function", ModuleFunction.ROD_TARGET.name());
            ConfigureModulePayload.apply(near, new ConfigureModulePayload(helper.absolutePos(pos), 0, config));
            var kept = desk.module(0);
            helper.assertTrue(kept != null && kept.function() == ModuleFunction.TOKAMAK_HEATING,
                    "a lever cannot take a dial's function");

            // This branch runs only when the built reactor has no pressurizer. In that case
            // PZR_HEATERS must rate NO_PRESSURIZER and a press must do nothing.
            if (!reactor.hasPressurizer()) {
                CompoundTag heaters = new ControlModule(ModuleType.LEVER)
                        .withFunction(ModuleFunction.PZR_HEATERS)
                        .writeConfig(helper.getLevel().registryAccess());
                ConfigureModulePayload.apply(near, new ConfigureModulePayload(helper.absolutePos(pos), 0, heaters));
                helper.assertTrue(ModuleChoices.fit(ModuleFunction.PZR_HEATERS, TargetKind.REACTOR, false)
                                == ModuleChoices.Fit.NO_PRESSURIZER,
                        "the screen says the reactor lacks a pressurizer");
                helper.assertFalse(desk.press(0, false), "and the lever does nothing");
            }
            helper.succeed();
        });
    }

    /**
     * Probes a 10 by 10 grid of points at y + 0.8 over the block, at cell centres from 0.05 to
     * 0.95 on x and z, and collects every slot index slotAt returns. Misses (-1) are skipped. The
     * TreeSet removes duplicates and keeps the order stable for failure messages, and Set equality
     * compares contents, so it can be checked against Set.of.
     */
    private static Set<Integer> slotsClickable(GameTestHelper helper, BlockPos pos) {
        BlockPos abs = helper.absolutePos(pos);
        BlockState state = helper.getBlockState(pos);
        Set<Integer> slots = new TreeSet<>();
        for (int i = 0; i < 10; i++)
            for (int j = 0; j < 10; j++) {
                int slot = ControlDeskBlock.slotAt(state, abs,
                        Vec3.atLowerCornerOf(abs).add(0.05 + 0.1 * i, 0.8, 0.05 + 0.1 * j));
                if (slot >= 0) slots.add(slot);
            }
        return slots;
    }

    /**
     * Default state of the REACTOR_CONTROL_PANEL block with only FACING set. The other connection
     * properties are filled in later by refresh.
     */
    private static BlockState desk(Direction facing) {
        return AllNuclearBlocks.REACTOR_CONTROL_PANEL.get().defaultBlockState().setValue(ControlDeskBlock.FACING, facing);
    }

    /**
     * Every block is placed before any refresh, so each desk's connections are computed with all
     * of its neighbours already present.
     */
    private static void placeDesks(GameTestHelper helper, Direction facing, BlockPos... positions) {
        for (BlockPos pos : positions) helper.setBlock(pos, desk(facing));
        refresh(helper, positions);
    }

    /**
     * Each state is recomputed from the current world through ControlDeskBlock.withConnections and
     * written with flag 3, which notifies neighbours and sends the change to clients.
     */
    private static void refresh(GameTestHelper helper, BlockPos... positions) {
        for (int pass = 0; pass < 2; pass++) // Twice, so each desk sees its neighbours' shape.
            for (BlockPos pos : positions) {
                BlockState state = helper.getBlockState(pos);
                helper.getLevel().setBlock(helper.absolutePos(pos),
                        ControlDeskBlock.withConnections(state, helper.getLevel(), helper.absolutePos(pos)), 3);
            }
    }

    /// A minimal link target standing in for a deployed receiver.
    private static final class Receiver implements IRedstoneLinkable {
        /**
         * Absolute world position reported to the link handler, which may use it for range checks.
         */
        private final BlockPos pos;
        /**
         * Ordered pair of item frequencies forming the network key. It must match the desk
         * module's pair, in the same order, for the signal to arrive.
         */
        private final Couple<RedstoneLinkNetworkHandler.Frequency> key;
        /**
         * Last strength the network pushed in through setReceivedStrength. The test reads it right
         * after each press.
         */
        private int received;
        /**
         * Set to false before removal so the handler stops treating this receiver as live.
         */
        private boolean alive = true;

        private Receiver(BlockPos pos, ItemStack first, ItemStack last) {
            this.pos = pos;
            this.key = Couple.create(RedstoneLinkNetworkHandler.Frequency.of(first),
                    RedstoneLinkNetworkHandler.Frequency.of(last));
        }

        /**
         * Reports 0 transmitted strength and always listens, so the receiver only takes signals
         * and never adds power to the network.
         */
        @Override public int getTransmittedStrength() { return 0; }
        @Override public void setReceivedStrength(int power) { received = power; }
        @Override public boolean isListening() { return true; }
        @Override public boolean isAlive() { return alive; }
        @Override public Couple<RedstoneLinkNetworkHandler.Frequency> getNetworkKey() { return key; }
        @Override public BlockPos getLocation() { return pos; }
    }
}
