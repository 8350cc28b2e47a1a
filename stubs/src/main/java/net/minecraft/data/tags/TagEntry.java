// Stand-in for the host: Minecraft's TagEntry (one entry of a tag: an element or a nested tag, maybe optional).
package net.minecraft.data.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import net.minecraft.resources.ResourceLocation;

public record TagEntry(ResourceLocation id, boolean tag, boolean required) {
    public JsonElement toJson() {
        String text = (tag ? "#" : "") + id;
        if (required) return new JsonPrimitive(text);
        JsonObject o = new JsonObject();
        o.addProperty("id", text);
        o.addProperty("required", false);
        return o;
    }

    @Override
    public String toString() {
        return (tag ? "#" : "") + id + (required ? "" : "?");
    }
}
