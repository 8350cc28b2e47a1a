// Stand-in for the host: Minecraft's GsonHelper (JSON reading helpers).
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public final class GsonHelper {
    private GsonHelper() {
    }

    public static String getAsString(JsonObject json, String member) {
        JsonElement e = json.get(member);
        // Here a present member of the wrong type also gets the Missing message, while Minecraft's
        // message names the type it found.
        if (e == null || !e.isJsonPrimitive()) throw new JsonSyntaxException("Missing " + member + ", expected to find a string");
        return e.getAsString();
    }

    public static JsonArray getAsJsonArray(JsonObject json, String member) {
        JsonElement e = json.get(member);
        if (e == null || !e.isJsonArray()) throw new JsonSyntaxException("Missing " + member + ", expected to find a JsonArray");
        return e.getAsJsonArray();
    }
}
