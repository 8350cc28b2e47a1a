package org.solbenex.create_nuclearindustry.controlroom.desk;

import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;

/**
 * The shapes a piece of board can take: straight, or an inner or outer corner
 * turning left or right.
 *
 * <p>A straight piece has four module slots; an inner corner uses slots 2 and 3,
 * an outer corner slots 0 and 1. Each shape also knows where its two ends and
 * the operator in front of each end lie, given for a board facing north.</p>
 */
public enum DeskShape implements StringRepresentable {

    /**
     * The two numbers are the left and right end-cap rotations; then come left end, left operator,
     * right end and right operator, all for a board facing north.
     */
    STRAIGHT("straight", 0, 0,
            Direction.EAST, Direction.NORTH, Direction.WEST, Direction.NORTH),
    INNER_LEFT("inner_left", 270, 0,
            Direction.NORTH, Direction.WEST,
            Direction.WEST, Direction.NORTH),
    INNER_RIGHT("inner_right", 0, 90,
            Direction.EAST, Direction.NORTH, Direction.NORTH, Direction.EAST),
    OUTER_LEFT("outer_left", 0, 270,
            Direction.EAST, Direction.NORTH, Direction.SOUTH, Direction.WEST),
    OUTER_RIGHT("outer_right", 90, 0,
            Direction.SOUTH, Direction.EAST, Direction.WEST, Direction.NORTH);

    private final String name;
    private final int leftCapRotation, rightCapRotation;
    private final Direction leftEnd, leftOperator, rightEnd, rightOperator;

    DeskShape(String name, int leftCapRotation, int rightCapRotation,
              Direction leftEnd, Direction leftOperator,
              Direction rightEnd, Direction rightOperator) {
        this.name = name;
        this.leftCapRotation = leftCapRotation;
        this.rightCapRotation = rightCapRotation;
        this.leftEnd = leftEnd;
        this.leftOperator = leftOperator;
        this.rightEnd = rightEnd;
        this.rightOperator = rightOperator;
    }

    /**
     * Slot ranges must match slotYaw and the slot tables, since a slot passed here is indexed
     * there without further checks.
     */
    public boolean hasSlot(int slot) { return this == STRAIGHT ? slot >= 0 && slot < 4 : isInner() ? (slot == 2 || slot == 3) : (slot == 0 || slot == 1); }

    /**
     * The slot plane's own turn: 270 for slot 2 of an inner corner and slot 1
     * of an outer corner, otherwise 0.
     */
    public int slotYaw(int slot) {
        // Slot 3 of an inner corner and slot 0 of an outer corner keep the board's own
        // orientation.
        return this != STRAIGHT && (slot == 2 && isInner() || slot == 1 && !isInner()) ? 270 : 0;
    }

    public boolean isInner() { return this == INNER_LEFT || this == INNER_RIGHT; }

    /** How far the whole body is turned beyond the block's facing: a quarter turn for the right-hand corners. */
    public int bodyExtraRotation() {
        return this == INNER_RIGHT || this == OUTER_RIGHT ? 90 : 0;
    }

    public int leftCapRotation() { return leftCapRotation; }
    public int rightCapRotation() { return rightCapRotation; }
    public Direction leftEnd(Direction facing) { return turn(leftEnd, facing); }
    public Direction leftOperator(Direction facing) { return turn(leftOperator, facing); }
    public Direction rightEnd(Direction facing) { return turn(rightEnd, facing); }
    public Direction rightOperator(Direction facing) { return turn(rightOperator, facing); }

    /** The native directions are for a board facing north; they are turned clockwise with the facing. */
    static Direction turn(Direction native_, Direction facing) {
        Direction direction = native_;
        // get2DDataValue gives north 2, so north needs (2 + 2) % 4 = 0 turns; east, at 3, needs
        // one clockwise turn, and south, at 0, needs two.
        for (int turns = (facing.get2DDataValue() + 2) % 4; turns > 0; turns--)
            direction = direction.getClockWise();
        return direction;
    }

    @Override
    public String getSerializedName() { return name; }
}
