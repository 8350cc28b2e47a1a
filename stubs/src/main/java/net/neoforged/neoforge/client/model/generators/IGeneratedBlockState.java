// Stand-in for the host: a block state file being generated.
package net.neoforged.neoforge.client.model.generators;

import com.google.gson.JsonObject;

public interface IGeneratedBlockState {
	JsonObject toJson();
}
