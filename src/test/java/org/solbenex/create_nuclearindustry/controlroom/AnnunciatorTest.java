/*
 * Exercises annunciator panels in a test server level. Panels are hung on stone walls, and their
 * windows are linked to reactors, radars or plain blocks and set up with CompoundTag
 * configurations. The host is then ticked, and the tests check window states, redstone output,
 * horn sounds, first-out flags, board joining and what client copies receive. Shared helpers place
 * a panel, trip its first window, or replace the level's block entity with one that records its
 * outgoing update tag, which a fresh client-side entity later reads through
 * NuclearTestHost.onClient. The screen tests build a client level and player and swap
 * NetworkRegistry's local player for the duration, always restoring it.
 */
package org.solbenex.create_nuclearindustry.controlroom;

import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.mojang.authlib.GameProfile;
import com.simibubi.create.foundation.gui.widget.Label;
import com.simibubi.create.foundation.gui.widget.SelectionScrollInput;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.solbenex.create_nuclearindustry.controlroom.client.AnnunciatorScreen;
import java.util.Locale;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ComparatorBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.RedstoneLampBlock;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearDisplaySources;
import org.solbenex.create_nuclearindustry.AllNuclearSounds;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorBoardLayout;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorDisplaySource;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorLogic;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorPanelBlock;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorPanelBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorPreset;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorSeverity;
import org.solbenex.create_nuclearindustry.fusion.FusionConfig;
import org.solbenex.create_nuclearindustry.missile.radar.RadarRegistry;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** An annunciator panel hung on a wall watches a reactor window by window; redstone on its sides works its buttons. */
class AnnunciatorTest {

    /**
     * Walks one window through the whole cycle ALERT, ACKNOWLEDGED, RINGBACK, NORMAL, with the two
     * side buttons driven by redstone blocks.
     */
    @Test
    void anAnnunciatorWindowAlertsLatchesAndIsAcknowledged() {
        ServerLevel level = NuclearTestHost.level();
        // The reactor and the panel area share slot number 242; every test takes its own number
        // for both.
        ReactorBlockEntity reactor = ControlRoomDeviceTest.reactor(242);
        BlockPos pos = NuclearTestHost.area(242).offset(2, 0, 8);
        // The panel must be placed before getBlockEntity, because placing the block is what
        // creates its block entity.
        hangPanel(level, pos);
        AnnunciatorPanelBlockEntity panel = (AnnunciatorPanelBlockEntity) level.getBlockEntity(pos);
        alarmOn(panel, reactor);
        // Twenty-five ticks give the panel time to read the reactor after its window is linked and
        // configured.
        NuclearTestHost.tick(25);
        assertEquals(AnnunciatorLogic.State.ALERT, panel.logic().state(0), "a 20 °C core is past a 0 °C setting");
        assertTrue(DisplaySource.getAll(level, pos).contains(AllNuclearDisplaySources.ANNUNCIATOR.get()), "a Display Link reads the board");
        assertEquals(3, AnnunciatorDisplaySource.lines(panel).size(), "a summary, the first out and the lit window");
        // The panel faces north with its wall to the south, so this reads the power reaching the
        // wall block; 15 is full strength.
        assertEquals(15, level.getBestNeighborSignal(pos.south()), "an unacknowledged alarm powers the wall");
        // Flag 3 updates neighbours at once, so the acknowledge takes effect inside setBlock and
        // the assertion needs no tick.
        level.setBlock(pos.east(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        assertEquals(AnnunciatorLogic.State.ACKNOWLEDGED, panel.logic().state(0), "a signal on its left side acknowledges");
        assertFalse(panel.reset(), "no reset while the condition holds");
        // The test relies on a setting of 10 no longer being exceeded, which clears the
        // acknowledged window into ringback after the next read.
        panel.configure(0, window(10));
        NuclearTestHost.tick(25);
        assertEquals(AnnunciatorLogic.State.RINGBACK, panel.logic().state(0), "cleared after acknowledging: ringback");
        // West is the side opposite the acknowledge input; a fresh signal there resets the
        // ringback window straight to NORMAL.
        level.setBlock(pos.west(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        assertEquals(AnnunciatorLogic.State.NORMAL, panel.logic().state(0), "and one on its right side resets");
    }

    /**
     * Checks that the comparator reading counts the lit window and drops when that window is
     * acknowledged, from 3 to 2 here.
     */
    @Test
    void aComparatorInFrontOfThePanelReadsItsLitAndUnacknowledgedWindows() {
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity reactor = ControlRoomDeviceTest.reactor(5352);
        BlockPos pos = NuclearTestHost.area(5352).offset(2, 0, 8);
        hangPanel(level, pos);
        AnnunciatorPanelBlockEntity panel = (AnnunciatorPanelBlockEntity) level.getBlockEntity(pos);
        alarmOn(panel, reactor);
        NuclearTestHost.tick(25);
        // A comparator facing SOUTH takes its input from the block to its south, which is the
        // panel, and sits in front of its face.
        level.setBlock(pos.north(), Blocks.COMPARATOR.defaultBlockState().setValue(ComparatorBlock.FACING, Direction.SOUTH), 3);
        assertEquals(3, level.getSignal(pos.north(), Direction.SOUTH), "one lit window, unacknowledged");
        panel.acknowledge();
        assertEquals(2, level.getSignal(pos.north(), Direction.SOUTH), "one lit window, acknowledged");
    }

    /**
     * The lamp stands two blocks south, on the far side of the stone wall, so it lights only from
     * the power the panel drives into the wall.
     */
    @Test
    void aPanelBrokenWhileItPowersTheWallLetsTheLampBehindTheWallGoDark() {
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity reactor = ControlRoomDeviceTest.reactor(2087);
        BlockPos pos = NuclearTestHost.area(2087).offset(2, 0, 8);
        level.setBlock(pos.south(2), Blocks.REDSTONE_LAMP.defaultBlockState(), 3);
        hangPanel(level, pos);
        AnnunciatorPanelBlockEntity panel = (AnnunciatorPanelBlockEntity) level.getBlockEntity(pos);
        alarmOn(panel, reactor);
        NuclearTestHost.tick(25);
        assertTrue(level.getBlockState(pos.south(2)).getValue(RedstoneLampBlock.LIT), "the waiting alarm powers the wall");
        // Passing false drops nothing. Removing the block must update the wall's neighbours, or
        // the lamp would keep the power of a block that is gone.
        level.destroyBlock(pos, false);
        assertFalse(level.getBlockState(pos.south(2)).getValue(RedstoneLampBlock.LIT), "the panel is gone");
    }

    /**
     * A silenced board whose last unacknowledged window becomes a status must clear its silence
     * both on the server and in the data it sends.
     */
    @Test
    void aClientSeesTheSilenceLiftWhenNothingIsLeftToAcknowledge() {
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity reactor = ControlRoomDeviceTest.reactor(247);
        BlockPos pos = NuclearTestHost.area(247).offset(2, 0, 8);
        hangPanel(level, pos);
        // A one-element array lets the anonymous subclass in keepingWhatItSends store the tag
        // while the local variable stays effectively final.
        CompoundTag[] sent = new CompoundTag[1];
        // This replaces the block entity that hangPanel created, so it must come after hangPanel
        // and before anything keeps a reference to the old one.
        var panel = keepingWhatItSends(pos, sent);
        alarmOn(panel, reactor);
        NuclearTestHost.tick(25);
        // press returns true here because there was an unsilenced alert to silence.
        assertTrue(panel.press(AnnunciatorBoardLayout.Button.SILENCE), "the alert is silenced");
        // Made a status, the window only follows its condition: nothing is left to acknowledge.
        CompoundTag status = window(0);
        status.putString("Severity", AnnunciatorSeverity.STATUS.name());
        panel.configure(0, status);
        NuclearTestHost.tick(25);
        assertFalse(panel.logic().unacknowledged() || panel.silenced(), "the board re-arms its horn");
        // A separate entity with the same type, position and state stands in for a client's copy;
        // onClient then applies the last captured tag to it.
        var client = new AnnunciatorPanelBlockEntity(ControlRoom2Registry.ANNUNCIATOR_ENTITY.get(), pos, panel.getBlockState());
        NuclearTestHost.onClient(client, sent[0]);
        assertFalse(client.silenced(), "and a client no longer draws its silence button pressed");
    }

    /**
     * Two panels form one board; after the first-out window resets, reloading the origin must not
     * revive a first-out for the window that tripped second.
     */
    @Test
    void aReloadedBoardOriginNamesNoFirstOutOnceTheBoardClearedIt() {
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity reactor = ControlRoomDeviceTest.reactor(1310);
        // Both positions are declared together; the east one becomes the board origin once the
        // panels join.
        BlockPos member = NuclearTestHost.area(1310).offset(2, 0, 8), at = member.east();
        for (BlockPos pos : new BlockPos[]{member, at}) hangPanel(level, pos);
        // Five ticks let the two neighbouring panels join into one two-wide board before anything
        // is configured.
        NuclearTestHost.tick(5);
        AnnunciatorPanelBlockEntity first = (AnnunciatorPanelBlockEntity) level.getBlockEntity(member);
        AnnunciatorPanelBlockEntity origin = (AnnunciatorPanelBlockEntity) level.getBlockEntity(at);
        assertTrue(origin.isOrigin() && origin.boardWidth() == 2, "the two panels make one board");
        // The member's window trips before the origin's, so the member holds the first-out and the
        // origin's window tripped second.
        alarmOn(first, reactor);
        alarmOn(origin, reactor);
        // Called on the origin, this acknowledges the board, leaving both windows ACKNOWLEDGED.
        origin.acknowledge();
        // Clearing only the member's window puts it in ringback, and the origin's reset returns it
        // to normal while the origin's own window stays tripped and acknowledged.
        first.configure(0, window(10));
        origin.reset();
        assertFalse(first.isFirstOut(0) || origin.isFirstOut(0), "the first-out cleared with its window");
        // As a chunk reload does.
        AnnunciatorPanelBlockEntity copy = NuclearTestHost.reload(origin);
        NuclearTestHost.tick(25);
        assertEquals(AnnunciatorLogic.State.ACKNOWLEDGED, copy.logic().state(0));
        assertFalse(copy.isFirstOut(0), "the window that tripped second is not named the first out");
    }

    /**
     * When the first-out window is changed to a status, the first-out is released so the next
     * alert on the same board can take it.
     */
    @Test
    void aFirstOutWindowMadeAStatusHandsTheFirstOutToTheNextAlertOnTheBoard() {
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity reactor = ControlRoomDeviceTest.reactor(8731);
        BlockPos member = NuclearTestHost.area(8731).offset(2, 0, 8), at = member.east();
        for (BlockPos pos : new BlockPos[]{member, at}) hangPanel(level, pos);
        NuclearTestHost.tick(5);
        AnnunciatorPanelBlockEntity first = (AnnunciatorPanelBlockEntity) level.getBlockEntity(member);
        AnnunciatorPanelBlockEntity origin = (AnnunciatorPanelBlockEntity) level.getBlockEntity(at);
        alarmOn(first, reactor);
        // No tick runs between alarmOn and this check, so configure is expected to evaluate the
        // window at once.
        assertTrue(first.isFirstOut(0), "the member's window opened the upset");
        // Made a status, the window only follows its condition and is lit steady while it holds.
        CompoundTag status = window(0);
        status.putString("Severity", AnnunciatorSeverity.STATUS.name());
        first.configure(0, status);
        // The origin's window trips after the member's became a status, and on the same board it
        // is now the first alert.
        alarmOn(origin, reactor);
        assertFalse(first.isFirstOut(0), "a status window holds no first-out");
        assertTrue(origin.isFirstOut(0), "the next alert on the board is the first out");
    }

    /** Hangs a board of two panels in the area of {@code slot}, both with their first window on the reactor's SCRAM; the west panel's position. */
    private static BlockPos twoPanelsOnTheScramOf(ReactorBlockEntity reactor, int slot) {
        // Ticks five times after hanging so the two panels have joined before their windows are
        // linked.
        ServerLevel level = NuclearTestHost.level();
        BlockPos member = NuclearTestHost.area(slot).offset(2, 0, 8);
        for (BlockPos pos : new BlockPos[]{member, member.east()}) hangPanel(level, pos);
        NuclearTestHost.tick(5);
        // The setup holds only a Metric key, with no Setting, because SCRAM is watched here
        // without a numeric threshold.
        CompoundTag scram = new CompoundTag();
        scram.putString("Metric", AlarmMetric.SCRAM.name());
        for (BlockPos pos : new BlockPos[]{member, member.east()}) {
            AnnunciatorPanelBlockEntity panel = (AnnunciatorPanelBlockEntity) level.getBlockEntity(pos);
            // Both panels link window 0 to the same reactor, so a single SCRAM trips one window on
            // each panel of the same board.
            panel.linkWindow(0, ControlRoomDeviceTest.global(reactor.getBlockPos()));
            panel.configure(0, scram);
        }
        return member;
    }

    /**
     * Two panels of one board trip on the same tick for one SCRAM; the board must play its warning
     * horn once, not once per panel.
     */
    @Test
    void aBoardWhosePanelsWatchOnePlantSoundsItsHornOnceForOneTrip() {
        ReactorBlockEntity reactor = ControlRoomDeviceTest.reactor(8590);
        BlockPos member = twoPanelsOnTheScramOf(reactor, 8590);
        // The operator stands two blocks in front of the board so the horn's sounds reach it and
        // are recorded in heardSounds.
        ServerPlayer operator = NuclearTestHost.player(member.north(2));
        try {
            NuclearTestHost.tick(5);
            reactor.setManualScram(true);
            // Within one check interval both panels read the reactor, on the same tick, and each alerts its window.
            NuclearTestHost.tick(12);
            // Sounds are compared by identity with the registered SoundEvent, so only the
            // annunciator warning is counted.
            assertEquals(1, operator.heardSounds.stream().filter(s -> s == AllNuclearSounds.ANNUNCIATOR_WARNING.get()).count(),
                    "the board sounds one horn for the SCRAM");
        } finally {
            // The player is discarded in finally, so a failed assertion does not leave it in the
            // level to hear later tests' sounds.
            operator.discard();
        }
    }

    /**
     * Checks that the warning horn repeats 40 ticks after its own trip rather than on fixed
     * 40-tick boundaries of the game clock.
     */
    @Test
    void aWarningHornRepeatsEveryOtherSecondFromItsAlert() {
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity reactor = ControlRoomDeviceTest.reactor(8830);
        BlockPos pos = NuclearTestHost.area(8830).offset(2, 0, 8);
        hangPanel(level, pos);
        AnnunciatorPanelBlockEntity panel = (AnnunciatorPanelBlockEntity) level.getBlockEntity(pos);
        ServerPlayer operator = NuclearTestHost.player(pos.north(2));
        try {
            // The warning trips in the second half of a two-second stretch of the game clock.
            NuclearTestHost.tick((int) Math.floorMod(25 - level.getGameTime(), 40L));
            alarmOn(panel, reactor);
            // The window trips at clock phase 25. Thirty ticks later is phase 15, so a horn on the
            // clock's 40-tick boundary would already have sounded a second time at 15 ticks.
            NuclearTestHost.tick(30);
            assertEquals(1, operator.heardSounds.stream().filter(s -> s == AllNuclearSounds.ANNUNCIATOR_WARNING.get()).count(),
                    "a warning's horn sounds as it trips and not again a second later");
            // Fifteen more ticks make 45 since the trip, which is past the 40 ticks after the trip
            // when the second horn is due.
            NuclearTestHost.tick(15);
            assertEquals(2, operator.heardSounds.stream().filter(s -> s == AllNuclearSounds.ANNUNCIATOR_WARNING.get()).count(),
                    "it sounds again two seconds after it tripped");
        } finally {
            operator.discard();
        }
    }

    /**
     * Both panels of a board see the SCRAM clear on the same tick; the board must sound the
     * ringback horn once.
     */
    @Test
    void aBoardWhosePanelsWatchOnePlantRingsBackOnceWhenTheTripClears() {
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity reactor = ControlRoomDeviceTest.reactor(8591);
        BlockPos member = twoPanelsOnTheScramOf(reactor, 8591), at = member.east();
        ServerPlayer operator = NuclearTestHost.player(member.north(2));
        try {
            reactor.setManualScram(true);
            NuclearTestHost.tick(12);
            // Acknowledging through the origin covers both panels' SCRAM windows; it returns true
            // because there was something to acknowledge.
            assertTrue(((AnnunciatorPanelBlockEntity) level.getBlockEntity(at)).acknowledge(), "the SCRAM windows are acknowledged");
            // resetScram returns true only because the test reactor's core is cold, which lets the
            // SCRAM condition clear.
            assertTrue(reactor.resetScram(), "and the SCRAM of a cold core is reset");
            // Both panels see the SCRAM clear on the same tick and each window goes to ringback.
            NuclearTestHost.tick(12);
            assertEquals(1, operator.heardSounds.stream().filter(s -> s == AllNuclearSounds.ANNUNCIATOR_RINGBACK.get()).count(),
                    "the board rings back once");
        } finally {
            operator.discard();
        }
    }

    /**
     * A window already in ringback must not sound ringback again when a different, still-tripped
     * window is acknowledged.
     */
    @Test
    void acknowledgingAWindowStillTrippedRingsNoRingbackForOneAlreadyRingingBack() {
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity reactor = ControlRoomDeviceTest.reactor(8730);
        BlockPos pos = NuclearTestHost.area(8730).offset(2, 0, 8);
        hangPanel(level, pos);
        AnnunciatorPanelBlockEntity panel = (AnnunciatorPanelBlockEntity) level.getBlockEntity(pos);
        ServerPlayer operator = NuclearTestHost.player(pos.north(2));
        try {
            alarmOn(panel, reactor);
            panel.acknowledge();
            panel.configure(0, window(10));
            // The state changes inside configure with no tick, so the ringback is started by the
            // configuration call itself.
            assertEquals(AnnunciatorLogic.State.RINGBACK, panel.logic().state(0), "the first window cleared: ringback");
            // One tick lets the ringback horn for window 0 play before the second window is set
            // up.
            NuclearTestHost.tick(1);
            panel.linkWindow(1, ControlRoomDeviceTest.global(reactor.getBlockPos()));
            // Setting 0 trips window 1 against the same reactor, so it is in ALERT when
            // acknowledge is called.
            panel.configure(1, window(0));
            NuclearTestHost.tick(1);
            assertTrue(panel.acknowledge(), "the second window, still tripped, is acknowledged");
            assertEquals(AnnunciatorLogic.State.ACKNOWLEDGED, panel.logic().state(1));
            // Window 0 stays in ringback throughout, so a count of one proves the acknowledge
            // added no second ringback sound.
            assertEquals(1, operator.heardSounds.stream().filter(s -> s == AllNuclearSounds.ANNUNCIATOR_RINGBACK.get()).count(),
                    "only the first window's clearing rang back");
        } finally {
            operator.discard();
        }
    }

    /**
     * A theme set on a member panel must reach clients through the origin, which is the only panel
     * that draws the board.
     */
    @Test
    void aStyleChosenOnAMemberPanelReachesTheClientsOfTheBoardsOrigin() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos member = NuclearTestHost.area(5980).offset(2, 0, 8), at = member.east();
        for (BlockPos pos : new BlockPos[]{member, at}) hangPanel(level, pos);
        CompoundTag[] sent = new CompoundTag[1];
        // Capturing starts before the board forms, so sent[0] ends up holding the origin's latest
        // tag, including anything sent when the panels join.
        var origin = keepingWhatItSends(at, sent);
        NuclearTestHost.tick(5);
        AnnunciatorPanelBlockEntity first = (AnnunciatorPanelBlockEntity) level.getBlockEntity(member);
        assertTrue(origin.isOrigin() && origin.boardWidth() == 2, "the two panels make one board");
        // The setup carries only a Theme key, so configuring window 0 of the member changes the
        // board's style and nothing about the window's alarm.
        first.configure(0, style(MonitorTheme.PROCESS_COMPUTER));
        // Only the origin draws the board, in the style its client copy holds.
        var client = new AnnunciatorPanelBlockEntity(ControlRoom2Registry.ANNUNCIATOR_ENTITY.get(), at, origin.getBlockState());
        NuclearTestHost.onClient(client, sent[0]);
        assertEquals(MonitorTheme.PROCESS_COMPUTER, client.theme(), "a client draws the board in the style chosen on its member");
    }

    /**
     * A panel hung next to an already styled one becomes the origin and must adopt that style,
     * both in its own state and in what it sends to clients.
     */
    @Test
    void aPanelHungBesideAStyledOneSendsTheStyleItsBoardAdopts() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos member = NuclearTestHost.area(5981).offset(2, 0, 8), at = member.east();
        hangPanel(level, member);
        NuclearTestHost.tick(5);
        ((AnnunciatorPanelBlockEntity) level.getBlockEntity(member)).configure(0, style(MonitorTheme.MIMIC_BOARD));
        hangPanel(level, at);
        CompoundTag[] sent = new CompoundTag[1];
        var origin = keepingWhatItSends(at, sent);
        NuclearTestHost.tick(5);
        assertTrue(origin.isOrigin() && origin.boardWidth() == 2, "the new panel is the origin of one board");
        assertEquals(MonitorTheme.MIMIC_BOARD, origin.theme(), "the board takes the styled panel's style");
        var client = new AnnunciatorPanelBlockEntity(ControlRoom2Registry.ANNUNCIATOR_ENTITY.get(), at, origin.getBlockState());
        NuclearTestHost.onClient(client, sent[0]);
        assertEquals(MonitorTheme.MIMIC_BOARD, client.theme(), "and a client draws the board in it");
    }

    /**
     * Linking a window to a radar picks the radar-track metric by itself, and that metric needs a
     * short caption key in the language data.
     */
    @Test
    void aWindowLinkedToARadarShowsItsMetricsShortCaption() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(4200).offset(2, 0, 8), radar = pos.offset(4, 0, 0);
        hangPanel(level, pos);
        level.setBlock(radar, RadarRegistry.RADAR.get().defaultBlockState(), 3);
        AnnunciatorPanelBlockEntity panel = (AnnunciatorPanelBlockEntity) level.getBlockEntity(pos);
        // No configure follows, so the metric checked below is the one linkWindow chose for a
        // radar target.
        panel.linkWindow(0, ControlRoomDeviceTest.global(radar));
        AlarmMetric metric = panel.window(0).metric();
        assertEquals(AlarmMetric.RADAR_TRACK, metric, "a radar window watches its tracks");
        // An unlabelled window shows the metric's short caption, as the panel renderer and screen build it.
        assertTrue(Language.getInstance().has("create_nuclearindustry.annunciator.short." + metric.name().toLowerCase(Locale.ROOT)));
    }

    /**
     * A click on the alarm row changes the server panel at once; the row must show the new metric
     * although the client copy has not yet received it.
     */
    @Test
    void aMetricChosenOnTheScreenStaysShownBeforeThePanelSendsItBack() {
        onScreen(7820, (panel, client, screen) -> {
            assertEquals(AlarmMetric.TEMPERATURE, panel.window(0).metric());
            // The click is applied to the server-side panel through the local player that onScreen
            // installs; the client copy is left untouched.
            metricLabel(screen, true);
            assertEquals(AlarmMetric.POWER, panel.window(0).metric(), "a click on the alarm row picks the next alarm");
            String shown = metricLabel(screen, false);
            // The check matches the English caption, so it depends on the loaded language being
            // English.
            assertTrue(shown.startsWith("Reactor power"), "and the row shows it, not the alarm it had: " + shown);
        });
    }

    /**
     * When a window is relinked to a plain block while the screen is open, the alarm row must
     * switch to offering that target's metrics.
     */
    @Test
    void theAlarmRowOffersTheMetricsOfAWindowLinkedElsewhereWhileTheScreenIsOpen() {
        onScreen(8073, (panel, client, screen) -> {
            // Another player links the unlinked window to a plain block, an area, while this screen is open.
            ServerLevel level = NuclearTestHost.level();
            BlockPos area = panel.getBlockPos().east(3);
            level.setBlock(area, Blocks.STONE.defaultBlockState(), 3);
            panel.linkWindow(0, ControlRoomDeviceTest.global(area));
            // This hands the server's new state to the client copy, as an update packet would,
            // before the screen next ticks.
            client.handleUpdateTag(panel.getUpdateTag(level.registryAccess()), level.registryAccess());
            // A tick of the open screen, as the game gives it.
            tick(screen);
            metricLabel(screen, true);
            // A plain stone block is linked as an area target, so the clicked metric must be one
            // that watches TargetKind.AREA.
            assertTrue(panel.window(0).metric().watches(TargetKind.AREA),
                    "a click on the alarm row picks among the area's alarms: " + panel.window(0).metric());
        });
    }

    /**
     * The tokamak preset's vacuum window must warn before the chamber reaches the configured
     * plasma vacuum limit.
     */
    @Test
    void theTokamakPresetWarnsOfPoorVacuumBeforeTheConfiguredPlasmaLimit() {
        ServerLevel level = NuclearTestHost.level();
        // FusionConfig.vacuumLimit is a shared static value, so it is saved here and restored in
        // finally for the other tests.
        double limit = FusionConfig.vacuumLimit;
        FusionConfig.vacuumLimit = -4.0;
        try {
            BlockPos pos = NuclearTestHost.area(17101).offset(2, 0, 8);
            hangPanel(level, pos);
            AnnunciatorPanelBlockEntity panel = (AnnunciatorPanelBlockEntity) level.getBlockEntity(pos);
            // An empty ListTag is passed as the preset's window data, so the windows come only
            // from the TOKAMAK preset.
            panel.applyPreset(AnnunciatorPreset.TOKAMAK, new ListTag());
            assertEquals(AlarmMetric.VACUUM_POOR, panel.window(2).metric(), "the third window watches the vacuum");
            // The window's stored setting is converted by VACUUM_POOR.scaled so it can be compared
            // with the limit in the same terms.
            float warnsAbove = AlarmMetric.VACUUM_POOR.scaled(panel.window(2).setting());
            assertTrue(warnsAbove < FusionConfig.vacuumLimit,
                    "VACUUM POOR lights before the chamber passes the 1e-4 Pa a plasma is held at, not at " + warnsAbove);
        } finally {
            FusionConfig.vacuumLimit = limit;
        }
    }

    /**
     * A three-argument callback, since the standard functional interfaces accept at most two
     * arguments.
     */
    private interface ScreenTest {
        void run(AnnunciatorPanelBlockEntity panel, AnnunciatorPanelBlockEntity client, AnnunciatorScreen screen);
    }

    /**
     * Runs {@code test} on the screen of a panel hung in area {@code slot}, opened by a player whose client holds its
     * own copy of the panel, which the server's answers reach only when the test hands them on.
     */
    private static void onScreen(int slot, ScreenTest test) {
        // The panel is hung and read from the server level first; everything after that builds the
        // client side around it.
        ServerLevel level = NuclearTestHost.level();
        BlockPos pos = NuclearTestHost.area(slot).offset(2, 0, 8);
        hangPanel(level, pos);
        AnnunciatorPanelBlockEntity panel = (AnnunciatorPanelBlockEntity) level.getBlockEntity(pos);
        // A client level with the same dimension, registries and recipes holds the client copy at
        // the same position.
        ClientLevel clientLevel = new ClientLevel(level.dimension(), level.registryAccess(), level.getRecipeManager(), null);
        var client = new AnnunciatorPanelBlockEntity(ControlRoom2Registry.ANNUNCIATOR_ENTITY.get(), pos, panel.getBlockState());
        clientLevel.setBlockEntity(client);
        // The client copy starts from the server panel's update tag; later server changes reach it
        // only through another explicit handleUpdateTag.
        client.handleUpdateTag(panel.getUpdateTag(level.registryAccess()), level.registryAccess());
        LocalPlayer viewer = new LocalPlayer(clientLevel, new GameProfile(UUID.randomUUID(), "viewer"));
        ServerPlayer sender = NuclearTestHost.player(pos.north(2));
        // The current local player is saved so finally can restore it whether or not the test
        // throws.
        Player before = NetworkRegistry.getLocalPlayer();
        // The server player is set as the local player so the screen's messages are handled as if
        // sent by that player.
        NetworkRegistry.setLocalPlayer(sender);
        try {
            AnnunciatorScreen screen = new AnnunciatorScreen(new DeviceMenu(ControlRoom2Registry.ANNUNCIATOR_MENU.get(), 1,
                    viewer.getInventory(), pos, 0), viewer.getInventory(), Component.empty());
            // Initialising at 400 by 300 lays out the widgets that metricLabel later looks for
            // among the screen's children.
            screen.init(Minecraft.getInstance(), 400, 300);
            test.run(panel, client, screen);
        } finally {
            NetworkRegistry.setLocalPlayer(before);
            sender.discard();
        }
    }

    /** One tick of an open screen; the game calls its protected containerTick. */
    private static void tick(AnnunciatorScreen screen) {
        // getDeclaredMethod finds the method on AbstractContainerScreen itself; invoke still
        // dispatches to the screen's own override, if it has one.
        try {
            var tick = net.minecraft.client.gui.screens.inventory.AbstractContainerScreen.class.getDeclaredMethod("containerTick");
            tick.setAccessible(true);
            tick.invoke(screen);
        } catch (ReflectiveOperationException e) {
            // A missing or failing method becomes an AssertionError, so the test fails instead of
            // carrying on with a screen that was not ticked.
            throw new AssertionError(e);
        }
    }

    /** The text of the screen's alarm row, the row clicked first when {@code click}. */
    private static String metricLabel(AnnunciatorScreen screen, boolean click) {
        // The first SelectionScrollInput found is taken as the alarm row, and its caption is
        // expected to be the very next child, a Label.
        var children = screen.children();
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) instanceof SelectionScrollInput input) {
                // The click is given at (0, 0); only the fact that onClick is called matters here,
                // not where the click lands.
                if (click) input.onClick(0, 0);
                return ((Label) screen.children().get(i + 1)).text.getString();
            }
        }
        // Reached when the screen has no SelectionScrollInput at all.
        throw new AssertionError("no alarm row");
    }

    /** A panel facing north, hung on a stone wall just south of {@code pos}. */
    /** The panel at {@code pos}, keeping in {@code sent[0]} the last data it sent to clients. */
    private static AnnunciatorPanelBlockEntity keepingWhatItSends(BlockPos pos, CompoundTag[] sent) {
        // Each sendData call overwrites sent[0] with a fresh update tag instead of sending
        // anything, so only the latest tag is kept.
        ServerLevel level = NuclearTestHost.level();
        var panel = new AnnunciatorPanelBlockEntity(ControlRoom2Registry.ANNUNCIATOR_ENTITY.get(), pos, level.getBlockState(pos)) {
            @Override
            public void sendData() {
                sent[0] = getUpdateTag(level.registryAccess());
            }
        };
        // The level's existing entity at pos is replaced, so the panel must already be hung and
        // must not yet have joined a board it would then lose track of.
        level.setBlockEntity(panel);
        return panel;
    }

    /** A window setup choosing the board's style. */
    private static CompoundTag style(MonitorTheme theme) {
        // The tag holds only a Theme key, the theme's enum name, and no Metric or Setting.
        CompoundTag style = new CompoundTag();
        style.putString("Theme", theme.name());
        return style;
    }

    /**
     * An acknowledge input already high before the alarm is not a press, and must not become one
     * when the board grows and a new panel leads it.
     */
    @Test
    void aPanelHungUnderABoardWhoseAckSideIsHeldOnAcknowledgesNothing() {
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity reactor = ControlRoomDeviceTest.reactor(20300);
        // The panel is hung one block up so a second panel fits below it.
        BlockPos pos = NuclearTestHost.area(20300).offset(2, 1, 8);
        hangPanel(level, pos);
        AnnunciatorPanelBlockEntity panel = (AnnunciatorPanelBlockEntity) level.getBlockEntity(pos);
        // The redstone block is placed before the window trips, so the acknowledge side is already
        // powered when the alert begins.
        level.setBlock(pos.east(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        alarmOn(panel, reactor);
        NuclearTestHost.tick(25);
        assertEquals(AnnunciatorLogic.State.ALERT, panel.logic().state(0), "a signal held on the ACK side is no new press");
        // The new panel below gets its own stone wall from hangPanel, and five ticks let the two
        // panels join into a board two high.
        hangPanel(level, pos.below());
        NuclearTestHost.tick(5);
        assertEquals(2, panel.boardHeight(), "the panel below joins the board and leads it");
        assertEquals(AnnunciatorLogic.State.ALERT, panel.logic().state(0), "nor is it once the board has grown");
    }

    /**
     * A lamp test released while another panel led the board must not start again on this panel
     * once it stands alone.
     */
    @Test
    void aLampTestReleasedWhileAnotherPanelLedTheBoardDoesNotComeBack() {
        ServerLevel level = NuclearTestHost.level();
        // Hung two blocks up so the redstone block below can power the test side and panels can go
        // above and beside it.
        BlockPos pos = NuclearTestHost.area(20700).offset(2, 2, 8);
        hangPanel(level, pos);
        AnnunciatorPanelBlockEntity panel = (AnnunciatorPanelBlockEntity) level.getBlockEntity(pos);
        level.setBlock(pos.below(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        NuclearTestHost.tick(5);
        assertTrue(panel.lampTest(), "a wire held on the TEST side holds the lamp test");
        hangPanel(level, pos.east());
        hangPanel(level, pos.above());
        hangPanel(level, pos.east().above());
        NuclearTestHost.tick(5);
        assertFalse(panel.isOrigin(), "the panel hung to its left leads the 2x2 board");
        level.setBlock(pos.below(), Blocks.AIR.defaultBlockState(), 3);
        // Waiting LAMP_TEST_TICKS on top of five ticks lets any timed part of the lamp test run
        // out before the check.
        NuclearTestHost.tick(5 + AnnunciatorPanelBlockEntity.LAMP_TEST_TICKS);
        assertFalse(panel.lampTest(), "the released wire ends the test");
        // Removing the east panel of the top row breaks up the 2x2 board; only that panel's block
        // is removed, and its wall is left in place.
        level.setBlock(pos.east().above(), Blocks.AIR.defaultBlockState(), 3);
        NuclearTestHost.tick(5 + AnnunciatorPanelBlockEntity.LAMP_TEST_TICKS);
        assertTrue(panel.isOrigin(), "the board broken up, the panel stands alone");
        assertFalse(panel.lampTest(), "and its lamps are not held in test again");
    }

    /**
     * A first-out cleared while the panel was a member must stay cleared, so the next upset after
     * it stands alone again starts its own first-out.
     */
    @Test
    void aFirstOutClearedWhileAnotherPanelLedTheBoardLeavesTheNextUpsetItsOwn() {
        ServerLevel level = NuclearTestHost.level();
        ReactorBlockEntity reactor = ControlRoomDeviceTest.reactor(20701);
        BlockPos pos = NuclearTestHost.area(20701).offset(2, 0, 8);
        hangPanel(level, pos);
        // Ticking before the alarm lets the lone panel settle as its own board origin, so the
        // first-out is taken on its own board.
        NuclearTestHost.tick(5);
        AnnunciatorPanelBlockEntity panel = (AnnunciatorPanelBlockEntity) level.getBlockEntity(pos);
        alarmOn(panel, reactor);
        assertTrue(panel.isFirstOut(0), "the lone panel's window opened the upset");
        hangPanel(level, pos.east());
        NuclearTestHost.tick(5);
        assertFalse(panel.isOrigin(), "the panel hung to its left leads the board");
        // Acknowledge, clear and reset end the upset while the east panel leads the board.
        panel.acknowledge();
        panel.configure(0, window(10));
        panel.reset();
        assertFalse(panel.isFirstOut(0), "the upset is over");
        // Removing the east panel by setting it to air leaves this panel alone; five ticks let it
        // become its own origin again.
        level.setBlock(pos.east(), Blocks.AIR.defaultBlockState(), 3);
        NuclearTestHost.tick(5);
        assertTrue(panel.isOrigin(), "the panel stands alone again");
        // Window 1 is used for the new upset, so the result cannot come from leftover state in
        // window 0.
        panel.linkWindow(1, ControlRoomDeviceTest.global(reactor.getBlockPos()));
        panel.configure(1, window(0));
        assertTrue(panel.isFirstOut(1), "the next upset's window is its first out");
    }

    /**
     * The wall is set south first so the mounted panel, facing north, has a block behind it.
     * AnnunciatorPanelBlock.connect derives the final state from the level around pos before the
     * panel is placed with flag 3.
     */
    private static void hangPanel(ServerLevel level, BlockPos pos) {
        level.setBlock(pos.south(), Blocks.STONE.defaultBlockState(), 3);
        BlockState state = ControlRoom2Registry.ANNUNCIATOR_PANEL.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH).setValue(AnnunciatorPanelBlock.MOUNTED, true);
        level.setBlock(pos, AnnunciatorPanelBlock.connect(state, level, pos), 3);
    }

    /** The panel's first window watches the reactor's core temperature against a 0 °C setting, so it alerts. */
    private static void alarmOn(AnnunciatorPanelBlockEntity panel, ReactorBlockEntity reactor) {
        // configure follows linkWindow, which picks a metric of its own for the target as the
        // radar test shows, so the TEMPERATURE in the setup is what the window keeps.
        panel.linkWindow(0, ControlRoomDeviceTest.global(reactor.getBlockPos()));
        panel.configure(0, window(0));
    }

    /**
     * Builds a window setup with the TEMPERATURE metric and a threshold. These tests use setting 0
     * to trip a reactor window and 10 to clear it.
     */
    private static CompoundTag window(int setting) {
        CompoundTag config = new CompoundTag();
        config.putString("Metric", AlarmMetric.TEMPERATURE.name());
        config.putInt("Setting", setting);
        return config;
    }
}
