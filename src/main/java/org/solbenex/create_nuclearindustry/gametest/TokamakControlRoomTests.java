/*
 * Game tests that build a tokamak, or a bare controller, in an empty 41x9x41 template through
 * TokamakTestBuilder, wait a few ticks for it to form, and then check the control-room pieces
 * against it. Monitor samples and Display Link lines are compared with the tokamak's own readings.
 * A control desk placed at DESK is linked through desk() and given modules through setUp() before
 * its buttons, levers and controller are used. Alarm metrics are tried on hand-built float arrays
 * via sample(), and an annunciator at PANEL gets the tokamak preset. Every test calls
 * helper.succeed() inside a delayed callback, after its assertions there have passed.
 */
package org.solbenex.create_nuclearindustry.gametest;

import com.simibubi.create.api.behaviour.display.DisplaySource;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearDisplaySources;
import org.solbenex.create_nuclearindustry.AllNuclearEntities;
import org.solbenex.create_nuclearindustry.controlroom.AlarmMetric;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoom2Registry;
import org.solbenex.create_nuclearindustry.controlroom.LinkedTarget;
import org.solbenex.create_nuclearindustry.controlroom.MonitorReading;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;
import org.solbenex.create_nuclearindustry.controlroom.TokamakScales;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorPanelBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.annunciator.AnnunciatorPreset;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlDeskBlock;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlDeskBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlModule;
import org.solbenex.create_nuclearindustry.controlroom.desk.GaugeReading;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleFunction;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleType;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakPhase;
import org.solbenex.create_nuclearindustry.fusion.api.TokamakReadings;
import org.solbenex.create_nuclearindustry.fusion.api.TripCause;
import org.solbenex.create_nuclearindustry.fusion.blockentity.FusionReactorBlockEntity;
import org.solbenex.create_nuclearindustry.fusion.display.TokamakDisplaySource;

// Plugged into the running game: what the monitors and the tokamak's own Display Link
// are shown is what the tokamak reports, the desk shuts it down and starts it up, its
// controllers and alarms read the tokamak, and the annunciator's tokamak preset sets
// up its windows.
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class TokamakControlRoomTests {

    /**
     * Size handed to TokamakTestBuilder for both the build and the controller lookup; the same
     * value must be used in both calls, or tokamak() would look for the controller somewhere else.
     */
    private static final int RADIUS = 4;
    /**
     * Desk position relative to the test structure; placeDesk() and desk() both convert it with
     * absolutePos, so the two always agree.
     */
    private static final BlockPos DESK = new BlockPos(1, 1, 1);
    /**
     * Annunciator position, relative like DESK.
     */
    private static final BlockPos PANEL = new BlockPos(1, 1, 4);

    // What a monitor shows of a formed tokamak is the tokamak's own reading: phase,
    // trip, every normalised scale the panels are built on.
    @GameTest(template = "gametest/empty_41x9x41")
    public static void aMonitorSampleCarriesTheNewReadings(GameTestHelper helper) {
        // The structure is built now, but it only reports isFormed() after some ticks, which is
        // why every check below runs after a delay.
        TokamakTestBuilder.build(helper, RADIUS, true, 0);
        FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, RADIUS);

        // Five ticks gives the controller time to validate its structure before anything is
        // sampled.
        helper.runAfterDelay(5, () -> {
            helper.assertTrue(tokamak.isFormed(), "the tokamak should form");

            // Wraps the block entity as a tokamak target so the sample is taken the way a linked
            // monitor would take it.
            MonitorReading sample = MonitorReading.sample(new LinkedTarget.Tokamak(tokamak));
            TokamakReadings readings = tokamak.readings();

            // Slot 6 is the flag the test relies on to mean a formed tokamak; the kind check
            // guards against a sample built for another target kind.
            helper.assertTrue(sample.kind() == TargetKind.TOKAMAK && sample.flag(6),
                    "a formed tokamak sample");
            // At least 23 values, matching the 23-float array the alarm test builds by hand, whose
            // highest slot is 22.
            helper.assertTrue(sample.values().length > 22,
                    "the sample holds the new readings");

            // Phase and trip are stored as encoded floats, so they are decoded through
            // TokamakScales before being compared with the enum values.
            helper.assertTrue(TokamakScales.phase(sample.value(8)) == readings.phase(),
                    "the phase, got " + sample.value(8));
            helper.assertTrue(TokamakScales.trip(sample.value(9)) == readings.tripCause(),
                    "the trip cause");
            // The other physical readings are stored as plain float casts of the doubles, so an
            // exact float comparison holds.
            helper.assertTrue(sample.value(15) == (float) readings.vacuum(),
                    "the chamber pressure");
            helper.assertTrue(sample.value(14) == (float) readings.magnetTemperature(),
                    "the magnet temperature");
            helper.assertTrue(sample.value(13) == (float) readings.field(),
                    "the field");
            helper.assertTrue(sample.value(10) == (float) readings.density(),
                    "the density");
            // Gain is not cast directly but passed through storedGain, so the expected value is
            // computed the same way and stays finite.
            helper.assertTrue(sample.value(12) == TokamakScales.storedGain(readings.gain()),
                    "the gain, finite");
            // The fuelling ceiling comes from the block entity itself, not from TokamakReadings.
            helper.assertTrue(sample.value(18) == (float) tokamak.maxFuelRate(),
                    "the fuelling ceiling");
            helper.assertTrue(sample.flag(20) == readings.heatingEnabled(),
                    "the heating switch");

            // Every tokamak scale draws within its panel, wherever the plant stands.
            for (GaugeReading gauge : GaugeReading.forKind(TargetKind.TOKAMAK)) {
                // Each gauge maps the sample onto a 0 to 1 needle position; a value outside that
                // range would draw off its panel.
                float needle = gauge.fraction(sample);
                helper.assertTrue(needle >= 0F && needle <= 1F, gauge + " reads on its scale, got " + needle);
            }
            // A chamber at atmosphere reads high on the vacuum gauge.
            helper.assertTrue(GaugeReading.CHAMBER_PRESSURE.fraction(sample) > 0.5F
                            || readings.vacuum() < 0.0,
                    "a chamber at atmosphere reads high on the vacuum gauge");

            // A chart recorder on a tokamak plots what a tokamak does.
            helper.assertTrue(GaugeReading.defaultPens(TargetKind.TOKAMAK, false).equals(List.of(
                            GaugeReading.FUSION_POWER, GaugeReading.PLASMA_TEMPERATURE, GaugeReading.PLASMA_DENSITY)),
                    "a chart recorder on a tokamak starts with power, temperature and density");

            // Reached only if every assertion above has passed.
            helper.succeed();
        });
    }

    // What a Display Link shows of the controller is the tokamak's status, as
    // translatable lines.
    @GameTest(template = "gametest/empty_41x9x41")
    public static void theDisplayLinkShowsTranslatedLines(GameTestHelper helper) {
        TokamakTestBuilder.build(helper, RADIUS, true, 0);
        FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, RADIUS);

        helper.runAfterDelay(5, () -> {
            helper.assertTrue(tokamak.isFormed(), "the tokamak should form");

            // Create's registry of display sources per block entity type; a null list means no
            // source was registered for the fusion controller.
            List<DisplaySource> sources =
                    DisplaySource.BY_BLOCK_ENTITY.get(AllNuclearEntities.FUSION_CONTROLLER.get());
            helper.assertTrue(sources != null && sources.contains(AllNuclearDisplaySources.TOKAMAK.get()),
                    "the controller offers its status to a Display Link");

            // Only translation keys are compared, via keys(), so the test does not depend on the
            // text of any language file.
            Set<String> keys = keys(TokamakDisplaySource.lines(tokamak.readings(), tokamak.getValidationMessage()));
            // Every line listed here must appear on a formed tokamak whatever its state, unlike
            // the phase and heating lines checked next, which come in alternative forms.
            for (String line : new String[]{"plasma", "power", "density", "magnets", "vacuum", "fuel", "helium", "stability"}) {
                helper.assertTrue(keys.contains("create_nuclearindustry.display_source.tokamak." + line),
                        "a translated " + line + " line, got " + keys);
            }
            // One line says what the tokamak is doing, another its heating.
            helper.assertTrue(keys.contains("create_nuclearindustry.display_source.tokamak.phase")
                            || keys.contains("create_nuclearindustry.display_source.tokamak.tripped"),
                    "the first line says what the tokamak is doing");
            // Heating has two keys, one per switch state, so either one passes.
            helper.assertTrue(keys.contains("create_nuclearindustry.display_source.tokamak.heating")
                            || keys.contains("create_nuclearindustry.display_source.tokamak.heating_off"),
                    "and its heating");

            // An unformed tokamak says so, rather than showing fiction.
            Set<String> unformed = keys(TokamakDisplaySource.lines(TokamakReadings.NONE, "Not formed"));
            // TokamakReadings.NONE stands for an unformed tokamak; paired with a validation
            // message, the output must include the unformed key.
            helper.assertTrue(unformed.contains("create_nuclearindustry.display_source.tokamak.unformed"),
                    "an unformed tokamak says so");

            helper.succeed();
        });
    }

    // Shutting down from the desk stops the tokamak as an operator's shutdown; starting
    // it up again either goes through or is refused with a reason.
    @GameTest(template = "gametest/empty_41x9x41")
    public static void deskButtonsStartAndShutDownTheTokamak(GameTestHelper helper) {
        // The full structure is built and the desk is placed in the same tick; both are used only
        // after the delay.
        TokamakTestBuilder.build(helper, RADIUS, true, 0);
        FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, RADIUS);
        placeDesk(helper);

        helper.runAfterDelay(5, () -> {
            helper.assertTrue(tokamak.isFormed(), "the tokamak should form");

            // desk() also links the desk to this tokamak's position; the null check covers a desk
            // block entity that failed to appear.
            ControlDeskBlockEntity desk = desk(helper, tokamak);
            helper.assertTrue(desk != null, "a control desk");
            // Slot 0 shuts down and slot 1 starts, so the two presses below can be told apart by
            // their slot numbers.
            setUp(helper, desk, 0, ModuleType.PUSH_BUTTON, ModuleFunction.TOKAMAK_SHUTDOWN);
            setUp(helper, desk, 1, ModuleType.PUSH_BUTTON, ModuleFunction.TOKAMAK_START);

            // press returns whether the module acted on its target; the false argument is passed
            // the same way in every press here.
            helper.assertTrue(desk.press(0, false), "the shutdown button acts on a tokamak");
            helper.assertTrue(desk.takeFeedback(0) != null, "and tells the player");
            // A shutdown may either stop the tokamak outright or leave it ramping down, so both
            // phases are accepted.
            helper.assertTrue(tokamak.phase() == TokamakPhase.OFFLINE || tokamak.phase() == TokamakPhase.RAMP_DOWN,
                    "the tokamak shuts down, got " + tokamak.phase());
            // NONE is accepted as well as OPERATOR, since a tokamak that never started may have
            // had nothing to trip.
            helper.assertTrue(tokamak.tripCause() == TripCause.NONE || tokamak.tripCause() == TripCause.OPERATOR,
                    "an operator's shutdown, got " + tokamak.tripCause());
            // An operator's shutdown is not a trip.
            MonitorReading afterShutdown = MonitorReading.sample(new LinkedTarget.Tokamak(tokamak));
            // Setting 0 is passed because the trip alarm uses no threshold here; the point is that
            // an operator's shutdown must not page.
            helper.assertFalse(AlarmMetric.TOKAMAK_TRIP.tripped(afterShutdown, 0),
                    "the operator's own shutdown is no trip");

            helper.assertTrue(desk.press(1, false), "the start button acts on the tokamak");
            // takeFeedback is read once per slot; the Component says whether the start went
            // through.
            Component said = desk.takeFeedback(1);
            helper.assertTrue(said != null, "and says whether it started");
            // The branch follows the trip cause left after the start press: with no trip the start
            // must have been accepted, otherwise the reply must be a refusal.
            if (tokamak.tripCause() == TripCause.NONE) {
                // An accepted start sets the tokamak going.
                helper.assertTrue(tokamak.phase() != TokamakPhase.OFFLINE || tokamak.isFuelEnabled(),
                        "an accepted start sets the tokamak going");
                helper.assertTrue(key(said).endsWith("tokamak.start"), "the player hears it started, got " + key(said));
            } else {
                // A refused start names its reason.
                helper.assertTrue(key(said).endsWith("tokamak.refused"), "a refused start says why, got " + key(said));
            }
            helper.succeed();
        });
    }

    // A start the plasma refuses says why, and the lever springs back down.
    @GameTest(template = "gametest/empty_41x9x41")
    public static void aRefusedStartSaysWhyAndTheLeverSpringsBack(GameTestHelper helper) {
        // A controller that forms nothing: no walls, so there is no structure to start on.
        helper.setBlock(TokamakTestBuilder.controller(RADIUS),
                AllNuclearBlocks.FUSION_CONTROLLER.get());
        // With no walls built, this block entity never forms, so every start is refused with a
        // structural reason.
        FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, RADIUS);
        placeDesk(helper);

        helper.runAfterDelay(5, () -> {
            // Confirms the negative setup before the refusal is tested; without it a formed
            // controller could accept the start.
            helper.assertFalse(tokamak.isFormed(), "a lone controller forms nothing");

            ControlDeskBlockEntity desk = desk(helper, tokamak);
            helper.assertTrue(desk != null, "a control desk");
            // A lever, not a button, so the test can also check that the lever returns to off
            // after the refusal.
            setUp(helper, desk, 0, ModuleType.LEVER, ModuleFunction.TOKAMAK_START);

            helper.assertTrue(desk.press(0, false), "the lever acts on a tokamak");
            Component said = desk.takeFeedback(0);
            // The refusal key is matched by suffix, leaving the namespace prefix free.
            helper.assertTrue(said != null && key(said).endsWith("tokamak.refused"), "the start is refused");
            // The refusal must carry exactly one argument, itself a Component whose key is the
            // STRUCTURE trip cause's lang key; the instanceof patterns bind refused and reason
            // only when each step matches.
            helper.assertTrue(said.getContents() instanceof TranslatableContents refused && refused.getArgs().length == 1
                            && refused.getArgs()[0] instanceof Component reason
                            && key(reason).equals(TripCause.STRUCTURE.langKey()),
                    "because there is no structure");

            // The lever the player pulled springs back down.
            ControlModule lever = desk.module(0);
            // shown() is the lever's displayed position; 0 means it was put back down after the
            // refused start.
            helper.assertTrue(lever != null && lever.shown() == 0F, "the lever springs back down");

            helper.succeed();
        });
    }

    // A lever on the heating switches it, keeping its level, and shows the new state.
    @GameTest(template = "gametest/empty_41x9x41")
    public static void aLeverSwitchesTheHeating(GameTestHelper helper) {
        TokamakTestBuilder.build(helper, RADIUS, true, 0);
        FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, RADIUS);
        placeDesk(helper);

        helper.runAfterDelay(5, () -> {
            helper.assertTrue(tokamak.isFormed(), "the tokamak should form");

            ControlDeskBlockEntity desk = desk(helper, tokamak);
            helper.assertTrue(desk != null, "a control desk");
            setUp(helper, desk, 0, ModuleType.LEVER, ModuleFunction.TOKAMAK_HEATING);

            // Heating is forced on at 0.7 first, so the lever press starts from a known state and
            // the kept level can be checked exactly.
            tokamak.setHeating(true, 0.7);
            boolean before = tokamak.readings().heatingEnabled();
            helper.assertTrue(desk.press(0, false), "the lever acts on the tokamak");
            TokamakReadings after = tokamak.readings();
            helper.assertTrue(after.heatingEnabled() != before, "and switches its heating");
            // Only the on/off state changes; a tolerance of 1e-6 allows for double rounding while
            // still catching any real change to 0.7.
            helper.assertTrue(Math.abs(after.heatingLevel() - 0.7) < 1e-6, "keeping its level, got " + after.heatingLevel());

            ControlModule lever = desk.module(0);
            // A displayed position above 0.5 counts as up, and it must match the new heating
            // state.
            helper.assertTrue(lever != null && (lever.shown() > 0.5F) == after.heatingEnabled(),
                    "the lever shows it");

            helper.succeed();
        });
    }

    // Automatic fusion power starts on what this geometry makes; with no burn it stands
    // by and leaves the fuelling alone.
    @GameTest(template = "gametest/empty_41x9x41")
    public static void automaticFusionPowerWaitsForABurn(GameTestHelper helper) {
        TokamakTestBuilder.build(helper, RADIUS, true, 0);
        FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, RADIUS);
        placeDesk(helper);

        helper.runAfterDelay(5, () -> {
            helper.assertTrue(tokamak.isFormed(), "the tokamak should form");

            ControlDeskBlockEntity desk = desk(helper, tokamak);
            helper.assertTrue(desk != null, "a control desk");
            // A CONTROLLER module set to automatic fusion power; it starts from its own default
            // setpoint, since none has been set.
            setUp(helper, desk, 0, ModuleType.CONTROLLER, ModuleFunction.AUTO_FUSION_POWER);

            ControlModule controller = desk.module(0);
            helper.assertTrue(controller != null && controller.isController(), "a fusion power controller");
            // Not yet set, it begins on what this reactor makes: 250 MW at R=4.
            helper.assertTrue(controller.formatSetpoint().equals("250 MW"),
                    "starting near what R=4 makes, got " + controller.formatSetpoint());

            // A known fuel rate of 0.5 lets the second callback see whether the controller touched
            // the fuelling.
            tokamak.setFuelRate(0.5);
        });

        // A second callback 70 ticks after the test starts gives the controller time to act;
        // desk() is called again because the locals of the first callback are gone, and it does
        // not relink an already linked desk.
        helper.runAfterDelay(70, () -> {
            ControlDeskBlockEntity desk = desk(helper, tokamak);
            ControlModule controller = desk == null ? null : desk.module(0);
            helper.assertTrue(controller != null && controller.active(), "the controller works on a tokamak");

            // Only the no-burn case is asserted; if the tokamak reached BURN, the test checks
            // nothing beyond the controller being active.
            if (tokamak.phase() != TokamakPhase.BURN) {
                // No burn, nothing to hold: the controller stands by, and the fuelling
                // stays where it was set.
                helper.assertTrue(controller.demand() < 0F, "with no burn it stands by, got " + controller.demand());
                helper.assertTrue(Math.abs(tokamak.readings().fuelRate() - 0.5) < 1e-6,
                        "and leaves the fuelling alone, got " + tokamak.readings().fuelRate());
            }

            helper.succeed();
        });
    }

    // Tokamak alarms read their own readings: low gain, poor vacuum, warm magnets,
    // density near its limit, low tritium and trips.
    @GameTest(template = "gametest/empty_41x9x41")
    public static void tokamakAlarmsReadTheirReadings(GameTestHelper helper) {
        // No structure is built: every alarm here is judged on hand-made readings, so one tick of
        // delay is enough.
        helper.runAfterDelay(1, () -> {
            // A plasma too dilute to pay for itself, in a poor vacuum, with warm magnets
            // and a density at the ceiling, mid-burn.
            float[] poor = new float[23];
            // Slot 6 is the formed flag, set so the readings stand for a formed tokamak.
            poor[6] = 1F;
            // Phase is stored as its enum ordinal, the same encoding TokamakScales.phase decodes.
            poor[8] = TokamakPhase.BURN.ordinal();
            poor[12] = 2F;          // Q of 2, under 3
            // Pressure is held as a base-10 exponent of pascals, so -2 is 1e-2 Pa.
            poor[15] = -2F;         // 1e-2 Pa
            poor[14] = 30F;         // 30 K
            poor[13] = 1F;
            poor[10] = 0.95F;       // 95% of the ceiling
            poor[5] = 0.05F;        // tritium all but out

            // sample() copies the array, so this snapshot stays as it is while poor is changed for
            // the next cases.
            MonitorReading diluteSnapshot = sample(poor);
            // The Q threshold of 3 is turned into the integer setting form the alarm takes.
            int gainSetting = TokamakScales.gainSetting(3.0);
            helper.assertTrue(AlarmMetric.FUSION_GAIN_LOW.tripped(diluteSnapshot, gainSetting), "Q of 2 is below 3");
            // The poor-vacuum threshold is the exponent -3.5, so -2 is above it and trips it,
            // while the -4 set later stays below it.
            helper.assertTrue(AlarmMetric.VACUUM_POOR.tripped(diluteSnapshot, TokamakScales.vacuumSetting(-3.5)),
                    "1e-2 Pa is poor vacuum");
            helper.assertTrue(AlarmMetric.MAGNET_TEMPERATURE.tripped(diluteSnapshot, TokamakScales.magnetSetting(10.0)),
                    "30 K magnets are warm");
            // Density and tritium settings are plain percentages: 0.95 against 90 trips, and 0.05
            // against 10 trips.
            helper.assertTrue(AlarmMetric.PLASMA_DENSITY.tripped(diluteSnapshot, 90), "95% of the density limit");
            helper.assertTrue(AlarmMetric.TRITIUM_LOW.tripped(diluteSnapshot, 10), "5% tritium");

            // The same machine a moment later, well-pumped and ignited: nothing yells.
            poor[12] = 1_000_000F;
            poor[15] = -4F;
            poor[14] = 4.5F;
            MonitorReading goodSnapshot = sample(poor);
            helper.assertFalse(AlarmMetric.FUSION_GAIN_LOW.tripped(goodSnapshot, gainSetting), "an ignited plasma has gain to spare");
            helper.assertFalse(AlarmMetric.VACUUM_POOR.tripped(goodSnapshot, TokamakScales.vacuumSetting(-3.5)), "1e-4 Pa is fine");
            // 4.5 K is under the 10 K setting, where 30 K was over it.
            helper.assertFalse(AlarmMetric.MAGNET_TEMPERATURE.tripped(goodSnapshot, TokamakScales.magnetSetting(10.0)), "4.5 K is cold");

            // A cool tokamak with nothing in it has no gain to judge, no plasma to
            // vent, and cooling magnets with no field to drive them: no alarm at all.
            poor[8] = TokamakPhase.COOL_DOWN.ordinal();
            // Gain 0, 1e5 Pa, 293 K and no field in COOL_DOWN would look alarming on raw numbers
            // alone; the assertions require the phase and field to silence them.
            poor[12] = 0F;
            poor[15] = 5F;
            poor[14] = 293F;
            poor[13] = 0F;
            MonitorReading idle = sample(poor);
            helper.assertFalse(AlarmMetric.FUSION_GAIN_LOW.tripped(idle, gainSetting), "no burn, no gain to judge");
            // Setting 0 would trip at almost any pressure on a plain threshold, so silence here
            // has to come from the phase.
            helper.assertFalse(AlarmMetric.VACUUM_POOR.tripped(idle, 0), "no plasma, no vacuum needed");
            helper.assertFalse(AlarmMetric.MAGNET_TEMPERATURE.tripped(idle, 0), "magnets cooling down with no field");

            // And a trip pages.
            poor[8] = TokamakPhase.OFFLINE.ordinal();
            // Slot 22 is the trip flag; the other slots keep their idle values from above.
            poor[22] = 1F;
            helper.assertTrue(AlarmMetric.TOKAMAK_TRIP.tripped(sample(poor), 0), "a trip lights the trip alarm");
            // watches limits each metric to a target kind, so the trip alarm must not apply to a
            // fission reactor.
            helper.assertFalse(AlarmMetric.TOKAMAK_TRIP.watches(TargetKind.REACTOR), "tokamak alarms watch tokamaks only");

            helper.succeed();
        });
    }

    // The tokamak preset sets up the annunciator's windows with tokamak alarms.
    @GameTest(template = "gametest/empty_41x9x41")
    public static void theTokamakPresetSetsUpTheAnnunciator(GameTestHelper helper) {
        TokamakTestBuilder.build(helper, RADIUS, true, 0);
        FusionReactorBlockEntity tokamak = TokamakTestBuilder.tokamak(helper, RADIUS);
        // The panel is placed facing north in the same tick as the tokamak build.
        helper.setBlock(PANEL, ControlRoom2Registry.ANNUNCIATOR_PANEL.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));

        helper.runAfterDelay(5, () -> {
            helper.assertTrue(tokamak.isFormed(), "the tokamak should form");
            // The cast assumes the block placed at PANEL created its annunciator block entity.
            AnnunciatorPanelBlockEntity panel = (AnnunciatorPanelBlockEntity) helper.getBlockEntity(PANEL);
            helper.assertTrue(panel != null, "an annunciator panel");

            // Every window is linked to the tokamak before the preset is applied.
            GlobalPos target = GlobalPos.of(helper.getLevel().dimension(), tokamak.getBlockPos());
            // The six windows are linked before the preset, so the test can check that applying
            // the preset keeps each link.
            for (int slot = 0; slot < 6; slot++) {
                panel.linkWindow(slot, target);
            }
            // An empty ListTag is passed as the preset's extra data.
            panel.applyPreset(AnnunciatorPreset.TOKAMAK, new ListTag());

            // The expected layout is computed from the same preset and plant config, so the panel
            // is compared with the preset's own definition of each slot.
            List<AnnunciatorPreset.Window> windows = AnnunciatorPreset.TOKAMAK.windows(AnnunciatorPanelBlockEntity.plantConfig());
            MonitorReading sample = MonitorReading.sample(new LinkedTarget.Tokamak(tokamak));

            for (int slot = 0; slot < 6; slot++) {
                AnnunciatorPanelBlockEntity.Window window = panel.window(slot);
                // The expected window stores its metric as a name string, so the panel's enum is
                // compared by name().
                helper.assertTrue(window.metric().name().equals(windows.get(slot).metric()),
                        "window " + (slot + 1) + " watches " + windows.get(slot).metric() + ", got " + window.metric());
                helper.assertTrue(window.metric().watches(TargetKind.TOKAMAK), window.metric() + " is a tokamak alarm");
                helper.assertTrue(window.label().equals(windows.get(slot).label()), "with its label, got " + window.label());
                helper.assertTrue(window.target() != null && window.kind() == TargetKind.TOKAMAK, "and keeps its link");

                // A cold, closed plant stays quiet: none of these reads a tokamak that
                // has simply not begun.
                if (tokamak.phase() == TokamakPhase.OFFLINE && tokamak.tripCause() == TripCause.NONE) {
                    helper.assertFalse(window.metric().tripped(sample, window.setting()),
                            window.metric() + " is quiet on a cold tokamak");
                }
            }
            helper.succeed();
        });
    }

    private static MonitorReading sample(float[] values) {
        // Builds a tokamak reading with a fixed name and both trailing floats at 0; values.clone()
        // keeps later changes to the caller's array out of it.
        return new MonitorReading(TargetKind.TOKAMAK, "test", values.clone(), 0f, 0f);
    }

    private static void placeDesk(GameTestHelper helper) {
        // The desk block is placed facing north, then placed again with the state
        // ControlDeskBlock.withConnections works out for its position.
        BlockState state = AllNuclearBlocks.REACTOR_CONTROL_PANEL.get().defaultBlockState()
                .setValue(ControlDeskBlock.FACING, Direction.NORTH);
        helper.setBlock(DESK, state);
        // The second placement uses the level directly with UPDATE_ALL, so neighbours and clients
        // are told about the connected state.
        helper.getLevel().setBlock(helper.absolutePos(DESK),
                ControlDeskBlock.withConnections(helper.getBlockState(DESK), helper.getLevel(), helper.absolutePos(DESK)),
                Block.UPDATE_ALL);
    }

    private static ControlDeskBlockEntity desk(GameTestHelper helper, FusionReactorBlockEntity tokamak) {
        // Returns null when no control desk block entity stands at DESK, which the callers assert
        // against.
        if (!(helper.getLevel().getBlockEntity(helper.absolutePos(DESK)) instanceof ControlDeskBlockEntity desk)) {
            return null;
        }
        GlobalPos target = GlobalPos.of(helper.getLevel().dimension(), tokamak.getBlockPos());
        // setTarget is called only when the link differs, so repeat calls on an already linked
        // desk leave it alone.
        if (!target.equals(desk.getTarget())) {
            desk.setTarget(target);
        }
        return desk;
    }

    private static void setUp(GameTestHelper helper, ControlDeskBlockEntity desk, int slot, ModuleType type, ModuleFunction function) {
        // A module is inserted only into an empty slot; an existing module of any type is reused
        // and only given the new function.
        if (desk.module(slot) == null) {
            desk.insert(slot, type);
        }
        ControlModule module = desk.module(slot);
        helper.assertTrue(module != null, "a module fits slot " + slot);
        // The function is applied by writing the module's config with the level's registry access
        // and feeding that back through configure, the same path a configured module takes.
        desk.configure(slot, module.withFunction(function).writeConfig(helper.getLevel().registryAccess()));
        // Reads the module again, since configure may replace the instance fetched above.
        helper.assertTrue(desk.module(slot).function() == function, type + " takes " + function);
    }

    private static String key(Component component) {
        // A translatable component gives its key; anything else falls back to its rendered string.
        return component.getContents() instanceof TranslatableContents translatable
                ? translatable.getKey() : component.getString();
    }

    private static Set<String> keys(List<MutableComponent> lines) {
        // Collecting into a set drops duplicate keys and ordering, so the tests check only which
        // lines are present.
        return lines.stream().map(TokamakControlRoomTests::key).collect(Collectors.toSet());
    }
}
