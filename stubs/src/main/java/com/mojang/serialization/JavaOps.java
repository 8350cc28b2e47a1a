// Stand-in for the host: Mojang's JavaOps (plain Java objects as a data format).
package com.mojang.serialization;

public final class JavaOps implements DynamicOps<Object> {
    public static final JavaOps INSTANCE = new JavaOps();

    private JavaOps() {
    }

    @Override
    public Object fromJava(Object plain) {
        return plain;
    }

    @Override
    public Object toJava(Object value) {
        return value;
    }
}
