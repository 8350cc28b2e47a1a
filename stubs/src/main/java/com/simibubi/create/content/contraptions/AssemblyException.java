// Stand-in for the host: Create's failure to assemble a contraption, with the position at fault when known.
package com.simibubi.create.content.contraptions;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public class AssemblyException extends Exception {

	public final Component component;
	private @Nullable BlockPos position = null;

	public AssemblyException(Component component) {
		super(component.getString());
		this.component = component;
	}

	public AssemblyException(String langKey, Object... objects) {
		this(Component.translatable("create.gui.assembly.exception." + langKey, objects));
	}

	public static AssemblyException unmovableBlock(BlockPos pos) {
		AssemblyException e = new AssemblyException("unmovableBlock", pos.getX(), pos.getY(), pos.getZ());
		e.position = pos;
		return e;
	}

	public boolean hasPosition() {
		return position != null;
	}

	public @Nullable BlockPos getPosition() {
		return position;
	}
}
