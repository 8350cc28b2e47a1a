// Stand-in for the host: datagen block model provider.
package net.neoforged.neoforge.client.model.generators;

import net.minecraft.data.PackOutput;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public abstract class BlockModelProvider extends ModelProvider<BlockModelBuilder> {
	public BlockModelProvider(PackOutput output, String modid, ExistingFileHelper existingFileHelper) {
		super(output, modid, BLOCK_FOLDER, location -> new BlockModelBuilder(location, existingFileHelper),
				existingFileHelper);
	}

	@Override
	public String getName() {
		return "Block Models: " + modid;
	}
}
