// Stand-in for the host: Minecraft's StreamDecoder (reads a value from a buffer).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
