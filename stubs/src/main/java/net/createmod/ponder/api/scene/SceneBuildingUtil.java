// Stand-in for the host: Ponder's scene helpers.
package net.createmod.ponder.api.scene;

public interface SceneBuildingUtil {
	SelectionUtil select();

	VectorUtil vector();

	PositionUtil grid();
}
