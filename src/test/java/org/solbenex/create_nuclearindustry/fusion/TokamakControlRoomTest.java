/*
 * Tests for the tokamak as the control room sees and drives it. A MonitorReading sample taken from
 * a LinkedTarget.Tokamak carries the reactor's flags and values for monitors and desk gauges,
 * while a control desk placed beside the reactor and targeted at it holds modules that act on it.
 * Each test inserts a module into a desk slot, configures it with a function or reading through
 * writeConfig, then presses it or ticks the world and checks the reactor's phase, fuel rate or the
 * value the desk shows.
 */
package org.solbenex.create_nuclearindustry.fusion;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.controlroom.LinkedTarget;
import org.solbenex.create_nuclearindustry.controlroom.MonitorReading;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;
import org.solbenex.create_nuclearindustry.controlroom.TokamakScales;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoom2Config;
import org.solbenex.create_nuclearindustry.controlroom.SurfaceTest;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlDeskBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlModule;
import org.solbenex.create_nuclearindustry.controlroom.desk.GaugeReading;
import org.solbenex.create_nuclearindustry.controlroom.desk.LedText;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleFunction;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleType;
import org.solbenex.create_nuclearindustry.controlroom.desk.ReadingValue;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakPhase;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;

import static org.junit.jupiter.api.Assertions.*;

/** The tokamak seen and driven from the control room: monitor samples and desk buttons. */
class TokamakControlRoomTest {

    private static ControlDeskBlockEntity desk(FusionReactorBlockEntity tokamak) {
        ServerLevel level = NuclearTestHost.level();
        // The desk goes three blocks east of the controller and targets it by dimension plus
        // position.
        BlockPos deskPos = tokamak.getBlockPos().east(3);
        SurfaceTest.place(AllNuclearBlocks.REACTOR_CONTROL_PANEL.get(), deskPos);
        ControlDeskBlockEntity desk = (ControlDeskBlockEntity) level.getBlockEntity(deskPos);
        desk.setTarget(GlobalPos.of(level.dimension(), tokamak.getBlockPos()));
        return desk;
    }

    @Test
    void aDeskStartsAndShutsDownTheTokamakAndAMonitorReadsIt() {
        ServerLevel level = NuclearTestHost.level();
        FusionReactorBlockEntity tokamak = TokamakTest.spawn(169);
        MonitorReading sample = MonitorReading.sample(new LinkedTarget.Tokamak(tokamak));
        assertEquals(TargetKind.TOKAMAK, sample.kind());
        // Flag 6 is checked here as the formed flag of the sample.
        assertTrue(sample.flag(6), "a formed tokamak sample");
        // Value 8 holds the phase in scaled form; TokamakScales.phase turns it back so it can be
        // compared with the reactor's own reading.
        assertEquals(tokamak.readings().phase(), TokamakScales.phase(sample.value(8)));

        ControlDeskBlockEntity desk = desk(tokamak);
        // Slot 0 becomes a start button and slot 1 a shutdown button; configure applies the config
        // tag that the module writes with the level's registries.
        desk.insert(0, ModuleType.PUSH_BUTTON);
        desk.configure(0, desk.module(0).withFunction(ModuleFunction.TOKAMAK_START).writeConfig(level.registryAccess()));
        desk.insert(1, ModuleType.PUSH_BUTTON);
        desk.configure(1, desk.module(1).withFunction(ModuleFunction.TOKAMAK_SHUTDOWN).writeConfig(level.registryAccess()));

        TokamakTest.supply(tokamak);
        // press returns true only when the module acted on its target.
        assertTrue(desk.press(0, false), "the start button acts on the tokamak");
        // A start with supplies in place goes straight into PUMP_DOWN within the same call,
        // without a tick.
        assertEquals(TokamakPhase.PUMP_DOWN, tokamak.phase(), "and starts it, trip " + tokamak.tripCause());
        assertEquals(TokamakPhase.PUMP_DOWN, TokamakScales.phase(MonitorReading.sample(new LinkedTarget.Tokamak(tokamak)).value(8)),
                "a monitor reads the phase");
        assertTrue(desk.press(1, false), "the shutdown button acts on it");
        // Either phase is accepted, since a shutdown may pass through RAMP_DOWN before the reactor
        // is offline.
        assertTrue(tokamak.phase() == TokamakPhase.OFFLINE || tokamak.phase() == TokamakPhase.RAMP_DOWN,
                "and stops it, at " + tokamak.phase());
    }

    @Test
    void aStartPressedAtADeskMakesThePresserTheTokamaksOperator() {
        ServerLevel level = NuclearTestHost.level();
        FusionReactorBlockEntity tokamak = TokamakTest.spawn(13105);
        ControlDeskBlockEntity desk = desk(tokamak);
        BlockPos at = desk.getBlockPos();
        desk.insert(0, ModuleType.PUSH_BUTTON);
        desk.configure(0, desk.module(0).withFunction(ModuleFunction.TOKAMAK_START).writeConfig(level.registryAccess()));
        desk.insert(1, ModuleType.PUSH_BUTTON);
        desk.configure(1, desk.module(1).withFunction(ModuleFunction.TOKAMAK_SHUTDOWN).writeConfig(level.registryAccess()));
        TokamakTest.supply(tokamak);
        // The player stands south of the desk so the use call comes from a real player, who
        // becomes the operator.
        ServerPlayer player = NuclearTestHost.player(at.south());
        level.getBlockState(at).useWithoutItem(level, player,
                new BlockHitResult(at.getCenter().add(0.25, 0.2, -0.25), Direction.UP, at, false));
        assertEquals(TokamakPhase.PUMP_DOWN, tokamak.phase(), "the press starts the tokamak, trip " + tokamak.tripCause());
        assertTrue(desk.press(1, false), "a shutdown follows");
        // Five ticks let the shutdown's status message be delivered to the player.
        NuclearTestHost.tick(5);
        assertTrue(player.receivedMessages.stream().anyMatch(m -> m.getContents() instanceof TranslatableContents t
                && t.getKey().endsWith("message.shutdown")), "the shutdown's status line reaches the player who started it");
        // The test player is removed so it does not remain in the shared level.
        player.discard();
    }

    @Test
    void aPidModuleOnAutoFusionPowerTrimsTheFuelOfABurningTokamak() {
        ServerLevel level = NuclearTestHost.level();
        FusionReactorBlockEntity tokamak = TokamakTest.spawn(550);
        TokamakTest.supply(tokamak);
        TokamakTest.burn(tokamak);
        double fuel = tokamak.readings().fuelRate();
        ControlDeskBlockEntity desk = desk(tokamak);
        desk.insert(0, ModuleType.CONTROLLER);
        // The controller module is bound to AUTO_FUSION_POWER with setting 5, which the assertion
        // below calls the 50 MW setpoint.
        assertTrue(desk.configure(0, new ControlModule(ModuleType.CONTROLLER).withFunction(ModuleFunction.AUTO_FUSION_POWER)
                .withSetting(5).writeConfig(level.registryAccess())));
        // Three PID intervals give the loop time to run several times before its effect is
        // checked.
        for (int t = 0; t < 3 * ControlRoom2Config.pidInterval; t++) {
            TokamakTest.topUp(tokamak);
            NuclearTestHost.tick(1);
        }
        // A non-negative demand shows that the loop has produced an output.
        assertTrue(desk.module(0).demand() >= 0F, "the loop runs on the burn");
        assertTrue(tokamak.readings().fusionPower() > 50.0, "the burn is above the 50 MW setpoint");
        // With fusion power above the setpoint, the loop must have lowered the fuel rate below the
        // rate the burn started with.
        assertTrue(tokamak.readings().fuelRate() < fuel, "so the loop cuts the fuel: " + fuel + " -> " + tokamak.readings().fuelRate());
        tokamak.requestShutdown();
    }

    @Test
    void anLedDisplayOnTheGainOfATokamakBurningWithoutHeatingShowsOverloadNotAMillion() {
        ServerLevel level = NuclearTestHost.level();
        FusionReactorBlockEntity tokamak = TokamakTest.spawn(8690);
        TokamakTest.supply(tokamak);
        TokamakTest.burn(tokamak);
        ControlDeskBlockEntity desk = desk(tokamak);
        desk.insert(0, ModuleType.LED_DISPLAY);
        assertTrue(desk.configure(0, new ControlModule(ModuleType.LED_DISPLAY).withReading(GaugeReading.FUSION_GAIN)
                .writeConfig(level.registryAccess())));
        // With the heating off and the solenoid's ohmic pulse spent, the burn heats itself: Q infinite.
        tokamak.setHeating(false, tokamak.getHeatingLevel());
        // The fuel rate is cut to 30% of its burning value.
        tokamak.setFuelRate(tokamak.readings().fuelRate() * 0.3);
        // The loop ends as soon as the gain reads infinite, or after 800 ticks.
        for (int t = 0; t < 800 && !Double.isInfinite(tokamak.readings().gain()); t++) {
            TokamakTest.topUp(tokamak);
            NuclearTestHost.tick(1);
        }
        assertTrue(Double.isInfinite(tokamak.readings().gain()), "self-heated, gain " + tokamak.readings().gain());
        // Forty ticks let the desk module take up the infinite gain.
        NuclearTestHost.tick(40);
        // The value is formatted as an eight-character LED readout with the gain's decimal places;
        // an infinite value has to come out as the overload text rather than a huge number.
        LedText.Readout led = LedText.format(desk.module(0).value(), 8, ReadingValue.decimals(GaugeReading.FUSION_GAIN));
        assertEquals("OL", led.toString().trim(), "and the desk's LED display shows it over its range, not " + led);
        tokamak.requestShutdown();
    }

    @Test
    void aDeskReadsNoConfinementOnceTheTorusIsBroken() {
        FusionReactorBlockEntity tokamak = TokamakTest.spawn(17002);
        TokamakTest.supply(tokamak);
        TokamakTest.burn(tokamak);
        // Before the break the confinement reading is above 50, so the later zero cannot be a
        // plasma that was never confined.
        assertTrue(ReadingValue.value(GaugeReading.CONFINEMENT, MonitorReading.sample(new LinkedTarget.Tokamak(tokamak))) > 50,
                "a burning plasma is confined");
        // Removing a north wall block breaks the torus; forty ticks let the reactor notice and
        // unform.
        NuclearTestHost.level().removeBlock(TokamakTest.northWall(tokamak, 0), false);
        NuclearTestHost.tick(40);
        assertFalse(tokamak.isFormed(), "the broken torus unforms");
        MonitorReading sample = MonitorReading.sample(new LinkedTarget.Tokamak(tokamak));
        // Both field and confinement must read zero within 1e-6 once the reactor is no longer
        // formed.
        assertEquals(0.0, ReadingValue.value(GaugeReading.MAGNETIC_FIELD, sample), 1e-6, "its field is gone");
        assertEquals(0.0, ReadingValue.value(GaugeReading.CONFINEMENT, sample), 1e-6,
                "and a desk reads no confinement of the plasma either");
    }
    @Test
    void aLeverTurnedFromStartToShutdownShutsTheTokamakDownOnItsFirstThrow() {
        ServerLevel level = NuclearTestHost.level();
        FusionReactorBlockEntity tokamak = TokamakTest.spawn(20200);
        ControlDeskBlockEntity desk = desk(tokamak);
        desk.insert(0, ModuleType.LEVER);
        desk.configure(0, desk.module(0).withFunction(ModuleFunction.TOKAMAK_START).writeConfig(level.registryAccess()));
        TokamakTest.supply(tokamak);
        assertTrue(desk.press(0, false), "the start lever acts on the tokamak");
        assertEquals(TokamakPhase.PUMP_DOWN, tokamak.phase(), "and starts it, trip " + tokamak.tripCause());
        // The same lever slot is reconfigured from start to shutdown after it has already been
        // thrown once.
        desk.configure(0, desk.module(0).withFunction(ModuleFunction.TOKAMAK_SHUTDOWN).writeConfig(level.registryAccess()));
        // After the change the lever must show 0, so its earlier start throw is not taken as a
        // shutdown already sent.
        assertEquals(0F, desk.module(0).shown(), 1e-6, "the shutdown lever shows no shutdown that was never sent");
        // Because the lever shows 0, this first press sends the shutdown instead of toggling the
        // lever back off.
        assertTrue(desk.press(0, false), "the shutdown lever acts on it");
        assertTrue(tokamak.phase() == TokamakPhase.OFFLINE || tokamak.phase() == TokamakPhase.RAMP_DOWN,
                "and its first throw stops it, at " + tokamak.phase());
    }
}
