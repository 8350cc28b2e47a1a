/*
 * Builds the operator-only "/nuclear" command tree and answers each command by reading its
 * arguments, calling into Contamination, StructurePreset or the player's radiation data, and
 * sending a translatable message whose key starts with PREFIX. Each builder method returns one
 * subtree, and register joins them, with the incident branch coming from IncidentCommands.
 * Executors return a count of chunks or players touched, 1 or 0 for success or formation, or a
 * scaled reading, so the result can be captured by other commands. onRegisterCommands is the event
 * hook, and register can also be handed a dispatcher directly.
 */
package org.solbenex.create_nuclearindustry.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.Locale;
import java.util.function.Function;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.commands.arguments.coordinates.Coordinates;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.maintenance.incident.IncidentCommands;
import org.solbenex.create_nuclearindustry.radiation.AllNuclearRadiation;
import org.solbenex.create_nuclearindustry.radiation.contamination.Contamination;

/**
 * Server commands for exercising and verifying the nuclear blocks.
 *
 * <pre>
 * /nuclear spawn &lt;structure&gt; [x y z] [fuelled]
 *
 * /nuclear contamination ...   (see {@link Contamination} for the model)
 *   query [pos]                      - the chunk's contamination and current severity
 *   add &lt;pos&gt; &lt;amount&gt; [radius]      - add amount (full at centre, falling off over radius)
 *   set &lt;pos&gt; &lt;amount&gt;               - set the chunk exactly
 *   clear &lt;pos&gt; [radius]                 - zero a square of chunks
 *   clear all                        - clear every contaminated chunk in the level
 *   expand &lt;pos&gt; &lt;radius&gt; [steps] [fraction]  - spread contamination around &lt;pos&gt;
 *   fallout &lt;pos&gt; &lt;radius&gt; &lt;intensity&gt;      - fallout from &lt;pos&gt; over &lt;radius&gt; blocks
 *
 * /nuclear dose get|set|reset ...
 * /nuclear incident ...
 * </pre>
 */
public final class NuclearCommands {

    /**
     * Every message key is this prefix plus a dotted suffix, for example "contamination.query", so
     * each combined key must exist in the translation file.
     */
    private static final String PREFIX = "commands.create_nuclearindustry.";

    /**
     * Only static members, so the constructor is private and the class is never instantiated.
     */
    private NuclearCommands() {
    }

    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission check sits on the root literal, so every branch below it, the incident
        // one included, needs permission level 2.
        dispatcher.register(Commands.literal("nuclear")
                .requires(source -> source.hasPermission(2))
                .then(contamination())
                .then(dose())
                .then(spawn())
                .then(IncidentCommands.incident()));
    }

    // -- /nuclear spawn ---------------------------------------------------------------------------

    private static LiteralArgumentBuilder<CommandSourceStack> spawn() {
        // The loop adds one literal per preset id, so the accepted structure names are exactly
        // those of StructurePreset.values().
        LiteralArgumentBuilder<CommandSourceStack> spawn = Commands.literal("spawn");
        for (StructurePreset preset : StructurePreset.values()) {
            // Built fresh on each pass because its lambda captures the current preset; sharing one
            // node across presets would spawn the wrong structure.
            LiteralArgumentBuilder<CommandSourceStack> fuelledHere = Commands.literal("fuelled")
                    .executes(ctx -> spawn(ctx.getSource(), preset, null, true));
            // The explicit position is read with getLoadedBlockPos, so a target in an unloaded or
            // out-of-world position fails the command before anything is placed.
            RequiredArgumentBuilder<CommandSourceStack, Coordinates> at = Commands
                    .argument("pos", BlockPosArgument.blockPos())
                    .executes(ctx -> spawn(ctx.getSource(), preset, BlockPosArgument.getLoadedBlockPos(ctx, "pos"), false))
                    .then(Commands.literal("fuelled")
                            .executes(ctx -> spawn(ctx.getSource(), preset, BlockPosArgument.getLoadedBlockPos(ctx, "pos"), true)));
            // Each preset accepts four forms: bare, "fuelled", "<pos>" and "<pos> fuelled"; the
            // first two pass a null position so spawn picks the origin itself.
            spawn.then(Commands.literal(preset.id())
                    .executes(ctx -> spawn(ctx.getSource(), preset, null, false))
                    .then(fuelledHere)
                    .then(at));
        }
        return spawn;
    }

    /**
     * Places the preset and reports whether it formed, and if not, the problem found.
     */
    private static int spawn(CommandSourceStack source, StructurePreset preset,
                             @Nullable BlockPos requested, boolean fuelled) {
        ServerLevel level = source.getLevel();
        // Without a position, spawn offset by 2 blocks on x and z from the source.
        BlockPos origin = requested != null ? requested : BlockPos.containing(source.getPosition()).offset(2, 0, 2);

        // The controller position returned here is reused both for the formation check and, when
        // that check fails, to describe the problem.
        StructurePreset.Spawned spawned = preset.spawn(level, origin, fuelled);
        // Formation is checked immediately after placement, in the same command execution.
        boolean formed = StructurePreset.formed(level, spawned.controller());

        Component name = Component.translatable(PREFIX + "spawn.name." + preset.id());
        // The problem text is only computed when the structure did not form.
        Component status = formed
                ? Component.translatable(PREFIX + "spawn.formed")
                : Component.translatable(PREFIX + "spawn.unformed", StructurePreset.problem(level, spawned.controller()));
        String corner = origin.toShortString();
        String controller = spawned.controller().toShortString();
        // Passing true also broadcasts the result to other operators; the corner and controller
        // are sent as short "x, y, z" strings.
        source.sendSuccess(() -> Component.translatable(PREFIX + "spawn.done", name, corner, controller, status), true);
        // Returns 1 when the structure formed and 0 otherwise, so a stored command result tells
        // whether the preset is valid.
        return formed ? 1 : 0;
    }

    // -- /nuclear contamination ------------------------------------------------------------------

    private static LiteralArgumentBuilder<CommandSourceStack> contamination() {
        // Without an argument the source's own block position is queried; with one, the position
        // must be in a loaded chunk.
        LiteralArgumentBuilder<CommandSourceStack> query = Commands.literal("query")
                .executes(ctx -> query(ctx.getSource(), BlockPos.containing(ctx.getSource().getPosition())))
                .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .executes(ctx -> query(ctx.getSource(), BlockPosArgument.getLoadedBlockPos(ctx, "pos"))));

        // Amount must be at least 0 and radius, counted in chunks, between 0 and 32; leaving out
        // the radius passes 0, which touches only the centre chunk.
        LiteralArgumentBuilder<CommandSourceStack> add = Commands.literal("add")
                .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .then(Commands.argument("amount", FloatArgumentType.floatArg(0))
                                .executes(ctx -> add(ctx, 0))
                                .then(Commands.argument("radius", IntegerArgumentType.integer(0, 32))
                                        .executes(ctx -> add(ctx, IntegerArgumentType.getInteger(ctx, "radius"))))));

        LiteralArgumentBuilder<CommandSourceStack> set = Commands.literal("set")
                .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .then(Commands.argument("amount", FloatArgumentType.floatArg(0))
                                .executes(NuclearCommands::set)));

        // Clearing covers a square of chunks, with radius 0 (the default) meaning just the chunk
        // containing pos.
        LiteralArgumentBuilder<CommandSourceStack> clear = Commands.literal("clear")
                .then(Commands.literal("all")
                        .executes(ctx -> clearAll(ctx.getSource())))
                .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .executes(ctx -> clear(ctx, 0))
                        .then(Commands.argument("radius", IntegerArgumentType.integer(0, 32))
                                .executes(ctx -> clear(ctx, IntegerArgumentType.getInteger(ctx, "radius")))));

        // When left out, steps defaults to 1 and fraction to 0.25; fraction is limited to the
        // range 0 to 1.
        LiteralArgumentBuilder<CommandSourceStack> expand = Commands.literal("expand")
                .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .then(Commands.argument("radius", IntegerArgumentType.integer(1, 32))
                                .executes(ctx -> expand(ctx, 1, 0.25f))
                                .then(Commands.argument("steps", IntegerArgumentType.integer(1, 100))
                                        .executes(ctx -> expand(ctx, IntegerArgumentType.getInteger(ctx, "steps"), 0.25f))
                                        .then(Commands.argument("fraction", FloatArgumentType.floatArg(0, 1))
                                                .executes(ctx -> expand(ctx, IntegerArgumentType.getInteger(ctx, "steps"), FloatArgumentType.getFloat(ctx, "fraction")))))));

        // /nuclear contamination fallout <pos> <radius> <intensity>
        LiteralArgumentBuilder<CommandSourceStack> fallout = Commands.literal("fallout")
                .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .then(Commands.argument("radius", IntegerArgumentType.integer(1, 1024))
                                .then(Commands.argument("intensity", FloatArgumentType.floatArg(0))
                                        .executes(NuclearCommands::fallout))));

        return Commands.literal("contamination")
                .then(query).then(add).then(set).then(clear).then(expand).then(fallout);
    }

    private static int query(CommandSourceStack source, BlockPos pos) {
        ServerLevel level = source.getLevel();
        ChunkPos chunk = new ChunkPos(pos);
        // Converts the block position to its chunk because contamination is stored per chunk.
        float value = Contamination.get(level, chunk);
        source.sendSuccess(() -> Component.translatable(PREFIX + "contamination.query",
                chunk.x, chunk.z, format(value), Contamination.severity(value), Contamination.MAX_SEVERITY), false);
        // The result is the value in hundredths, rounded; for example 1.237 gives 124.
        return Math.round(value * 100);
    }

    private static int add(CommandContext<CommandSourceStack> ctx, int radius) throws CommandSyntaxException {
        ServerLevel level = ctx.getSource().getLevel();
        // getBlockPos, unlike getLoadedBlockPos, accepts positions in unloaded chunks; any
        // unloaded chunk in the area is then skipped because loaded returns null.
        ChunkPos center = new ChunkPos(BlockPosArgument.getBlockPos(ctx, "pos"));
        float amount = FloatArgumentType.getFloat(ctx, "amount");

        // Full amount at the centre, linearly down to nothing just past the edge.
        int touched = 0;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // The loops walk a square of chunks, and this distance check trims its corners so
                // only chunks inside the circle receive contamination.
                double distance = Math.sqrt(dx * dx + dz * dz);
                if (distance > radius) {
                    continue;
                }
                LevelChunk chunk = Contamination.loaded(level, center.x + dx, center.z + dz);
                if (chunk != null) {
                    // Divides by radius + 1 so edge chunks still get something and radius 0 never
                    // divides by zero. With amount 10 and radius 2: centre 10, (1,0) 6.67, (1,1)
                    // 5.29, (2,0) 3.33, while (2,1) lies 2.24 away and is skipped.
                    Contamination.add(chunk, (float) (amount * (1.0 - distance / (radius + 1))));
                    touched++;
                }
            }
        }
        // Copied into an effectively final local because the message lambda cannot capture the
        // loop counter.
        int result = touched;
        ctx.getSource().sendSuccess(() -> Component.translatable(PREFIX + "contamination.add",
                format(amount), result), true);
        return touched;
    }

    private static int set(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerLevel level = ctx.getSource().getLevel();
        // Position must be loaded here; a null chunk still returns 0 without sending any message.
        ChunkPos chunkPos = new ChunkPos(BlockPosArgument.getLoadedBlockPos(ctx, "pos"));
        float amount = FloatArgumentType.getFloat(ctx, "amount");
        LevelChunk chunk = Contamination.loaded(level, chunkPos.x, chunkPos.z);
        if (chunk == null) {
            return 0;
        }
        Contamination.set(chunk, amount);
        // The stored value is read back, so the message reports what the chunk holds rather than
        // simply repeating the argument.
        float value = Contamination.read(chunk);
        ctx.getSource().sendSuccess(() -> Component.translatable(PREFIX + "contamination.set",
                chunkPos.x, chunkPos.z, format(value)), true);
        return 1;
    }

    private static int clear(CommandContext<CommandSourceStack> ctx, int radius) throws CommandSyntaxException {
        ServerLevel level = ctx.getSource().getLevel();
        ChunkPos center = new ChunkPos(BlockPosArgument.getBlockPos(ctx, "pos"));
        int cleared = 0;
        // No distance check here, so clear empties the full square, corners included, unlike the
        // circle used by add.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                LevelChunk chunk = Contamination.loaded(level, center.x + dx, center.z + dz);
                // Only chunks holding more than zero are rewritten and counted, so the count
                // reports chunks that actually changed.
                if (chunk != null && Contamination.read(chunk) > 0) {
                    Contamination.set(chunk, 0);
                    cleared++;
                }
            }
        }
        int result = cleared;
        ctx.getSource().sendSuccess(() -> Component.translatable(PREFIX + "contamination.clear", result), true);
        return cleared;
    }

    /**
     * Clears contamination across the source's level.
     */
    private static int clearAll(CommandSourceStack source) {
        // The count comes from Contamination.clearAll and is both reported and returned.
        int cleared = Contamination.clearAll(source.getLevel());
        source.sendSuccess(() -> Component.translatable(PREFIX + "contamination.clear_all", cleared), true);
        return cleared;
    }

    private static int expand(CommandContext<CommandSourceStack> ctx, int stepCount, float fraction)
            throws CommandSyntaxException {
        ChunkPos center = new ChunkPos(BlockPosArgument.getBlockPos(ctx, "pos"));
        int radius = IntegerArgumentType.getInteger(ctx, "radius");
        ServerLevel level = ctx.getSource().getLevel();
        // The returned count of chunks touched becomes the command result and is shown alongside
        // the step count.
        int touched = Contamination.expand(level, center, radius, stepCount, fraction);
        ctx.getSource().sendSuccess(() -> Component.translatable(PREFIX + "contamination.expand", touched, stepCount), true);
        return touched;
    }

    // -- /nuclear contamination fallout ----------------------------------------------------------

    /** {@code /nuclear contamination fallout <pos> <radius> <intensity>}. */
    private static int fallout(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        BlockPos pos = BlockPosArgument.getBlockPos(ctx, "pos");
        int radius = IntegerArgumentType.getInteger(ctx, "radius");
        float intensity = FloatArgumentType.getFloat(ctx, "intensity");
        // The result is always 1; the message shows the radius and intensity but not how many
        // chunks were affected.
        Contamination.fallout(ctx.getSource().getLevel(), pos, radius, intensity);
        ctx.getSource().sendSuccess(() -> Component.translatable(PREFIX + "contamination.fallout", radius, format(intensity)), true);
        return 1;
    }

    // -- /nuclear dose -------------------------------------------------------------------

    private static LiteralArgumentBuilder<CommandSourceStack> dose() {
        // Reports each target's current dose, rate and total dose, each formatted to two decimals.
        LiteralArgumentBuilder<CommandSourceStack> get = Commands.literal("get")
                .then(Commands.argument("targets", EntityArgument.players())
                        .executes(ctx -> forPlayers(ctx, player -> Component.translatable(PREFIX + "dose.get",
                                player.getDisplayName(),
                                format(player.getData(AllNuclearRadiation.DOSE)),
                                format(player.getData(AllNuclearRadiation.RATE)),
                                format(player.getData(AllNuclearRadiation.TOTAL_DOSE))))));

        // Only the current dose is set; the total dose is left unchanged.
        LiteralArgumentBuilder<CommandSourceStack> set = Commands.literal("set")
                .then(Commands.argument("targets", EntityArgument.players())
                        .then(Commands.argument("amount", FloatArgumentType.floatArg(0))
                                .executes(ctx -> {
                                    // Read once, outside the per-player lambda, so every target
                                    // receives the same amount.
                                    float amount = FloatArgumentType.getFloat(ctx, "amount");
                                    return forPlayers(ctx, player -> {
                                        player.setData(AllNuclearRadiation.DOSE, amount);
                                        return Component.translatable(PREFIX + "dose.set", player.getDisplayName(), format(amount));
                                    });
                                })));

        // Leaving off the suffix behaves exactly like "current", clearing only the current dose.
        LiteralArgumentBuilder<CommandSourceStack> reset = Commands.literal("reset")
                .then(Commands.argument("targets", EntityArgument.players())
                        .executes(ctx -> reset(ctx, true, false))
                        .then(Commands.literal("current").executes(ctx -> reset(ctx, true, false)))
                        .then(Commands.literal("total").executes(ctx -> reset(ctx, false, true)))
                        .then(Commands.literal("all").executes(ctx -> reset(ctx, true, true))));

        return Commands.literal("dose")
                .then(get).then(set).then(reset);
    }

    private static int reset(CommandContext<CommandSourceStack> ctx, boolean current, boolean total)
            throws CommandSyntaxException {
        // Picks the message variant; the combination current=false and total=false never occurs,
        // since every call site sets at least one flag.
        String which = current && total ? "all" : total ? "total" : "current";
        return forPlayers(ctx, player -> {
            if (current) player.setData(AllNuclearRadiation.DOSE, 0f);
            if (total) player.setData(AllNuclearRadiation.TOTAL_DOSE, 0f);
            return Component.translatable(PREFIX + "dose.reset." + which, player.getDisplayName());
        });
    }

    /**
     * Sends one non-broadcast message per target player and returns how many players were matched.
     */
    private static int forPlayers(CommandContext<CommandSourceStack> ctx,
                                  Function<ServerPlayer, Component> action) throws CommandSyntaxException {
        Collection<ServerPlayer> players = EntityArgument.getPlayers(ctx, "targets");
        for (ServerPlayer player : players) {
            // The action runs, and changes the player's data, before that player's message is
            // sent.
            Component message = action.apply(player);
            ctx.getSource().sendSuccess(() -> message, false);
        }
        return players.size();
    }

    private static String format(double value) {
        // Locale.ROOT keeps a dot as the decimal separator whatever the server's locale, so
        // 3.14159 always prints as "3.14".
        return String.format(Locale.ROOT, "%.2f", value);
    }

}
