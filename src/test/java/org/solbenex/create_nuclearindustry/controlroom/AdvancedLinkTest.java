/*
 * Exercises advanced redstone links on the test host's server level. The link helper places a link
 * on a stone support and sets its code, and ticking the host carries signals between transmitters
 * and receivers. Tests cover signals that match by code and range, links that are placed, broken
 * or retuned, control desk key switches sending on a code, the link screen and configure payload,
 * cleanup of a level's code networks on unload, and LinkCode's rules. Each test uses its own area
 * number, so links from different tests do not share space.
 */
package org.solbenex.create_nuclearindustry.controlroom;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import com.simibubi.create.api.behaviour.display.DisplaySource;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearDisplaySources;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlDeskBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleSurfaceBlock;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleType;
import org.solbenex.create_nuclearindustry.controlroom.desk.OutputMode;
import org.solbenex.create_nuclearindustry.controlroom.link.AdvancedLinkNetwork;
import org.solbenex.create_nuclearindustry.controlroom.link.AdvancedRedstoneLinkBlock;
import org.solbenex.create_nuclearindustry.controlroom.link.AdvancedRedstoneLinkBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.link.CodeLinkable;
import org.solbenex.create_nuclearindustry.controlroom.link.LinkCode;
import org.solbenex.create_nuclearindustry.controlroom.link.client.AdvancedLinkScreen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Advanced redstone links: a four-character code carries a signal between blocks that share it. */
class AdvancedLinkTest {

    /**
     * The link faces up, so stone is placed under it first as support. Flag 3 updates neighbours
     * and sends the change to clients. The code is set on the block entity after placement.
     */
    private static AdvancedRedstoneLinkBlockEntity link(BlockPos pos, boolean receiver, String code) {
        ServerLevel level = NuclearTestHost.level();
        level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(pos, ControlRoom2Registry.ADVANCED_REDSTONE_LINK.get().defaultBlockState()
                .setValue(AdvancedRedstoneLinkBlock.FACING, Direction.UP)
                .setValue(AdvancedRedstoneLinkBlock.RECEIVER, receiver), 3);
        AdvancedRedstoneLinkBlockEntity link = (AdvancedRedstoneLinkBlockEntity) level.getBlockEntity(pos);
        link.setCode(code);
        return link;
    }

    @Test
    void twoLinksOnOneCodeCarryASignalAndAnotherCodeHearsNothing() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(250);
        AdvancedRedstoneLinkBlockEntity sent = link(o, false, "AB12");
        AdvancedRedstoneLinkBlockEntity got = link(o.offset(7, 0, 7), true, "AB12");
        AdvancedRedstoneLinkBlockEntity other = link(o.offset(7, 0, 1), true, "AB13");
        // Same code as the transmitter, but placed in a far-off area to show that range limits the
        // signal.
        AdvancedRedstoneLinkBlockEntity far = link(NuclearTestHost.area(34700), true, "AB12");
        // The lamp sits east of the receiver at (7, 0, 7), touching it.
        level.setBlock(o.offset(8, 0, 7), Blocks.REDSTONE_LAMP.defaultBlockState(), 3);
        // Power arrives only after the links have existed for two ticks, so this case covers a
        // transmitter whose input changes. The next test covers a transmitter placed beside power
        // that is already there.
        NuclearTestHost.tick(2);
        // The redstone block goes directly east of the transmitter.
        level.setBlock(o.east(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        NuclearTestHost.tick(5);
        assertEquals(15, sent.signal(), "the transmitter picks up the redstone block");
        assertEquals(15, got.receivedSignal(), "the receiver with the same code gets it");
        assertTrue(level.getBlockState(got.getBlockPos()).getValue(AdvancedRedstoneLinkBlock.POWERED));
        assertEquals(0, other.receivedSignal(), "another code gets nothing");
        assertEquals(0, far.receivedSignal(), "nor does the same code out of range");
        assertTrue(level.getBlockState(o.offset(8, 0, 7)).getValue(RedstoneLampBlock.LIT), "the lamp beside the receiver lights");
        // Removing the transmitter, with no drops, must also remove its signal from the network.
        level.removeBlock(o, false);
        NuclearTestHost.tick(5);
        assertEquals(0, got.receivedSignal(), "the receiver goes dark when its transmitter goes");
    }

    @Test
    void aTransmitterPlacedBesidePowerSendsItWithoutAnotherChange() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(720);
        // Here the power is in place before either link exists, and the receiver is placed before
        // the transmitter.
        level.setBlock(o.east(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        AdvancedRedstoneLinkBlockEntity got = link(o.offset(5, 0, 5), true, "PW01");
        AdvancedRedstoneLinkBlockEntity sent = link(o, false, "PW01");
        NuclearTestHost.tick(5);
        assertEquals(15, sent.signal(), "the transmitter picks up the redstone block it was put beside");
        assertEquals(15, got.receivedSignal());
    }

    @Test
    void aLitReceiverBrokenLetsTheLampUnderTheBlockItSatOnGoDark() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(2085);
        // The lamp is two blocks below the receiver, under the stone that link places beneath it.
        level.setBlock(o.below(2), Blocks.REDSTONE_LAMP.defaultBlockState(), 3);
        link(o, true, "BR01");
        link(o.offset(5, 0, 5), false, "BR01");
        // The redstone block is directly east of the transmitter at (5, 0, 5).
        level.setBlock(o.offset(6, 0, 5), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        NuclearTestHost.tick(5);
        assertTrue(level.getBlockState(o.below(2)).getValue(RedstoneLampBlock.LIT), "strong power through the stone lights it");
        // destroyBlock with false breaks the receiver without drops.
        level.destroyBlock(o, false);
        assertFalse(level.getBlockState(o.below(2)).getValue(RedstoneLampBlock.LIT), "the receiver is gone");
    }

    @Test
    void aCodeTypedInTheBoxIsSentOnCloseEvenAfterTheWindowWasResized() {
        BlockPos pos = NuclearTestHost.area(8020);
        AdvancedRedstoneLinkBlockEntity link = link(pos, false, "AB12");
        // The sender stands two blocks south of the link. It is made the local player so the
        // screen's packet is sent as this player, and finally puts back the previous local player
        // and discards the sender.
        ServerPlayer sender = NuclearTestHost.player(pos.south(2));
        Player before = NetworkRegistry.getLocalPlayer();
        NetworkRegistry.setLocalPlayer(sender);
        try {
            // The screen opens showing the link's current code.
            AdvancedLinkScreen screen = new AdvancedLinkScreen(pos, link.getCode());
            screen.init(Minecraft.getInstance(), 400, 300);
            ((EditBox) screen.children().get(0)).setValue("CD34");
            // A resize of the game window builds the screen's widgets again.
            screen.init(Minecraft.getInstance(), 800, 600);
            // The edit box is the screen's first child both before and after the resize.
            assertEquals("CD34", ((EditBox) screen.children().get(0)).getValue(), "the box keeps what was typed");
            screen.onClose();
            // The code is read from the block entity itself, so this shows that closing the screen
            // changed it.
            assertEquals("CD34", link.getCode(), "and closing sends it");
        } finally {
            NetworkRegistry.setLocalPlayer(before);
            sender.discard();
        }
    }

    @Test
    void aScreenSetupReachesTheLinkSanitisedAndASneakClickSwapsItsMode() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(251);
        AdvancedRedstoneLinkBlockEntity link = link(pos, false, "");
        CompoundTag config = new CompoundTag();
        // Lower-case letters are raised and the dash is dropped, giving "AB12C", which is cut to
        // the first four characters, "AB12".
        config.putString("Code", "ab-12c");
        // A fake player with a random id applies the payload as if it had come from a screen.
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "screen"));
        // Two blocks south of the link's centre, within reach.
        player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 2.5);
        assertTrue(ConfigureDevicePayload.apply(player, new ConfigureDevicePayload(pos, 0, config)));
        assertEquals("AB12", link.getCode(), "in capitals and digits only");
        // 500 blocks east is far out of reach, so the next apply must fail and leave the code as
        // it was.
        player.setPos(pos.getX() + 500, pos.getY(), pos.getZ());
        config.putString("Code", "ZZ99");
        assertFalse(ConfigureDevicePayload.apply(player, new ConfigureDevicePayload(pos, 0, config)), "out of reach is refused");
        assertEquals("AB12", link.getCode());
        player.setShiftKeyDown(true);
        // A sneak-click with no item on the top face toggles the link from transmitter to
        // receiver.
        level.getBlockState(pos).useWithoutItem(level, player, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        assertTrue(level.getBlockState(pos).getValue(AdvancedRedstoneLinkBlock.RECEIVER), "a sneak-click makes it a receiver");
    }

    @Test
    void aDeskKeySwitchSendsOnItsCode() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(252);
        level.setBlock(o, ControlRoom2Registry.CONTROL_TABLE.get().defaultBlockState()
                .setValue(ModuleSurfaceBlock.FACING, Direction.NORTH), 3);
        AdvancedRedstoneLinkBlockEntity got = link(o.offset(6, 0, 6), true, "ZZ99");
        ControlDeskBlockEntity desk = (ControlDeskBlockEntity) level.getBlockEntity(o);
        // Every handle in REACTOR_READOUTS must be among the display sources on offer at the
        // table's position.
        assertTrue(DisplaySource.getAll(level, o).containsAll(AllNuclearDisplaySources.REACTOR_READOUTS.values().stream()
                .map(h -> h.get()).toList()), "a table offers every reactor readout to a Display Link");
        // Slot 0 of the new table must accept a key switch.
        assertTrue(desk.insert(0, ModuleType.KEY_SWITCH));
        // The link code is given with lower case and a dash, and the desk stores it sanitised.
        desk.configure(0, desk.module(0).withOutput(OutputMode.ADVANCED_LINK).withLinkCode("zz-99")
                .writeConfig(level.registryAccess()));
        assertEquals("ZZ99", desk.module(0).linkCode());
        NuclearTestHost.tick(2);
        // Pressing the switch in slot 0 should drive the receiver tuned to "ZZ99".
        desk.press(0, false);
        NuclearTestHost.tick(5);
        assertEquals(15, got.receivedSignal(), "the switch reaches the link on its code");
    }

    @Test
    void aDeskModuleGivenANewCodeSendsOnItAndNoLongerOnTheOld() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(5351);
        level.setBlock(o, ControlRoom2Registry.CONTROL_TABLE.get().defaultBlockState()
                .setValue(ModuleSurfaceBlock.FACING, Direction.NORTH), 3);
        AdvancedRedstoneLinkBlockEntity old = link(o.offset(6, 0, 6), true, "AB12");
        AdvancedRedstoneLinkBlockEntity fresh = link(o.offset(-6, 0, 6), true, "CD34");
        ControlDeskBlockEntity desk = (ControlDeskBlockEntity) level.getBlockEntity(o);
        assertTrue(desk.insert(0, ModuleType.KEY_SWITCH));
        desk.configure(0, desk.module(0).withOutput(OutputMode.ADVANCED_LINK).withLinkCode("AB12")
                .writeConfig(level.registryAccess()));
        desk.press(0, false);
        NuclearTestHost.tick(5);
        assertEquals(15, old.receivedSignal(), "the switch sends on its code");
        // Only the link code changes here, and the output mode stays ADVANCED_LINK from the
        // earlier configuration.
        desk.configure(0, desk.module(0).withLinkCode("CD34").writeConfig(level.registryAccess()));
        NuclearTestHost.tick(5);
        assertEquals(15, fresh.receivedSignal(), "a new code carries the switch");
        // Reading 0 shows that the module's old code network no longer hears the switch.
        assertEquals(0, old.receivedSignal(), "and the old code no longer hears it");
    }

    @Test
    void aLevelThatUnloadsDropsItsCodeNetworks() {
        // A separate level under its own dimension key, so unloading it leaves the main level's
        // networks untouched.
        ServerLevel other = new ServerLevel(NuclearTestHost.level().getServer(), ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("create_nuclearindustry", "link_unload")));
        // A minimal member transmitting at 15 on "UN10". It does not listen, always reports itself
        // alive, and sits at the zero position.
        AdvancedLinkNetwork.add(other, new CodeLinkable() {
            public int transmittedStrength() { return 15; }
            public void setReceivedStrength(int strength) {}
            public boolean isListening() { return false; }
            public boolean isAlive() { return true; }
            public String code() { return "UN10"; }
            public BlockPos location() { return BlockPos.ZERO; }
        });
        assertEquals(1, AdvancedLinkNetwork.size(other, "UN10"));
        // Posting the unload event directly is what makes the network drop the level's entries.
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(other));
        assertEquals(0, AdvancedLinkNetwork.size(other, "UN10"), "the unloaded level's networks are dropped");
    }

    @Test
    void aReactorControlPanelOffersEveryReactorReadoutToADisplayLink() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos o = NuclearTestHost.area(5209);
        level.setBlock(o, AllNuclearBlocks.REACTOR_CONTROL_PANEL.get().defaultBlockState(), 3);
        assertTrue(DisplaySource.getAll(level, o).containsAll(AllNuclearDisplaySources.REACTOR_READOUTS.values().stream()
                .map(h -> h.get()).toList()), "a control panel offers every reactor readout to a Display Link");
    }

    @Test
    void codesAreCapitalsAndDigitsCutToFourAndSanitisingIsIdempotent() {
        // Trace: "ab-12c" becomes "AB12C" once lower case is raised and the dash dropped, and then
        // "AB12" once cut to four characters.
        assertEquals("AB12", LinkCode.sanitize("ab-12c"));
        // Sanitising a second time must return the same value as the first: "zz-99" becomes "ZZ99"
        // and stays "ZZ99".
        assertEquals("ZZ99", LinkCode.sanitize(LinkCode.sanitize("zz-99")));
        assertTrue(LinkCode.complete("AB12"));
        assertFalse(LinkCode.complete("AB1"), "a half-typed code is not complete");
        assertFalse(LinkCode.complete("ab12"), "lower case is not a stored code");
        assertFalse(LinkCode.complete(""));
        // Letters of either case and digits are accepted as typed characters, while punctuation is
        // refused.
        assertTrue(LinkCode.allowed('q') && LinkCode.allowed('7'));
        assertFalse(LinkCode.allowed('-'));
    }
}
