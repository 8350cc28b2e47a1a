// Stand-in for the host: JEI tooltip builder.
package mezz.jei.api.gui.builder;

import net.minecraft.network.chat.FormattedText;

public interface ITooltipBuilder {
	void add(FormattedText line);
}
