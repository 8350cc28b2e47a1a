/*
 * Game tests that place a chart recorder in the empty arena, often beside a reactor from
 * FissionTestBuilder, and drive it through its block entity: linking, paper use, sampling, tearing
 * off a roll, hopper input and server-side configuration. Each test first places the recorder with
 * place(), then acts inside a delayed callback or a succeedWhen poll. One test changes the static
 * ControlRoom2Config.chartSamplesPerPaper and restores it in a finally block, because that value
 * is shared by every recorder and every test.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;

import org.solbenex.create_nuclearindustry.controlroom.ConfigureDevicePayload;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoom2Config;
import org.solbenex.create_nuclearindustry.controlroom.ControlRoom2Registry;
import org.solbenex.create_nuclearindustry.controlroom.LinkedTarget;
import org.solbenex.create_nuclearindustry.controlroom.MonitorReading;
import org.solbenex.create_nuclearindustry.controlroom.TargetKind;
import org.solbenex.create_nuclearindustry.controlroom.chart.ChartBuffer;
import org.solbenex.create_nuclearindustry.controlroom.chart.ChartData;
import org.solbenex.create_nuclearindustry.controlroom.chart.ChartRecorderBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.desk.GaugeReading;

/**
 * The recorder has to live in the world, not just on paper: pens that move,
 * paper that runs out, a roll that survives being torn off, hoppers that only
 * feed it paper, and a settings screen that does not trust its own client.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class ChartRecorderTests {

  /**
   * Relative to the test structure; place() and the hopper test both resolve it with
   * helper.absolutePos.
   */
  private static final BlockPos RECORDER = new BlockPos(8, 1, 9);

  /** Places the recorder facing north and returns its block entity. */
  private static ChartRecorderBlockEntity place(GameTestHelper helper) {
    // The state is built from the default with FACING fixed, so the recorder's orientation is the
    // same in every run.
    helper.setBlock(RECORDER,
        ControlRoom2Registry.CHART_RECORDER.get().defaultBlockState()
            .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));
    // The cast relies on the block creating its block entity when it is set; if it does not, the
    // cast throws and the test fails.
    return (ChartRecorderBlockEntity) helper.getBlockEntity(RECORDER);
  }

  /**
   * setTarget takes a GlobalPos, so the relative test position is made absolute and tagged with
   * the test level's dimension.
   */
  private static GlobalPos global(GameTestHelper helper, BlockPos relative) {
    return GlobalPos.of(helper.getLevel().dimension(), helper.absolutePos(relative));
  }

  // ---------------------------------------------------------------------
  // The pens draw, the room listens, the paper runs out
  // ---------------------------------------------------------------------

  @GameTest(template = "gametest/empty_13x16x13")
  public static void pensDrawTheReactorAndPaperRunsOut(GameTestHelper helper) {
    FissionTestBuilder.build(helper);
    ChartRecorderBlockEntity recorder = place(helper);

    helper.runAfterDelay(5L, () -> {
      recorder.setTarget(global(helper, FissionTestBuilder.CONTROLLER));
      helper.assertTrue(recorder.kind() == TargetKind.REACTOR,
          "linked to a reactor, got " + recorder.kind());
      helper.assertTrue(
          recorder.pen(0) == GaugeReading.REACTOR_TEMPERATURE
              && recorder.pen(1) == GaugeReading.REACTOR_POWER,
          "a reactor gets temperature and power pens by default");

      // Three samples a sheet, so the paper runs out within a few samples.
      helper.assertFalse(recorder.sample(), "no paper, no chart");
      // With simulate false, insertPaper returns how many sheets it accepted, here all 2.
      int taken = recorder.insertPaper(new ItemStack(Items.PAPER, 2), false);
      helper.assertTrue(taken == 2 && recorder.paper() == 2, "two sheets go in");

      // The old value is saved so the finally block can put it back even if an assertion throws
      // inside the try.
      int before = ControlRoom2Config.chartSamplesPerPaper;
      try {
        ControlRoom2Config.chartSamplesPerPaper = 3;

        int drawn = 0;
        // Ten attempts against 2 sheets of 3 samples: the first 6 succeed, and the last 4 return
        // false because paper has reached 0.
        for (int i = 0; i < 10; i++) {
          if (recorder.sample()) drawn++;
        }
        helper.assertTrue(drawn == 6, "two sheets of three samples draw six, got " + drawn);
      } finally {
        ControlRoom2Config.chartSamplesPerPaper = before;
      }
      // Once the last sheet is used up, running() reports false.
      helper.assertTrue(recorder.paper() == 0 && !recorder.running(), "and the paper is used up");

      ChartBuffer chart = recorder.chart();
      helper.assertTrue(chart.size() == 6, "six samples on the chart, got " + chart.size());

      // The pen draws the same reading the linked target reports.
      MonitorReading sample = MonitorReading.sample(LinkedTarget.resolve(
          helper.getLevel(), recorder.getBlockPos(), recorder.getTarget()));
      float expected = GaugeReading.REACTOR_TEMPERATURE.fraction(sample);
      // The check allows a gap of one part in 255 between the pen's stored value and the fraction
      // computed afresh from the same target.
      helper.assertTrue(Math.abs(chart.latest(0) - expected) <= 1.0F / 255,
          "pen 1 draws the core temperature, " + chart.latest(0) + " vs " + expected);
      // A reactor fills only pens 0 and 1 by default, so channel 2 reads 0.
      helper.assertTrue(chart.latest(2) == 0.0F, "the third pen is off");

      helper.succeed();
    });
  }

  // ---------------------------------------------------------------------
  // The chart leaves the machine, and the recorder starts a new one
  // ---------------------------------------------------------------------

  @GameTest(template = "gametest/empty_13x16x13")
  public static void tearingOffMakesAChartRoll(GameTestHelper helper) {
    FissionTestBuilder.build(helper);
    ChartRecorderBlockEntity recorder = place(helper);

    helper.runAfterDelay(5L, () -> {
      // Nothing has been sampled yet, so tearOff returns an empty stack.
      helper.assertTrue(recorder.tearOff().isEmpty(), "a blank chart does not tear off");

      recorder.setTarget(global(helper, FissionTestBuilder.CONTROLLER));
      recorder.insertPaper(new ItemStack(Items.PAPER, 1), false);
      // Only one sheet is loaded, so the samples() == 4 check below holds only if the default
      // chartSamplesPerPaper is at least 4.
      for (int i = 0; i < 4; i++) recorder.sample();

      ItemStack roll = recorder.tearOff();
      ChartData data = roll.get(ControlRoom2Registry.CHART_DATA.get());
      helper.assertTrue(roll.is(ControlRoom2Registry.CHART_ROLL.get()) && data != null,
          "a Chart Roll with its chart");
      helper.assertTrue(data.samples() == 4, "carrying the four samples, got " + data.samples());
      helper.assertTrue(data.pen(0) == GaugeReading.REACTOR_TEMPERATURE
          && data.pen(2) == null, "and the pens");
      helper.assertTrue(TargetKind.byName(data.kind()) == TargetKind.REACTOR,
          "and what it watched");
      // The span is samples times ticksPerSample; at the 5-tick rate a fresh recorder reports in
      // the setup-screen test, that is 4 × 5 = 20 ticks.
      helper.assertTrue(data.spanTicks() == 4L * recorder.ticksPerSample(),
          "covering four samples of time");

      helper.assertTrue(recorder.chart().isEmpty(), "the recorder starts a fresh chart");

      // And it survives the trip to disk and back.
      RegistryAccess registries = helper.getLevel().registryAccess();
      // The roll is written to NBT and read back with the level's registries, and its ChartData
      // component must then equal the original by equals().
      ItemStack copy = ItemStack.parseOptional(registries, (CompoundTag) roll.save(registries));
      helper.assertTrue(data.equals(copy.get(ControlRoom2Registry.CHART_DATA.get())),
          "the chart survives saving");

      helper.succeed();
    });
  }

  // ---------------------------------------------------------------------
  // Hoppers feed the paper tray, and only the paper tray
  // ---------------------------------------------------------------------

  @GameTest(template = "gametest/empty_13x16x13")
  public static void hoppersFeedPaperOnly(GameTestHelper helper) {
    place(helper);

    helper.runAfterDelay(2L, () -> {
      // The handler is asked for from the top face, the side a hopper above the recorder would
      // feed.
      IItemHandler handler = helper.getLevel().getCapability(Capabilities.ItemHandler.BLOCK,
          helper.absolutePos(RECORDER), Direction.UP);
      helper.assertTrue(handler != null, "the recorder takes items");

      ItemStack left = handler.insertItem(0, new ItemStack(Items.PAPER, 64), false);
      helper.assertTrue(left.isEmpty(), "a stack of paper goes in");

      // The tray already holds 64, so all 5 extra sheets come back as the remainder.
      left = handler.insertItem(0, new ItemStack(Items.PAPER, 5), false);
      helper.assertTrue(left.getCount() == 5, "but the tray holds 64");

      // This is a simulated insert; the whole stone stack is returned, so the item is refused and
      // nothing changes.
      helper.assertTrue(handler.insertItem(0, new ItemStack(Items.STONE), true).getCount() == 1,
          "only paper");
      helper.assertTrue(handler.extractItem(0, 10, false).isEmpty(), "nothing comes back out");

      ChartRecorderBlockEntity recorder =
          (ChartRecorderBlockEntity) helper.getBlockEntity(RECORDER);
      // A tray holding 64 of 64 sheets gives the maximum comparator signal of 15.
      helper.assertTrue(recorder.comparatorSignal() == 15, "a full tray reads 15 on a comparator");

      helper.succeed();
    });
  }

  // ---------------------------------------------------------------------
  // The setup screen is only a request; the server decides
  // ---------------------------------------------------------------------

  @GameTest(template = "gametest/empty_13x16x13")
  public static void theSetupScreenIsCheckedOnTheServer(GameTestHelper helper) {
    ChartRecorderBlockEntity recorder = place(helper);

    helper.runAfterDelay(2L, () -> {
      // The keys Pen0, Pen1 and Speed are the ones the recorder's configure reads. One pen names
      // no GaugeReading, and the speed is out of range.
      CompoundTag config = new CompoundTag();
      config.putString("Pen0", "NOT_A_READING");
      config.putString("Pen1", GaugeReading.TURBINE_SPEED.name());
      config.putInt("Speed", 99);

      Player player = helper.makeMockPlayer(GameType.SURVIVAL);
      BlockPos at = helper.absolutePos(RECORDER);

      // Forty blocks east of the recorder is out of reach. apply returns false, and ticksPerSample
      // keeps its default of 5.
      player.setPos(at.getX() + 40, at.getY(), at.getZ());
      helper.assertFalse(ConfigureDevicePayload.apply(player,
          new ConfigureDevicePayload(at, 0, config)), "a player out of reach cannot set it up");
      helper.assertTrue(recorder.ticksPerSample() == 5,
          "so nothing changed");

      // Two blocks away is within reach, so the same payload is now applied.
      player.setPos(at.getX() + 2, at.getY(), at.getZ());
      helper.assertTrue(ConfigureDevicePayload.apply(player,
          new ConfigureDevicePayload(at, 0, config)), "within reach it applies");

      helper.assertTrue(recorder.pen(0) == null, "an unknown reading turns the pen off");
      helper.assertTrue(recorder.pen(1) == GaugeReading.TURBINE_SPEED, "a known one is taken");
      // A Speed of 99 lands on 20 ticks per sample, the slowest rate.
      helper.assertTrue(recorder.ticksPerSample() == 20, "and the speed is clamped to the slowest");

      helper.succeed();
    });
  }

  // ---------------------------------------------------------------------
  // It runs on its own
  // ---------------------------------------------------------------------

  @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 100)
  public static void thePaperRunsOnItsOwn(GameTestHelper helper) {
    FissionTestBuilder.build(helper);
    ChartRecorderBlockEntity recorder = place(helper);

    helper.runAfterDelay(2L, () -> {
      recorder.setTarget(global(helper, FissionTestBuilder.CONTROLLER));
      CompoundTag config = new CompoundTag();
      // Speed 0 is the fastest setting; the assertion message below expects one sample per tick.
      config.putInt("Speed", 0);
      // configure is called directly on the block entity, so there is no player and no reach check
      // as in ConfigureDevicePayload.apply.
      recorder.configure(0, config);
      recorder.insertPaper(new ItemStack(Items.PAPER, 1), false);
    });

    // succeedWhen runs the assertion again each tick until it passes or the 100-tick timeout ends
    // the test. The single sheet must therefore hold at least 10 samples under the default
    // chartSamplesPerPaper.
    helper.succeedWhen(() -> helper.assertTrue(
        recorder.chart().size() >= 10,
        "at one sample a tick the chart fills, got " + recorder.chart().size()));
  }
}
