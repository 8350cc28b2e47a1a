// Stand-in for the host: Minecraft's NbtOps (NBT as a codec data format).
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Only fromJava and toJava are defined; Minecraft's NbtOps has no such pair and instead implements
 * the create and get methods of DynamicOps.
 */
public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {
    }

    @Override
    public Tag fromJava(Object plain) {
        if (plain == null) return EndTag.INSTANCE;
        if (plain instanceof Tag t) return t;
        if (plain instanceof Byte b) return ByteTag.valueOf(b);
        if (plain instanceof Short s) return ShortTag.valueOf(s);
        if (plain instanceof Integer i) return IntTag.valueOf(i);
        if (plain instanceof Long l) return LongTag.valueOf(l);
        if (plain instanceof Float f) return FloatTag.valueOf(f);
        if (plain instanceof Double d) return DoubleTag.valueOf(d);
        if (plain instanceof Boolean b) return ByteTag.valueOf(b);
        if (plain instanceof String s) return StringTag.valueOf(s);
        if (plain instanceof ByteBuffer b) {
            byte[] bytes = new byte[b.remaining()];
            b.duplicate().get(bytes);
            return new ByteArrayTag(bytes);
        }
        if (plain instanceof Map<?, ?> m) {
            CompoundTag c = new CompoundTag();
            m.forEach((k, v) -> c.put(String.valueOf(k), fromJava(v)));
            return c;
        }
        if (plain instanceof List<?> l) {
            ListTag list = new ListTag();
            for (Object o : l) list.add(fromJava(o));
            return list;
        }
        throw new IllegalArgumentException("Not a plain value: " + plain);
    }

    @Override
    public Object toJava(Tag value) {
        if (value == null || value instanceof EndTag) return null;
        if (value instanceof NumericTag n) return n.getAsNumber();
        if (value instanceof StringTag s) return s.getAsString();
        if (value instanceof ByteArrayTag b) return ByteBuffer.wrap(b.getAsByteArray());
        if (value instanceof IntArrayTag a) {
            List<Object> out = new ArrayList<>();
            for (int v : a.getAsIntArray()) out.add(v);
            return out;
        }
        if (value instanceof LongArrayTag a) {
            List<Object> out = new ArrayList<>();
            for (long v : a.getAsLongArray()) out.add(v);
            return out;
        }
        if (value instanceof ListTag l) {
            List<Object> out = new ArrayList<>();
            for (Tag t : l) out.add(toJava(t));
            return out;
        }
        if (value instanceof CompoundTag c) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (String k : c.getAllKeys()) out.put(k, toJava(c.get(k)));
            return out;
        }
        throw new IllegalArgumentException("Unknown tag: " + value);
    }
}
