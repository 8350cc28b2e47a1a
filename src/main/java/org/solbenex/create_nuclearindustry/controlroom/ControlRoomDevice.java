package org.solbenex.create_nuclearindustry.controlroom;

import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Contract for a block entity that can be pointed at a linked target by the control room linker.
 * Also exposes static NBT helpers for writing and reading that target under the "Target" key.
 */
public interface ControlRoomDevice {

    @Nullable
    GlobalPos getTarget();

    void setTarget(@Nullable GlobalPos target);

    /** Variant that also receives the clicked hit location; ignores it by default. */
    default void setTarget(@Nullable GlobalPos target, Vec3 hit) {
        setTarget(target);
    }

    /**
     * A null target writes nothing, leaving any existing "Target" entry in the tag untouched; if
     * encoding fails, nothing is written either.
     */
    static void writeTarget(CompoundTag tag, @Nullable GlobalPos target) {
        if (target != null) {
            GlobalPos.CODEC.encodeStart(NbtOps.INSTANCE, target)
                    .result()
                    .ifPresent(encoded -> tag.put("Target", encoded));
        }
    }

    @Nullable
    static GlobalPos readTarget(CompoundTag tag) {
        // A missing or non-compound "Target" entry reads as null, and so does one that fails to
        // decode.
        if (!tag.contains("Target", Tag.TAG_COMPOUND)) return null;

        return GlobalPos.CODEC.parse(NbtOps.INSTANCE, tag.get("Target"))
                .result()
                .orElse(null);
    }
}
