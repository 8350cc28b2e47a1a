package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.radiation.FalloutData;
import org.solbenex.create_nuclearindustry.radiation.contamination.ContaminationData;
import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.ContainmentMonitorBlockEntity;

/**
 * Builds the concrete room, with its containment monitor, that the
 * containment tests run in, and cleans up after them.
 */
public final class ContainmentTestBuilder {

  /** The room's own box, in blocks: 7 wide, 6 tall, 7 deep, shell included. */
  public static final BlockPos ROOM_MIN = new BlockPos(2, 1, 2);
  /**
   * Inclusive corners: x and z each run from 2 to 8 (7 blocks) and y from 1 to 6 (6 blocks).
   */
  public static final BlockPos ROOM_MAX = new BlockPos(8, 6, 8);

  /** Where the monitor stands inside the room. */
  public static final BlockPos MONITOR = new BlockPos(5, 2, 5);

  /** 7 x 6 x 7, less the concrete shell. */
  public static final int ROOM_AIR = (7 - 2) * (6 - 2) * (7 - 2);

  private ContainmentTestBuilder() {}

  /** Fills the box's shell with {@code wall} and its interior with air. */
  public static void room(GameTestHelper helper, BlockPos min, BlockPos max, Block wall) {
    room(BlockPlacer.of(helper), min, max, wall);
  }

  /** Fills the box's shell with {@code wall} and its interior with air. */
  public static void room(BlockPlacer helper, BlockPos min, BlockPos max, Block wall) {
    for (int x = min.getX(); x <= max.getX(); x++) {
      for (int y = min.getY(); y <= max.getY(); y++) {
        for (int z = min.getZ(); z <= max.getZ(); z++) {
          // A block belongs to the shell when it lies on any face of the inclusive box; everything
          // else is cleared to air, which also wipes out whatever was there before.
          boolean shell = x == min.getX() || x == max.getX()
              || y == min.getY() || y == max.getY()
              || z == min.getZ() || z == max.getZ();
          helper.set(new BlockPos(x, y, z), shell ? wall : Blocks.AIR);
        }
      }
    }
  }

  /**
   * The concrete room with a monitor standing in it at {@link #MONITOR}.
   */
  public static void concreteRoom(GameTestHelper helper) {
    concreteRoom(BlockPlacer.of(helper), BlockPos.ZERO);
  }

  /**
   * The concrete room with a monitor standing in it, shifted by {@code offset}.
   */
  public static void concreteRoom(BlockPlacer helper, BlockPos offset) {
    room(helper, ROOM_MIN.offset(offset), ROOM_MAX.offset(offset),
        PwrRegistry.CONTAINMENT_CONCRETE.get());
    // The monitor goes in after the room is filled, because filling the room sets every interior
    // block to air.
    helper.set(MONITOR.offset(offset), PwrRegistry.CONTAINMENT_MONITOR.get());
  }

  /**
   * The monitor at {@code pos}, or {@code null} if there is none there.
   */
  @Nullable
  public static ContainmentMonitorBlockEntity monitor(GameTestHelper helper, BlockPos pos) {
    // Null when no block entity is there yet, or when it is of a different kind.
    return helper.getLevel().getBlockEntity(helper.absolutePos(pos))
        instanceof ContainmentMonitorBlockEntity be ? be : null;
  }

  /** The total moles of gas in the room, whatever its mix. */
  public static double airMoles(ContainmentMonitorBlockEntity monitor) {
    return monitor.getModel().totalMoles();
  }

  /** Fills a box with air. */
  public static void clear(GameTestHelper helper, BlockPos min, BlockPos max) {
    for (int x = min.getX(); x <= max.getX(); x++)
      for (int y = min.getY(); y <= max.getY(); y++)
        for (int z = min.getZ(); z <= max.getZ(); z++)
          helper.setBlock(new BlockPos(x, y, z), Blocks.AIR);
  }

  /** Clears the whole 13 x 16 x 13 arena. */
  public static void clearArena(GameTestHelper helper) {
    // The arena's largest relative corner is (12, 15, 12), because a 13 x 16 x 13 box is indexed
    // from zero.
    clear(helper, BlockPos.ZERO, new BlockPos(12, 15, 12));
  }

  /**
   * The number of contamination events the world has written down.
   */
  public static int falloutEvents(GameTestHelper helper) {
    return ContaminationData.get(helper.getLevel()).events().size();
  }

  /**
   * Drops the contamination events recorded after the first {@code events},
   * removes the fallout sources within 24 blocks of the arena's centre, and
   * cleans the contamination {@code chunkRadius} chunks around.
   */
  public static void cleanFallout(GameTestHelper helper, int events, int chunkRadius) {
    ServerLevel level = helper.getLevel();
    ContaminationData data = ContaminationData.get(level);
    // Events are dropped from the end until only the first events remain, so anything recorded
    // before the test is kept.
    while (data.events().size() > events) {
      data.events().removeLast();
    }
    BlockPos center = helper.absolutePos(new BlockPos(6, 1, 6));
    // The radius of 24 blocks from the arena's centre covers the whole arena, whose corners lie
    // within about 11 blocks of the centre.
    FalloutData.get(level).sources().removeIf(
        source -> source.pos().closerThan(center, 24.0));
    ContaminationTests.clean(helper, chunkRadius);
  }
}
