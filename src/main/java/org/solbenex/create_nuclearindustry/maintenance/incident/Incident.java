package org.solbenex.create_nuclearindustry.maintenance.incident;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * One plant event in the server-wide operations record. Positions are stored in world
 * space; the saved data lives on the overworld, so the dimension id travels with the
 * coordinates.
 */
public record Incident(long gameTime, String dimension, BlockPos pos, IncidentType type,
					   int ines, String detail) {

	/** The translation key prefix for incident lines. */
	public static final String KEY = "create_nuclearindustry.incident.";

	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.putLong("Time", gameTime);
		tag.putString("Dimension", dimension);
		// Packed with BlockPos.asLong, so load must unpack with BlockPos.of.
		tag.putLong("Pos", pos.asLong());
		tag.putString("Type", type.id());
		tag.putInt("Ines", ines);
		tag.putString("Detail", detail);
		return tag;
	}

	public static Incident load(CompoundTag tag) {
		// Missing fields load as zero or empty; the type id goes through IncidentType.byId.
		return new Incident(tag.getLong("Time"), tag.getString("Dimension"),
				BlockPos.of(tag.getLong("Pos")), IncidentType.byId(tag.getString("Type")),
				tag.getInt("Ines"), tag.getString("Detail"));
	}

	/** The INES rating coloured by severity, or the off-scale label for -1. */
	public MutableComponent level() {
		if (ines == -1)
			return Component.translatable(KEY + "off_scale").withStyle(ChatFormatting.GRAY);
		// Colour bands: 4 and up dark red, 2 to 3 red, 1 gold, 0 or other values yellow.
		ChatFormatting formatting = ines >= 4 ? ChatFormatting.DARK_RED
				: ines >= 2 ? ChatFormatting.RED
				: ines == 1 ? ChatFormatting.GOLD
				: ChatFormatting.YELLOW;
		return Component.translatable(KEY + "ines", ines).withStyle(formatting);
	}

	/** The short name, with the free-form detail in parentheses when present. */
	public MutableComponent title() {
		MutableComponent name = Component.translatable(KEY + "type." + type.id());
		// An empty detail omits the parentheses entirely; record turns null into empty.
		return detail.isEmpty() ? name : name.append(" (" + detail + ")");
	}

	/** One chat line: the game day, the rating, the title and the position. */
	public MutableComponent line() {
		// Game day is time divided by 24000 ticks, so tick 50000 shows as day 2.
		return Component.translatable(KEY + "line", gameTime / 24000, level(), title(), pos.toShortString());
	}
}
