/*
 * Checks the PanelCard an advanced redstone link builds for the panel overlay: the status colour
 * and blink, the code and signal elements, and the number of texts. It also checks that PanelHud
 * opens the card of the link under the crosshair. The second test copies the server link into a
 * hand-made ClientLevel through its update tag, so the HUD reads client data, and reads PanelHud's
 * private card field by reflection to see what was opened.
 */
package org.solbenex.create_nuclearindustry.panel;

import java.lang.reflect.Field;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.client.panel.PanelHud;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoom2Registry;
import org.solbenex.create_nuclearindustry.controlroom.link.AdvancedRedstoneLinkBlock;
import org.solbenex.create_nuclearindustry.controlroom.link.AdvancedRedstoneLinkBlockEntity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The HUD card a device gives the panel overlay follows the device's own state. */
class PanelCardTest {

    @Test
    void anAdvancedLinksCardShowsItsCodeAndSignalAndWarnsWithoutACode() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(260);
        // Stone is set below first, so the upward-facing link stands on a solid block as it would
        // in play.
        level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(pos, ControlRoom2Registry.ADVANCED_REDSTONE_LINK.get().defaultBlockState()
                .setValue(AdvancedRedstoneLinkBlock.FACING, Direction.UP), 3);
        AdvancedRedstoneLinkBlockEntity link = (AdvancedRedstoneLinkBlockEntity) level.getBlockEntity(pos);
        PanelCard blank = link.panelCard(Vec3.atCenterOf(pos), false);
        assertTrue(blank.statusBlinks && blank.statusColor == PanelCard.RED, "no code: a blinking red status");

        link.setCode("CD34");
        // A redstone block to the east gives full power, which the Signal element must report as
        // 15.
        level.setBlock(pos.east(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        // Three ticks let the link take in the new neighbour power before its card is rebuilt.
        NuclearTestHost.tick(3);
        PanelCard card = link.panelCard(Vec3.atCenterOf(pos), false);
        assertFalse(card.statusBlinks);
        assertEquals(PanelCard.GREEN, card.statusColor, "a transmitting link reads green");
        assertEquals("create_nuclearindustry.panel.status.transmitting", ((TranslatableContents) card.status.getContents()).getKey());
        // Elements are found by type, so their order on the card does not matter; orElseThrow
        // fails the test when one is missing.
        PanelCard.Code code = (PanelCard.Code) card.elements.stream().filter(e -> e instanceof PanelCard.Code).findFirst().orElseThrow();
        assertEquals("CD34", code.code());
        PanelCard.Signal signal = (PanelCard.Signal) card.elements.stream().filter(e -> e instanceof PanelCard.Signal).findFirst().orElseThrow();
        assertEquals(15, signal.level());
        // The count is pinned at 10 by the list in the message, so adding or removing any label on
        // the card changes it.
        assertEquals(10, card.texts().size(),
                "kicker, title, tag, status; the code and signal labels, the range field's two, two notes");
    }

    @Test
    void theHudOpensTheCardOfTheDeviceUnderTheCrosshair() throws ReflectiveOperationException {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(34801);
        BlockState state = ControlRoom2Registry.ADVANCED_REDSTONE_LINK.get().defaultBlockState().setValue(AdvancedRedstoneLinkBlock.FACING, Direction.UP);
        level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(pos, state, 3);
        AdvancedRedstoneLinkBlockEntity link = (AdvancedRedstoneLinkBlockEntity) level.getBlockEntity(pos);
        link.setCode("HD01");
        // The client's copy of the link, standing in the client's level.
        ClientLevel client = new ClientLevel(level.dimension(), level.registryAccess(), level.getRecipeManager(), null);
        client.setBlock(pos, state, 3);
        // handleUpdateTag applies the tag the server would send, so the client entity gets code
        // HD01 without a network round trip.
        client.getBlockEntity(pos).handleUpdateTag(link.getUpdateTag(level.registryAccess()), level.registryAccess());
        Minecraft minecraft = Minecraft.getInstance();
        // PanelHud keeps the card it opened in a private field named "card"; renaming that field
        // makes getDeclaredField throw NoSuchFieldException here.
        Field shown = PanelHud.class.getDeclaredField("card");
        shown.setAccessible(true);
        // The viewer stands two blocks toward negative z, the north side, which matches the NORTH
        // face of the hit set below.
        NuclearTestHost.spectating(client, pos.getCenter().add(0, 0, -2), pos.getCenter().add(0, 0, -2), () -> {
            HitResult before = minecraft.hitResult;
            // The HUD reads minecraft.hitResult, so a hit on the link's north face is put in
            // place; the old value goes back in finally.
            minecraft.hitResult = new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false);
            try {
                // One render call is expected to open the card.
                PanelHud.INSTANCE.render(new GuiGraphics(minecraft, null), minecraft.getTimer());
                PanelCard card = (PanelCard) shown.get(PanelHud.INSTANCE);
                assertNotNull(card, "looking at the link opens its card");
                assertTrue(card.elements.stream().anyMatch(e -> e instanceof PanelCard.Code code && code.code().equals("HD01")), "the link's own card");
            } finally {
                minecraft.hitResult = before;
            }
        });
    }
}
