/*
 * The record's fields are written under fixed NBT keys and read back from them. EMPTY is returned
 * when the tag lacks the formed flag.
 */
package org.solbenex.create_nuclearindustry.coolingtower;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

/**
 * A snapshot of the tower's state, stored and transferred as NBT.
 */
public record CoolingTowerDisplay(boolean formed, BlockPos center, int baseRadius, int height,
        int currentUse, int capacity, int fans, String message) {

    /**
     * Returned by read whenever the tag has no "Formed" key, so an unset tag shows as an unformed
     * tower.
     */
    public static final CoolingTowerDisplay EMPTY =
            new CoolingTowerDisplay(false, BlockPos.ZERO, 0, 0, 0, 0, 0, "Not formed");

    /** Fraction of the capacity in use, clamped to 1. */
    public float load() {
        // A zero or negative capacity yields 0 rather than dividing; use 1500 against capacity
        // 1000 gives 1.5, clamped to 1.
        return this.capacity <= 0 ? 0f : Math.min(1f, (float) this.currentUse / this.capacity);
    }

    public CompoundTag write() {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Formed", this.formed);
        // The centre is packed into one long here and unpacked with BlockPos.of in read.
        tag.putLong("Center", this.center.asLong());
        tag.putInt("BaseRadius", this.baseRadius);
        tag.putInt("Height", this.height);
        tag.putInt("Use", this.currentUse);
        tag.putInt("Capacity", this.capacity);
        tag.putInt("Fans", this.fans);
        tag.putString("Message", this.message);
        return tag;
    }

    public static CoolingTowerDisplay read(CompoundTag tag) {
        // Only the presence of "Formed" is checked; the other keys are read as found.
        if (!tag.contains("Formed")) {
            return EMPTY;
        }
        return new CoolingTowerDisplay(tag.getBoolean("Formed"), BlockPos.of(tag.getLong("Center")),
                tag.getInt("BaseRadius"), tag.getInt("Height"), tag.getInt("Use"),
                tag.getInt("Capacity"), tag.getInt("Fans"), tag.getString("Message"));
    }
}
