// Stand-in for the host: Mojang's DynamicOps (a data format that codecs write to and read from).
package com.mojang.serialization;

/**
 * Codecs here work on a plain Java form (Number, Boolean, String, List, Map with String keys,
 * ByteBuffer); an ops turns that form into its own format and back.
 */
public interface DynamicOps<T> {
    T fromJava(Object plain);

    Object toJava(T value);
}
