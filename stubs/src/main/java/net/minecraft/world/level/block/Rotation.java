// Stand-in for the host: Minecraft's Rotation (a turn about the vertical axis).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;

public enum Rotation {
	NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

	public Rotation getRotated(Rotation other) {
		return values()[(ordinal() + other.ordinal()) % 4];
	}

	public Direction rotate(Direction direction) {
		if (direction.getAxis() == Direction.Axis.Y) return direction;
		return switch (this) {
			case CLOCKWISE_90 -> direction.getClockWise();
			case CLOCKWISE_180 -> direction.getOpposite();
			case COUNTERCLOCKWISE_90 -> direction.getCounterClockWise();
			default -> direction;
		};
	}

	public int rotate(int value, int modulo) {
		return switch (this) {
			case CLOCKWISE_90 -> (value + modulo / 4) % modulo;
			case CLOCKWISE_180 -> (value + modulo / 2) % modulo;
			case COUNTERCLOCKWISE_90 -> (value + modulo * 3 / 4) % modulo;
			default -> value;
		};
	}

	public static Rotation getRandom(RandomSource random) {
		return values()[random.nextInt(4)];
	}
}
