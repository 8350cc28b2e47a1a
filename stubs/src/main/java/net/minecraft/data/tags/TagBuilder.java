// Stand-in for the host: Minecraft's TagBuilder (the entries of one tag file).
package net.minecraft.data.tags;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;

public class TagBuilder {
    private final List<TagEntry> entries = new ArrayList<>();
    /**
     * Never set in this stub, so always false; Minecraft's TagBuilder sets it through replace().
     */
    private boolean replace;

    public static TagBuilder create() {
        return new TagBuilder();
    }

    public List<TagEntry> build() {
        return List.copyOf(entries);
    }

    public TagBuilder add(TagEntry entry) {
        entries.add(entry);
        return this;
    }

    public TagBuilder addElement(ResourceLocation id) {
        return add(new TagEntry(id, false, true));
    }

    public TagBuilder addOptionalElement(ResourceLocation id) {
        return add(new TagEntry(id, false, false));
    }

    public TagBuilder addTag(ResourceLocation id) {
        return add(new TagEntry(id, true, true));
    }

    public TagBuilder addOptionalTag(ResourceLocation id) {
        return add(new TagEntry(id, true, false));
    }

    public boolean isReplace() {
        return replace;
    }
}
