/*
 * Tests what the tokamak controller shows and accepts from its operator: the TokamakControlPayload
 * a screen sends, the lines TokamakDisplaySource gives a Display Link, and the PanelCard hover
 * panel. Each test spawns a formed tokamak through TokamakTest.spawn, or places a bare controller.
 * It then either sends a payload through PacketDistributor.sendToServer with a local player set on
 * NetworkRegistry, or calls TokamakControlPayload.apply directly with a nearby player. Every
 * player made here is discarded in a finally block. Where a local player was set, it is reset to
 * null there too, so no later send goes out as a discarded player.
 */
package org.solbenex.create_nuclearindustry.fusion;

import java.util.List;

import com.simibubi.create.api.behaviour.display.DisplaySource;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearDisplaySources;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakPhase;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakReadings;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.display.TokamakDisplaySource;
import org.solbenex.create_nuclearindustry.fusion.gui.TokamakControlPayload;
import org.solbenex.create_nuclearindustry.panel.PanelCard;

import static org.junit.jupiter.api.Assertions.*;

/** The tokamak's control screen payload, its Display Link source and its hover panel. */
class TokamakControlsTest {

    @Test
    void theControlPayloadActsOnlyForAPlayerInReach() {
        FusionReactorBlockEntity tokamak = TokamakTest.spawn(103);
        BlockPos c = tokamak.getBlockPos();
        // Two blocks east of the controller is within reach, so the first toggle must land.
        ServerPlayer player = NuclearTestHost.player(c.east(2));
        // The payloads sent below arrive on the server as coming from this player, so moving the
        // player changes whether they are accepted.
        NetworkRegistry.setLocalPlayer(player);
        try {
            // The starting state is recorded so the test holds whichever way the spawned tokamak
            // begins.
            boolean was = tokamak.isHeatingEnabled();
            PacketDistributor.sendToServer(new TokamakControlPayload(c, TokamakControlPayload.HEATING_TOGGLE, 0));
            assertEquals(!was, tokamak.isHeatingEnabled(), "the toggle reaches the controller");
            // About 200 blocks east is far out of reach; the second toggle must be ignored, so the
            // state stays at !was instead of flipping back.
            player.setPos(c.getX() + 200.5, c.getY(), c.getZ());
            PacketDistributor.sendToServer(new TokamakControlPayload(c, TokamakControlPayload.HEATING_TOGGLE, 0));
            assertEquals(!was, tokamak.isHeatingEnabled(), "a player out of reach is refused");
        } finally {
            NetworkRegistry.setLocalPlayer(null);
            player.discard();
        }
    }

    @Test
    void displayLinkAndPanelShowTheTokamak() {
        FusionReactorBlockEntity tokamak = TokamakTest.spawn(104);
        // The set of Display Link sources registered for the controller's block entity type must
        // include the tokamak source.
        assertTrue(DisplaySource.BY_BLOCK_ENTITY.get(AllNuclearEntities.FUSION_CONTROLLER.get())
                .contains(AllNuclearDisplaySources.TOKAMAK.get()), "the controller is a Display Link source");
        // An empty validation message is passed because the tokamak is formed; more than five
        // lines means the readings are streamed, not just a status.
        assertTrue(TokamakDisplaySource.lines(tokamak.readings(), "").size() > 5, "formed, it streams its readings");
        // The second argument true asks for the detailed card, which must hold exactly four
        // sections.
        PanelCard details = tokamak.panelCard(Vec3.ZERO, true);
        assertEquals(4, details.elements.stream().filter(e -> e instanceof PanelCard.Section).count(),
                "the detailed card has torus, fuel, cooling and heating");
        // The compact card (false) must still carry a large headline value.
        assertTrue(tokamak.panelCard(Vec3.ZERO, false).elements.stream().anyMatch(e -> e instanceof PanelCard.BigValue));
    }

    @Test
    void anOrderlyShutdownIsNoTripOnThePanel() {
        FusionReactorBlockEntity tokamak = TokamakTest.spawn(8982);
        TokamakTest.supply(tokamak);
        BlockPos c = tokamak.getBlockPos();
        ServerPlayer player = NuclearTestHost.player(c.east(2));
        NetworkRegistry.setLocalPlayer(player);
        try {
            PacketDistributor.sendToServer(new TokamakControlPayload(c, TokamakControlPayload.START, 0));
            NuclearTestHost.tick(5);
            // The shutdown goes through the same payload path as the start, five ticks after it.
            PacketDistributor.sendToServer(new TokamakControlPayload(c, TokamakControlPayload.SHUTDOWN, 0));
        } finally {
            NetworkRegistry.setLocalPlayer(null);
            player.discard();
        }
        // The ticks run after the finally, with the player already gone, so the shutdown must
        // finish without its sender; five ticks must be enough to reach OFFLINE.
        NuclearTestHost.tick(5);
        assertEquals(TokamakPhase.OFFLINE, tokamak.phase(), "the shut-down machine is offline");
        PanelCard card = tokamak.panelCard(Vec3.ZERO, false);
        // Only a translatable status whose key ends in status.tripped counts as tripped. The
        // failure message adds the display's first line and the card's texts so both views show at
        // once.
        assertFalse(card.status.getContents() instanceof TranslatableContents t && t.getKey().endsWith("status.tripped"),
                "a machine its operator shut down is not shown tripped, as its display says: "
                        + TokamakDisplaySource.lines(tokamak.readings(), "").getFirst().getString() + " / " + card.texts());
        assertFalse(card.elements.stream().anyMatch(e -> e instanceof PanelCard.Alert), "nor alarmed: " + card.texts());
    }

    @Test
    void anUnformedDisplayShowsTheDecodedProblem() {
        FusionReactorBlockEntity tokamak = TokamakTest.spawn(105);
        // Removing the injector block breaks the torus; the ten ticks give the controller time to
        // notice and unform.
        NuclearTestHost.level().removeBlock(TokamakTest.injector(tokamak), false);
        NuclearTestHost.tick(10);
        assertFalse(tokamak.isFormed(), "a missing fuel injector unforms it");
        String problem = TokamakDisplaySource.lines(tokamak.readings(), tokamak.getValidationMessage()).get(1).getString();
        assertFalse(problem.isEmpty() || problem.contains("|"), "the problem is told as text, not as an encoded key: " + problem);
    }

    @Test
    void anUnformedTokamaksScreenStepsFromTheSetpointsItHolds() {
        BlockPos c = NuclearTestHost.area(7880);
        // A lone controller never forms, so the setpoints below are held by an unformed machine.
        NuclearTestHost.level().setBlock(c, AllNuclearBlocks.FUSION_CONTROLLER.get().defaultBlockState(), 3);
        FusionReactorBlockEntity tokamak = (FusionReactorBlockEntity) NuclearTestHost.level().getBlockEntity(c);
        tokamak.setDtRatio(0.75);
        tokamak.setFuelRate(2.0);
        tokamak.setHeating(false, 0.5);
        // A fresh block entity loads the server's update tag through NuclearTestHost.onClient, so
        // this checks that the setpoints travel in the sync tag even when unformed.
        TokamakReadings shown = NuclearTestHost.onClient(new FusionReactorBlockEntity(c, tokamak.getBlockState()),
                tokamak.getUpdateTag(NuclearTestHost.level().registryAccess())).readings();
        assertFalse(shown.formed());
        // The four values are compared as one list so a failure shows all of them together.
        assertEquals(List.of(0.75, 2.0, false, 0.5), List.of(shown.dtRatio(), shown.fuelRate(), shown.heatingEnabled(), shown.heatingLevel()),
                "the screen shows, and its buttons step from, the setpoints the unformed tokamak holds");
    }

    @Test
    void theControlPayloadClampsValuesAndRefusesBrokenOnes() {
        FusionReactorBlockEntity tokamak = TokamakTest.spawn(166);
        BlockPos c = tokamak.getBlockPos();
        ServerPlayer near = NuclearTestHost.player(c.east(2));
        // No local player is set here, because apply is called directly with the player as its
        // first argument.
        try {
            // 1e9 is far above any fuelling rate; apply must still accept it (true) and store
            // exactly maxFuelRate().
            assertTrue(TokamakControlPayload.apply(near, new TokamakControlPayload(c, TokamakControlPayload.FUEL_RATE, 1e9)));
            assertEquals(tokamak.maxFuelRate(), tokamak.readings().fuelRate(), "the fuelling is clamped exactly");
            // -3.0 is accepted and stored as 0.0, the bottom of the 0..1 range.
            assertTrue(TokamakControlPayload.apply(near, new TokamakControlPayload(c, TokamakControlPayload.DT_RATIO, -3.0)));
            assertEquals(0.0, tokamak.readings().dtRatio(), "the D:T mix is clamped to 0..1");
            // NaN cannot be clamped, so apply returns false instead of storing it.
            assertFalse(TokamakControlPayload.apply(near, new TokamakControlPayload(c, TokamakControlPayload.HEATING_LEVEL, Double.NaN)),
                    "a broken value is refused");
            // The same Start, aimed at the block five above the controller, is refused.
            assertFalse(TokamakControlPayload.apply(near, new TokamakControlPayload(c.above(5), TokamakControlPayload.START, 0)),
                    "only a tokamak controller takes it");
        } finally {
            near.discard();
        }
    }

    @Test
    void aStartFromTheScreenTellsItsOperatorWhyItWasRefused() {
        FusionReactorBlockEntity tokamak = TokamakTest.spawn(187);
        BlockPos c = tokamak.getBlockPos();
        ServerPlayer near = NuclearTestHost.player(c.east(2));
        try {
            // The spawned tokamak has no supply, so the start itself is blocked. apply still
            // returns true because the payload was handled, and the refusal reaches the player as
            // the start_blocked message.
            assertTrue(TokamakControlPayload.apply(near, new TokamakControlPayload(c, TokamakControlPayload.START, 0)));
            assertTrue(near.receivedMessages.stream().anyMatch(m -> m.getContents() instanceof TranslatableContents t
                            && t.getKey().equals("create_nuclearindustry.tokamak.message.start_blocked")),
                    "the operator who pressed Start is told why it cannot start, got " + near.receivedMessages);
        } finally {
            near.discard();
        }
    }

    @Test
    void aStartPressedDuringTheRampDownIsToldAsAStartWhenItBegins() {
        FusionReactorBlockEntity tokamak = TokamakTest.spawn(834);
        ServerPlayer near = NuclearTestHost.player(tokamak.getBlockPos().east(2));
        try {
            // Setting the operator routes the tokamak's messages to this player.
            tokamak.setOperator(near);
            TokamakTest.supply(tokamak);
            TokamakTest.burn(tokamak);
            // Start is requested while the shutdown's ramp-down is still under way, so it must be
            // held until the ramp ends and not dropped.
            tokamak.requestShutdown();
            tokamak.requestStart();
            // Ticks one at a time, for at most 600, and stops as soon as the phase leaves
            // RAMP_DOWN.
            for (int t = 0; t < 600 && tokamak.phase() == TokamakPhase.RAMP_DOWN; t++) NuclearTestHost.tick(1);
            assertEquals(TokamakPhase.PUMP_DOWN, tokamak.phase(), "the queued start begins as the ramp ends");
            // Only the last message is checked, because the start's message must come after any
            // message the shutdown sent.
            assertTrue(near.receivedMessages.getLast().getContents() instanceof TranslatableContents t
                            && t.getKey().equals("create_nuclearindustry.tokamak.message.starting"),
                    "the operator reads that it is starting, not that it is offline: " + near.receivedMessages);
        } finally {
            near.discard();
        }
    }
}
