package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.reactor.pwr.PwrRegistry;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.ContainmentMonitorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.containment.door.ContainmentDoorBlock;

/**
 * The containment door: wall while it is shut, a hole into the vestibule
 * while it is open, and held shut while the room is under pressure.
 */
@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class ContainmentDoorTests {

  /** The south wall of the room: its lower half, with the upper half above it. */
  private static final BlockPos DOOR = new BlockPos(5, 2, 8);

  /** The vestibule: a concrete box against the room's south wall. */
  private static final BlockPos VESTIBULE_MIN = new BlockPos(3, 1, 8);
  /**
   * The vestibule's north wall lies on z=8 and overlaps the room's south wall, so the door sits in
   * a wall the two boxes share.
   */
  private static final BlockPos VESTIBULE_MAX = new BlockPos(7, 5, 11);
  /** 3 wide, 3 tall, 2 deep of air inside the vestibule. */
  private static final int VESTIBULE_AIR = 18;

  /**
   * Both halves are set by hand, since setBlock does not place the upper half of a door the way a
   * player would.
   */
  private static void placeDoor(GameTestHelper helper) {
    BlockState lower = PwrRegistry.CONTAINMENT_DOOR.get().defaultBlockState()
        .setValue(DoorBlock.FACING, Direction.NORTH)
        .setValue(DoorBlock.HINGE, DoorHingeSide.LEFT)
        .setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER);
    helper.setBlock(DOOR, lower);
    // The upper half must match the lower half's facing and hinge, or the two halves do not form
    // one door.
    helper.setBlock(DOOR.above(), lower.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
  }

  private static boolean open(GameTestHelper helper) {
    BlockState state = helper.getBlockState(DOOR);
    return state.getBlock() instanceof ContainmentDoorBlock
        && state.getValue(DoorBlock.OPEN);
  }

  /** Opens or shuts the door through the block, with no player behind it. */
  private static void setOpen(GameTestHelper helper, boolean isOpen) {
    BlockState state = helper.getBlockState(DOOR);
    if (state.getBlock() instanceof ContainmentDoorBlock door) {
      // A null player stands for a change made by the block itself, with no one interacting with
      // it.
      door.setOpen(null, helper.getLevel(), state, helper.absolutePos(DOOR), isOpen);
    }
  }

  private static ContainmentMonitorBlockEntity sealedMonitor(GameTestHelper helper) {
    ContainmentMonitorBlockEntity monitor = ContainmentTestBuilder.monitor(helper,
        ContainmentTestBuilder.MONITOR);
    // Surveying must have finished, or the shape and volume read in the checks below are not yet
    // final.
    helper.assertTrue(monitor != null && monitor.sealed() && !monitor.isSurveying(),
        "the room with a shut door is sealed");
    return monitor;
  }

  // ---------------------------------------------------------------------
  // It is wall while it is shut and room while it is open
  // ---------------------------------------------------------------------

  @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 600)
  public static void aShutDoorIsWallAndAnOpenOneIsAHole(GameTestHelper helper) {
    ContainmentTestBuilder.room(helper, VESTIBULE_MIN, VESTIBULE_MAX,
        PwrRegistry.CONTAINMENT_CONCRETE.get());
    ContainmentTestBuilder.concreteRoom(helper);
    placeDoor(helper);

    helper.startSequence()
        // The door is part of the wall: the same 100 blocks inside, and the
        // shape knows the door is wall.
        .thenWaitUntil(() -> {
          ContainmentMonitorBlockEntity monitor = sealedMonitor(helper);
          // The door fills its gap in the wall, so the air volume is the same as in a plain
          // concrete room, 100 blocks.
          helper.assertTrue(monitor.getShape().volume() == ContainmentTestBuilder.ROOM_AIR,
              "with the same air inside");
          helper.assertTrue(monitor.getShape().isWall(helper.absolutePos(DOOR)),
              "the door is part of the wall");
          // The weakest rating is still the concrete's 6.0, which shows the door is rated no lower
          // than the wall around it.
          helper.assertTrue(monitor.getShape().weakestRating() == 6.0,
              "the door (8 bar) is no weaker than the concrete, "
                  + monitor.getShape().weakestRating());
        })

        // Open it: the whole vestibule joins the room.
        .thenExecute(() -> setOpen(helper, true))
        .thenWaitUntil(() -> {
          helper.assertTrue(open(helper), "the door opens");
          helper.assertTrue(helper.getBlockState(DOOR.above()).getValue(DoorBlock.OPEN),
              "both halves");
          // Open, the door's collision shape is no longer a full block, so a player can pass
          // through the doorway.
          helper.assertTrue(!helper.getBlockState(DOOR)
              .isCollisionShapeFullBlock(helper.getLevel(), helper.absolutePos(DOOR)),
              "the doorway is clear");

          // Open, the door still keeps its edge in the doorway, so it can be
          // clicked shut again.
          BlockState openDoor = helper.getBlockState(DOOR);
          helper.assertTrue(!openDoor.getShape(helper.getLevel(), helper.absolutePos(DOOR))
              .isEmpty()
              && !openDoor.getCollisionShape(helper.getLevel(), helper.absolutePos(DOOR))
              .isEmpty(), "but its edge is left there, to click it shut by");

          ContainmentMonitorBlockEntity monitor =
              ContainmentTestBuilder.monitor(helper, ContainmentTestBuilder.MONITOR);
          // The room, the vestibule, and the doorway's two blocks.
          int joined = ContainmentTestBuilder.ROOM_AIR + VESTIBULE_AIR + 2;
          helper.assertTrue(monitor != null && monitor.sealed()
                  && !monitor.isSurveying() && monitor.getShape().volume() == joined,
              "the room is open to the vestibule, " + (monitor == null ? "-"
                  : monitor.getShape() == null ? "-" : monitor.getShape().volume())
                  + " blocks of air, expected " + joined);
        })

        // Shut it again, and the room is closed on its own.
        .thenExecute(() -> setOpen(helper, false))
        .thenWaitUntil(() -> {
          helper.assertTrue(!open(helper), "the door shuts");
          helper.assertTrue(sealedMonitor(helper).getShape().volume()
              == ContainmentTestBuilder.ROOM_AIR, "and the room is closed on its own again");
        })

        // Once the door has finished sliding, the block model is visible again.
        .thenWaitUntil(() -> helper.assertTrue(helper.getBlockState(DOOR)
            .getValue(ContainmentDoorBlock.VISIBLE),
            "once it has slid home the block model shows again"))

        .thenSucceed();
  }

  // ---------------------------------------------------------------------
  // Without pressure, a redstone signal opens it
  // ---------------------------------------------------------------------

  @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 600)
  public static void redstoneOpensAnUnpressurizedDoor(GameTestHelper helper) {
    ContainmentTestBuilder.concreteRoom(helper);
    placeDoor(helper);
    // The block just south of the door, outside the room, from which a redstone block powers it.
    BlockPos outside = DOOR.south();

    helper.startSequence()
        .thenWaitUntil(() -> sealedMonitor(helper))
        .thenExecute(() -> helper.setBlock(outside, Blocks.REDSTONE_BLOCK))
        .thenWaitUntil(() -> helper.assertTrue(open(helper), "a powered door opens"))
        .thenExecute(() -> helper.setBlock(outside, Blocks.AIR))
        .thenWaitUntil(() -> helper.assertTrue(!open(helper), "and shuts when the power goes"))
        .thenSucceed();
  }

  // ---------------------------------------------------------------------
  // Pressure keeps it shut: no click, no signal, no opening
  // ---------------------------------------------------------------------

  @GameTest(template = "gametest/empty_13x16x13", timeoutTicks = 600)
  public static void aPressurizedContainmentKeepsItsDoorShut(GameTestHelper helper) {
    ContainmentTestBuilder.concreteRoom(helper);
    placeDoor(helper);
    BlockPos outside = DOOR.south();

    helper.startSequence()
        .thenWaitUntil(() -> sealedMonitor(helper))

        .thenExecute(() -> {
          ContainmentMonitorBlockEntity monitor = sealedMonitor(helper);
          // Adding steam equal to the room's current gas moles at 373 K more than doubles the gas,
          // which is meant to push the pressure past 1.5.
          monitor.addSteam(ContainmentTestBuilder.airMoles(monitor), 373);
        })
        .thenWaitUntil(() -> {
          ContainmentMonitorBlockEntity monitor = sealedMonitor(helper);
          helper.assertTrue(monitor.getPressure() > 1.5,
              "the room is pressurized, " + monitor.getPressure());
        })

        // Both attempts are refused while the room is under pressure.
        .thenExecute(() -> setOpen(helper, true))
        .thenIdle(5)
        .thenExecute(() -> helper.assertTrue(!open(helper),
            "a click does not open a pressure-locked door"))
        .thenExecute(() -> helper.setBlock(outside, Blocks.REDSTONE_BLOCK))
        .thenIdle(5)
        .thenExecute(() -> {
          helper.assertTrue(!open(helper), "nor does redstone");
          // The room has to stay sealed even after both attempts to open the door.
          sealedMonitor(helper);
        })
        .thenSucceed();
  }
}
