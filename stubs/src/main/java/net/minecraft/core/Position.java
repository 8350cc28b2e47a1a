// Stand-in for the host: Minecraft's Position (a point with double coordinates).
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
