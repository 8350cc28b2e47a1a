/*
 * Holds one satellite's data and converts it both to NBT for saving and to a byte buffer for
 * network sync. The two forms differ: NBT keeps the owner and stores the kind by its lowercase
 * name, while the wire form leaves the owner out and sends the kind as an ordinal byte. A
 * satellite read from the network therefore always has a null owner. write() and read() must keep
 * the same field order.
 */
package org.solbenex.create_nuclearindustry.missile.orbit;

import io.netty.buffer.ByteBuf;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

import org.jetbrains.annotations.Nullable;

/**
 * A satellite in orbit: its identity, network code, kind, orbit, optional
 * owner and launch time.
 */
public record Satellite(
    UUID id,
    String designation,
    String code,
    SatelliteKind kind,
    Orbit orbit,
    @Nullable UUID owner,
    long launchedAt
) {
    /**
     * The length limit applied to the designation when it is both written and read.
     */
    public static final int MAX_DESIGNATION = 12;

    /** The same satellite on a new orbit. */
    public Satellite withOrbit(Orbit orbit) {
        return new Satellite(id, designation, code, kind, orbit, owner, launchedAt);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Id", id);
        tag.putString("Designation", designation);
        tag.putString("Code", code);
        // SatelliteKind.byName upper-cases the name again on load. An unknown name falls back to
        // EARLY_WARNING.
        tag.putString("Kind", kind.name().toLowerCase(Locale.ROOT));
        tag.put("Orbit", orbit.save());
        // The Owner key is written only when there is an owner. load() checks for it and returns
        // null when it is absent.
        if (owner != null) tag.putUUID("Owner", owner);
        tag.putLong("LaunchedAt", launchedAt);
        return tag;
    }

    public static Satellite load(CompoundTag tag) {
        return new Satellite(
            tag.getUUID("Id"),
            tag.getString("Designation"),
            tag.getString("Code"),
            SatelliteKind.byName(tag.getString("Kind")),
            Orbit.load(tag.getCompound("Orbit")),
            tag.hasUUID("Owner") ? tag.getUUID("Owner") : null,
            tag.getLong("LaunchedAt")
        );
    }

    public void write(ByteBuf buf) {
        FriendlyByteBuf b = new FriendlyByteBuf(buf);
        b.writeUUID(id);
        // writeUtf throws if the designation is longer than 12, or the code longer than 8.
        b.writeUtf(designation, MAX_DESIGNATION);
        b.writeUtf(code, 8);
        // The kind is sent as a single byte. byOrdinal on the reading side wraps any out-of-range
        // value back into the enum.
        b.writeByte(kind.ordinal());
        orbit.write(b);
        b.writeLong(launchedAt);
    }

    /**
     * Fields are read in exactly the order write() puts them out.
     */
    public static Satellite read(ByteBuf buf) {
        FriendlyByteBuf b = new FriendlyByteBuf(buf);
        return new Satellite(
            b.readUUID(),
            b.readUtf(MAX_DESIGNATION),
            b.readUtf(8),
            SatelliteKind.byOrdinal(b.readByte()),
            Orbit.read(b),
            null, // the owner is not sent over the wire
            b.readLong()
        );
    }
}
