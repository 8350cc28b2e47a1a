// Stand-in for the host: Mojang Brigadier's Message (a text of an error).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
