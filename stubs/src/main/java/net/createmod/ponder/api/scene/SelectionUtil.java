// Stand-in for the host: Ponder's block selections.
package net.createmod.ponder.api.scene;

import net.minecraft.core.BlockPos;

public interface SelectionUtil {
	Selection everywhere();

	Selection position(int x, int y, int z);

	Selection position(BlockPos pos);

	Selection fromTo(int x, int y, int z, int x2, int y2, int z2);

	Selection layer(int y);
}
