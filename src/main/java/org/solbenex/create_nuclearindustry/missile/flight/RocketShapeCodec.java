/*
 * Converts a RocketShape to and from a compact byte stream for network payloads and a CompoundTag
 * for saving. Both formats hold the height, radius and payload bottom, then each stage's bottom,
 * top, propellant ordinal and nozzles. Both read paths rebuild through the RocketShape and Stage
 * constructors, which clamp every value again, so out-of-range input yields a clamped shape rather
 * than an invalid one.
 */
package org.solbenex.create_nuclearindustry.missile.flight;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.codec.StreamCodec;

/** Wire and save codecs for the shape. */
public final class RocketShapeCodec {

    public static final StreamCodec<ByteBuf, RocketShape> STREAM_CODEC =
            StreamCodec.of(RocketShapeCodec::write, RocketShapeCodec::read);

    private RocketShapeCodec() {}

    /**
     * Single bytes are enough here because the constructors cap height at 32, stages at 3, nozzles
     * at 9 and stage sections at 31.
     */
    private static void write(ByteBuf b, RocketShape s) {
        b.writeByte(s.height());
        b.writeFloat(s.radius());
        b.writeByte(s.payloadBottom());
        b.writeByte(s.stages().size());
        for (RocketShape.Stage step : s.stages()) {
            b.writeByte(step.bottom());
            b.writeByte(step.top());
            // Writing the ordinal pairs with Propellant.byId on read: SOLID is 0 and LIQUID is 1,
            // and byId turns any value other than 1 into SOLID.
            b.writeByte(step.propellant().ordinal());
            b.writeByte(step.nozzles().size());
            for (var n : step.nozzles()) b.writeFloat(n.x()).writeFloat(n.y()).writeFloat(n.z());
        }
    }

    private static RocketShape read(ByteBuf b) {
        int height = b.readUnsignedByte();
        float radius = b.readFloat();
        int payload = b.readUnsignedByte();
        int count = Math.min(RocketShape.MAX_STAGES, b.readUnsignedByte());
        List<RocketShape.Stage> stages = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int bottom = b.readUnsignedByte();
            int top = b.readUnsignedByte();
            RocketShape.Propellant propellant = RocketShape.Propellant.byId(b.readUnsignedByte());
            int n = Math.min(RocketShape.MAX_NOZZLES, b.readUnsignedByte());
            List<RocketShape.Nozzle> nozzles = new ArrayList<>();
            for (int j = 0; j < n; j++) nozzles.add(new RocketShape.Nozzle(b.readFloat(), b.readFloat(), b.readFloat()));
            stages.add(new RocketShape.Stage(bottom, top, nozzles, propellant));
        }
        return new RocketShape(height, radius, stages, payload);
    }

    public static CompoundTag save(RocketShape s) {
        var tag = new CompoundTag();
        tag.putInt("Height", s.height());
        tag.putFloat("Radius", s.radius());
        tag.putInt("Payload", s.payloadBottom());
        var stages = new ListTag();
        for (RocketShape.Stage step : s.stages()) {
            var t = new CompoundTag();
            t.putInt("Bottom", step.bottom());
            t.putInt("Top", step.top());
            t.putInt("Propellant", step.propellant().ordinal());
            var nozzles = new ListTag();
            for (var n : step.nozzles()) {
                var nt = new CompoundTag();
                nt.putFloat("X", n.x());
                nt.putFloat("Y", n.y());
                nt.putFloat("Z", n.z());
                nozzles.add(nt);
            }
            t.put("Nozzles", nozzles);
            stages.add(t);
        }
        tag.put("Stages", stages);
        return tag;
    }

    /**
     * Missing keys read as 0, and getList returns an empty list when the key is absent or holds
     * another tag type. An empty tag therefore loads as height 1 (clamped from 0), radius 0.1
     * (clamped from 0), no stages and payload bottom 0.
     */
    public static RocketShape load(CompoundTag tag) {
        List<RocketShape.Stage> stages = new ArrayList<>();
        // The casts to CompoundTag hold because getList is asked only for TAG_COMPOUND elements.
        for (Tag t : tag.getList("Stages", Tag.TAG_COMPOUND)) {
            var st = (CompoundTag) t;
            List<RocketShape.Nozzle> nozzles = new ArrayList<>();
            for (Tag n : st.getList("Nozzles", Tag.TAG_COMPOUND)) {
                var nt = (CompoundTag) n;
                nozzles.add(new RocketShape.Nozzle(nt.getFloat("X"), nt.getFloat("Y"), nt.getFloat("Z")));
            }
            stages.add(new RocketShape.Stage(st.getInt("Bottom"), st.getInt("Top"), nozzles,
                    RocketShape.Propellant.byId(st.getInt("Propellant"))));
        }
        return new RocketShape(tag.getInt("Height"), tag.getFloat("Radius"), stages, tag.getInt("Payload"));
    }
}
