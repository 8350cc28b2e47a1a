// Stand-in for the host: Minecraft's StructurePiecesBuilder (collects the pieces of a layout).
package net.minecraft.world.level.levelgen.structure.pieces;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.levelgen.structure.StructurePiece;

public class StructurePiecesBuilder {
	private final List<StructurePiece> pieces = new ArrayList<>();

	public void addPiece(StructurePiece piece) {
		pieces.add(piece);
	}

	public PiecesContainer build() {
		return new PiecesContainer(List.copyOf(pieces));
	}
}
