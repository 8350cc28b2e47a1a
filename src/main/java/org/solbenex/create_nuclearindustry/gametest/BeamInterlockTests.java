package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.accelerator.AcceleratorConfig;
import org.solbenex.create_nuclearindustry.accelerator.AcceleratorRegistry;
import org.solbenex.create_nuclearindustry.accelerator.api.BeamPhase;
import org.solbenex.create_nuclearindustry.accelerator.api.BeamTripCause;
import org.solbenex.create_nuclearindustry.accelerator.blockentity.AcceleratorControllerBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.interlock.BeamInterlockBlockEntity;
import org.solbenex.create_nuclearindustry.accelerator.interlock.PersonnelInterlock;
import org.solbenex.create_nuclearindustry.accelerator.multiblock.AttachmentRole;

/**
 * The personnel interlock: the panel comes with the structure when it forms,
 * and vetoes or trips the beam through the real commands.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class BeamInterlockTests {

    /**
     * The panel and gate positions are derived from this count, so a change moves them as well.
     */
    private static final int CAVITIES = 8;

    /** Beside cavity 5, where formation picks it up as an attachment. */
    private static final BlockPos PANEL = AcceleratorTestBuilder.cell(CAVITIES - 3).east();

    /** A gate one cell east of the panel. */
    private static final BlockPos GATE = PANEL.east();

    /** Builds a complete, formed and ready accelerator with one panel beside it. */
    private static AcceleratorControllerBlockEntity ready(GameTestHelper helper) {
        // The linac is built first, so the panel goes next to an existing cavity.
        AcceleratorTestBuilder.linac(helper, CAVITIES, true);
        helper.setBlock(PANEL,
                AcceleratorRegistry.BEAM_INTERLOCK.get().defaultBlockState()
                        .setValue(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING,
                                net.minecraft.core.Direction.EAST));
        // Gas fill, supply override and vacuum priming meet the other start conditions, so only
        // the interlock decides the outcome.
        AcceleratorTestBuilder.fillGas(helper, 4_000);
        AcceleratorControllerBlockEntity controller = AcceleratorTestBuilder.controller(helper);
        // Formation runs only after the panel is placed, so it is picked up as an attachment.
        if (controller != null) {
            controller.attemptFormation(null);
            controller.setSupplyOverride(AcceleratorTestBuilder.PLENTY);
            controller.primeVacuum();
        }
        return controller;
    }

    private static BeamInterlockBlockEntity panel(GameTestHelper helper) {
        return AcceleratorTestBuilder.entity(helper, PANEL, BeamInterlockBlockEntity.class);
    }

    /**
     * The integration: the panel is one of the machines. Formation picks it up as an
     * attachment, an open one vetoes the start with the reason that says it, and
     * securing it lets the linac go.
     */
    @GameTest(template = "gametest/empty_11x10x20")
    public static void anOpenPanelVetoesTheStartAndASecuredOneAllowsIt(GameTestHelper helper) {
        AcceleratorControllerBlockEntity controller = ready(helper);
        helper.assertTrue(controller != null && controller.isFormed(), "the linac should form");

        int panels = controller.getStructure()
                .map(s -> s.attachments(AttachmentRole.INTERLOCK).size()).orElse(0);
        helper.assertTrue(panels == 1, "the panel is one of its machines");

        BeamInterlockBlockEntity be = panel(helper);
        helper.assertTrue(be != null && !be.secured(), "a new panel is open");
        // Counting comes from the controller's attachment list, which is separate from the
        // structure query above.
        helper.assertTrue(PersonnelInterlock.count(controller.attachments()) == 1,
                "the controller counts it");

        // and it shows: the start is refused and the readings report the interlock
        BeamTripCause refused = controller.requestStart();
        helper.assertTrue(refused == BeamTripCause.INTERLOCK,
                "an open panel refuses the start: " + refused);
        helper.assertTrue(controller.phase() == BeamPhase.OFFLINE, "and the linac stays offline");
        helper.assertFalse(controller.readings().interlocksClear(), "the readings say so");

        // the vault is searched and secured
        be.secure(null);
        helper.assertTrue(be.secured(), "searched and secured");

        BeamTripCause accepted = controller.requestStart();
        helper.assertTrue(accepted == BeamTripCause.NONE, "now it may start: " + accepted);
        helper.assertTrue(controller.phase() == BeamPhase.PUMP_DOWN, "and does");
        helper.succeed();
    }

    /**
     * A panel with an open gate beside it cannot be secured.
     */
    @GameTest(template = "gametest/empty_11x10x20")
    public static void aPanelWithAnOpenDoorBesideItCannotBeSecured(GameTestHelper helper) {
        AcceleratorControllerBlockEntity controller = ready(helper);
        helper.assertTrue(controller != null && controller.isFormed(), "the linac should form");

        // An open gate next to the panel breaks the closed vault, so securing must fail.
        helper.setBlock(GATE, Blocks.OAK_FENCE_GATE.defaultBlockState()
                .setValue(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING,
                        net.minecraft.core.Direction.NORTH)
                .setValue(net.minecraft.world.level.block.FenceGateBlock.OPEN, true));

        BeamInterlockBlockEntity be = panel(helper);
        helper.assertTrue(be != null, "the panel should be there");
        be.secure(null);
        helper.assertFalse(be.secured(), "the vault is not closed, so the search does not hold");
        helper.succeed();
    }

    /**
     * Opening the panel while the beam is on trips it under the interlock cause and
     * brings the linac back offline; meanwhile the gate beside the panel stays shut,
     * and opens again once the beam is gone.
     */
    @GameTest(template = "gametest/empty_11x10x20", timeoutTicks = 400)
    public static void openingThePanelTripsTheBeamAndDoorsStayShutMeanwhile(GameTestHelper helper) {
        AcceleratorControllerBlockEntity controller = ready(helper);
        helper.assertTrue(controller != null && controller.isFormed(), "the linac should form");

        // a closed gate beside the panel
        helper.setBlock(GATE, Blocks.OAK_FENCE_GATE.defaultBlockState()
                .setValue(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING,
                        net.minecraft.core.Direction.NORTH));
        BeamInterlockBlockEntity be = panel(helper);
        helper.assertTrue(be != null, "the panel should be there");
        // The start is needed first: the trip can only be tested once there is a beam.
        be.secure(null); // searched: it has to start, or no beam would exist to dump
        helper.assertTrue(controller.requestStart() == BeamTripCause.NONE,
                "a secured linac starts");

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        BlockPos gate = helper.absolutePos(GATE);

        // act once, on the first tick the beam is on
        boolean[] sawBeam = {false};
        boolean[] gateLockedWhileOn = {false}; // set when the click on the gate is cancelled
        helper.onEachTick(() -> {
            // The panel must also report the beam, so the controller and the panel are known to
            // agree before it acts.
            if (sawBeam[0] || controller.phase() != BeamPhase.BEAM_ON || !be.beamOn()) return;
            sawBeam[0] = true;

            // while the beam is on, a right click on the gate must be cancelled
            net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock shut =
                    net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                            new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock(
                                    player,
                                    net.minecraft.world.InteractionHand.MAIN_HAND,
                                    gate,
                                    new net.minecraft.world.phys.BlockHitResult(
                                            net.minecraft.world.phys.Vec3.atCenterOf(gate),
                                            net.minecraft.core.Direction.WEST, gate, false)));
            // The check runs before the panel opens, so it sees the lock with the beam still on.
            gateLockedWhileOn[0] = shut.isCanceled();

            be.open(null); // the panel opens
        });

        // succeedWhen retries until everything holds, so the trip and ramp-down have time to
        // finish.
        helper.succeedWhen(() -> {
            helper.assertTrue(sawBeam[0], "waiting for beam, at " + controller.phase()
                    + " (" + controller.tripCause() + ")");
            helper.assertTrue(gateLockedWhileOn[0],
                    "the gate beside the panel stayed shut while the beam was on");
            helper.assertTrue(controller.tripCause() == BeamTripCause.INTERLOCK,
                    "opening the panel trips the beam: " + controller.tripCause());
            helper.assertTrue(controller.phase() == BeamPhase.OFFLINE,
                    "which is dumped and ramps down: " + controller.phase());
            helper.assertFalse(be.beamOn(), "the panel hears the beam is gone");
            // and now that it is gone, the lock is too: the nearby gate opens again
            net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock open =
                    net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                            new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock(
                                    player,
                                    net.minecraft.world.InteractionHand.MAIN_HAND,
                                    gate,
                                    new net.minecraft.world.phys.BlockHitResult(
                                            net.minecraft.world.phys.Vec3.atCenterOf(gate),
                                            net.minecraft.core.Direction.WEST, gate, false)));
            // The same click as before is now let through, so the lock follows the beam.
            helper.assertFalse(open.isCanceled(),
                    "and the gate opens again");
        });
    }

    /**
     * With the config asking for it, nobody may be inside the machine when it starts:
     * a player on the linac line vetoes the start, and once outside the machine is clear.
     */
    @GameTest(template = "gametest/empty_11x10x20", timeoutTicks = 100)
    public static void nobodyMayBeInsideWhenTheConfigAsks(GameTestHelper helper) {
        AcceleratorControllerBlockEntity controller = ready(helper);
        helper.assertTrue(controller != null && controller.isFormed(), "the linac should form");
        BeamInterlockBlockEntity be = panel(helper);
        helper.assertTrue(be != null, "the panel should be there");
        be.secure(null); // the interlock is sound; only occupancy is under test here

        // A fake player with a random id avoids clashing with other tests.
        net.minecraft.server.level.ServerPlayer inside =
                net.neoforged.neoforge.common.util.FakePlayerFactory.get(helper.getLevel(),
                        new com.mojang.authlib.GameProfile(java.util.UUID.randomUUID(), "interlock_test"));
        net.minecraft.world.phys.Vec3 lineAt = net.minecraft.world.phys.Vec3.atBottomCenterOf(
                helper.absolutePos(AcceleratorTestBuilder.cell(CAVITIES - 1).above()));
        inside.setPos(lineAt.x, lineAt.y, lineAt.z);
        // This is the level's live player list, which the occupancy check reads, so it must be
        // cleaned up in finally.
        var players = helper.getLevel().players();

        // The config is global and static, so it is restored whatever the outcome.
        boolean was = AcceleratorConfig.interlockRequiresPlayersOutside;
        try {
            // by default a player inside is allowed
            AcceleratorConfig.interlockRequiresPlayersOutside = false;
            players.add(inside);
            helper.assertTrue(controller.requestStart() == BeamTripCause.NONE,
                    "by default a player inside does not stop it");
            // The start went through, so the stop is needed; 30 ticks later the linac must be
            // offline again.
            controller.requestStop(); // back to offline before the next check
        } finally {
            players.remove(inside);
            AcceleratorConfig.interlockRequiresPlayersOutside = was;
        }

        // with the clearance required, the same player vetoes the start
        helper.runAfterDelay(30, () -> {
            helper.assertTrue(controller.phase() == BeamPhase.OFFLINE,
                    "stopped again first: " + controller.phase());
            boolean before = AcceleratorConfig.interlockRequiresPlayersOutside;
            try {
                AcceleratorConfig.interlockRequiresPlayersOutside = true;
                players.add(inside);

                BeamTripCause vetoed = controller.requestStart();
                helper.assertTrue(vetoed == BeamTripCause.INTERLOCK,
                        "with the config on, a player inside vetoes the start: " + vetoed);
                helper.assertTrue(controller.phase() == BeamPhase.OFFLINE,
                        "it stays offline");

                // once the player has left, the machine is clear again
                inside.setPos(lineAt.x + 40.0, lineAt.y, lineAt.z); // outside the footprint
                // A missing structure counts as occupied, so the check cannot pass without a
                // formed structure.
                helper.assertFalse(controller.getStructure()
                                .map(s -> PersonnelInterlock.occupied(helper.getLevel(), s.bounds()))
                                .orElse(true),
                        "once outside, the machine is clear");
                BeamTripCause accepted = controller.requestStart();
                helper.assertTrue(accepted == BeamTripCause.NONE,
                        "and the beam may start at once: " + accepted);
            } finally {
                players.remove(inside);
                AcceleratorConfig.interlockRequiresPlayersOutside = before;
            }
            helper.succeed();
        });
    }
}
