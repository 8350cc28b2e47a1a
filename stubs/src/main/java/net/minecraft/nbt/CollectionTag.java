// Stand-in for the host: Minecraft's CollectionTag (an NBT list-like value).
package net.minecraft.nbt;

import java.util.AbstractList;

/**
 * Empty here; Minecraft's version declares getElementType, setTag and addTag.
 */
public abstract class CollectionTag<T extends Tag> extends AbstractList<T> implements Tag {
}
