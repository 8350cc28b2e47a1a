/*
 * Holds an enum choice as an index and stores it in NBT under a key given per instance, returning
 * the behaviour type it was built with, so each instance on a block entity is found and saved
 * apart. Reads clamp the stored index to the enum's range.
 */
package org.solbenex.create_nuclearindustry.controlroom;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.INamedIconOptions;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollOptionBehaviour;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * A {@link ScrollOptionBehaviour} that saves its value under its own NBT key and reports its own behaviour type,
 * so several of them can live on one block entity.
 */
public class KeyedScrollOptionBehaviour<E extends Enum<E> & INamedIconOptions> extends ScrollOptionBehaviour<E> {

    private final BehaviourType<KeyedScrollOptionBehaviour<E>> type;
    /**
     * Two instances on one block entity with the same key would write to one tag entry, and the
     * later write wins.
     */
    private final String key;
    private final int options;

    public KeyedScrollOptionBehaviour(BehaviourType<KeyedScrollOptionBehaviour<E>> type, String key,
            Class<E> options, Component label, SmartBlockEntity be, ValueBoxTransform slot) {
        super(options, label, be, slot);
        this.type = type;
        this.key = key;
        // Count of enum constants, kept only to bound indices read back from NBT.
        this.options = options.getEnumConstants().length;
    }

    @Override
    public BehaviourType<?> getType() {
        return type;
    }

    @Override
    public void write(CompoundTag nbt, HolderLookup.Provider provider, boolean clientPacket) {
        // clientPacket is ignored, so saves and client sync carry the same int.
        nbt.putInt(key, value);
    }

    @Override
    public void read(CompoundTag nbt, HolderLookup.Provider provider, boolean clientPacket) {
        // A missing key reads as 0; with three constants a stored 7 becomes 2 and -1 becomes 0.
        value = Mth.clamp(nbt.getInt(key), 0, options - 1);
    }
}
