// Stand-in for the host: Mojang Brigadier's ArgumentType (parses one argument).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Only parsing is offered; Brigadier's ArgumentType also has suggestions and examples.
 */
public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;
}
