/*
 * Builds the /incident command tree and runs its leaves. "list" prints the newest entries of the
 * server-wide incident record. "drill" raises the plant alarm at a position and logs a drill
 * there. "trigger earthquake" strikes at a magnitude and puts the scram count that strike returns
 * into the feedback. "trigger" with a fault kind finds the machine at a position and forces that
 * fault on it. Each executor reports through the command source and returns a result count, with 0
 * meaning nothing happened.
 */
package org.solbenex.create_nuclearindustry.maintenance.incident;

import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

import org.solbenex.create_nuclearindustry.maintenance.Earthquakes;
import org.solbenex.create_nuclearindustry.maintenance.MaintenanceKitItem;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockController;
import org.solbenex.create_nuclearindustry.reactor.blockentity.ReactorBlockEntity;
import org.solbenex.create_nuclearindustry.reactor.pwr.accident.PlantAlarm;
import org.solbenex.create_nuclearindustry.reactor.pwr.steamgen.SteamGeneratorControllerBlockEntity;
import org.solbenex.create_nuclearindustry.turbine.AbstractTurbineControllerBlockEntity;

/**
 * {@code /incident} — lists the operations record, runs a drill, or triggers an earthquake
 * or a machine fault.
 */
public final class IncidentCommands {
	private static final String PREFIX = "commands.create_nuclearindustry.incident.";

	private IncidentCommands() {
	}

	/**
	 * Bare "list" shows 10 entries, and the parser limits an explicit count to 1..100. Bare
	 * "drill" uses the block containing the source's position. The other position arguments must
	 * be loaded blocks.
	 */
	public static LiteralArgumentBuilder<CommandSourceStack> incident() {
		LiteralArgumentBuilder<CommandSourceStack> list = Commands.literal("list")
				.executes(ctx -> list(ctx.getSource(), 10))
				.then(Commands.argument("count", IntegerArgumentType.integer(1, 100))
						.executes(ctx -> list(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "count"))));

		LiteralArgumentBuilder<CommandSourceStack> drill = Commands.literal("drill")
				.executes(ctx -> drill(ctx.getSource(), BlockPos.containing(ctx.getSource().getPosition())))
				.then(Commands.argument("pos", BlockPosArgument.blockPos())
						.executes(ctx -> drill(ctx.getSource(),
								BlockPosArgument.getLoadedBlockPos(ctx, "pos"))));

		LiteralArgumentBuilder<CommandSourceStack> trigger = Commands.literal("trigger")
				.then(Commands.literal("earthquake")
						.then(Commands.argument("pos", BlockPosArgument.blockPos())
								.then(Commands.argument("magnitude", FloatArgumentType.floatArg(1, 9))
										.executes(ctx -> earthquake(ctx.getSource(),
												BlockPosArgument.getLoadedBlockPos(ctx, "pos"),
												FloatArgumentType.getFloat(ctx, "magnitude"))))))
				.then(fault("stuck_rod"))
				.then(fault("sg_tube_rupture"))
				.then(fault("turbine_trip"));

		return Commands.literal("incident")
				.then(list)
				.then(drill)
				.then(trigger);
	}

	/**
	 * Shared builder for the three fault subcommands. The kind string is both the literal and the
	 * switch key in the fault executor, so a new kind needs its own case there. Without one it
	 * falls to the default branch and always reports no machine.
	 */
	private static LiteralArgumentBuilder<CommandSourceStack> fault(String kind) {
		return Commands.literal(kind)
				.then(Commands.argument("pos", BlockPosArgument.blockPos())
						.executes(ctx -> fault(ctx.getSource(), kind,
								BlockPosArgument.getLoadedBlockPos(ctx, "pos"))));
	}

	/**
	 * The return value is the whole log size, not the number of lines shown. For example, with 25
	 * logged and a count of 10, the header gets 10 and 25, ten lines follow, and the method
	 * returns 25. An empty log returns 0.
	 */
	private static int list(CommandSourceStack source, int count) {
		List<Incident> incidents = IncidentLog.get(source.getServer()).incidents();
		if (incidents.isEmpty()) {
			source.sendSuccess(() -> Component.translatable(Incident.KEY + "none"), false);
			return 0;
		}
		source.sendSuccess(() -> Component.translatable(PREFIX + "list",
				Math.min(count, incidents.size()), incidents.size()), false);
		for (int i = 0; i < Math.min(count, incidents.size()); i++) {
			Incident incident = incidents.get(i);
			// Lines come out newest first, in the log's own order.
			source.sendSuccess(incident::line, false);
		}
		return incidents.size();
	}

	private static int drill(CommandSourceStack source, BlockPos pos) {
		ServerLevel level = source.getLevel();
		// Sound the plant alarm, then log the drill.
		PlantAlarm.raise(level, pos);
		// Logged at the type's default rating. The record call sends a drill's chat notice to
		// nearby players whatever its rating.
		IncidentLog.record(level, pos, IncidentType.DRILL);
		source.sendSuccess(() -> Component.translatable(PREFIX + "drill", pos.toShortString()), true);
		return 1;
	}

	private static int earthquake(CommandSourceStack source, BlockPos pos, float magnitude) {
		int scrammed = Earthquakes.strike(source.getLevel(), pos, magnitude);
		source.sendSuccess(() -> Component.translatable(PREFIX + "earthquake",
				String.format(Locale.ROOT, "%.1f", magnitude), pos.toShortString(), scrammed), true);
		return 1;
	}

	private static int fault(CommandSourceStack source, String kind, BlockPos pos) {
		MultiblockController machine = MaintenanceKitItem.machineAt(source.getLevel(), pos);
		// Each fault kind only applies to its own kind of machine.
		boolean done = false;
		switch (kind) {
			case "stuck_rod" -> {
				if (machine instanceof ReactorBlockEntity reactor && reactor.isFormed()) {
					// Picks a channel index from 0 to 7. Only the reactor case also requires the
					// machine to be formed.
					reactor.forceStuckRod(source.getLevel().random.nextInt(8));
					done = true;
				}
			}
			case "sg_tube_rupture" -> {
				if (machine instanceof SteamGeneratorControllerBlockEntity generator) {
					generator.rupture();
					done = true;
				}
			}
			case "turbine_trip" -> {
				if (machine instanceof AbstractTurbineControllerBlockEntity turbine) {
					turbine.trip();
					done = true;
				}
			}
			default -> {
			}
		}
		// done stays false for no machine, a machine of the wrong type, an unformed reactor or an
		// unknown kind. All of these send the failure message and return 0.
		if (!done) {
			source.sendFailure(Component.translatable(PREFIX + "no_machine",
					Component.translatable(PREFIX + "kind." + kind)));
			return 0;
		}
		source.sendSuccess(() -> Component.translatable(PREFIX + "triggered",
				Component.translatable(PREFIX + "kind." + kind), pos.toShortString()), true);
		return 1;
	}
}
