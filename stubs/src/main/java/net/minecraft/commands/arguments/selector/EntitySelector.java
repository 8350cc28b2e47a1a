// Stand-in for the host: Minecraft's EntitySelector (a parsed "@a", "@p", "@s" or a player name).
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class EntitySelector {
    private final String text;

    public EntitySelector(String text, boolean playersOnly) {
        this.text = text;
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> all = new ArrayList<>(source.getServer().getPlayerList().getPlayers());
        switch (text) {
            case "@a":
                return all;
            case "@s":
                return source.getEntity() instanceof ServerPlayer p ? List.of(p) : List.of();
            case "@p": {
                Vec3 at = source.getPosition();
                return all.stream().filter(p -> p.level() == source.getLevel())
                        .min(Comparator.comparingDouble(p -> p.position().distanceToSqr(at))).map(List::of).orElse(List.of());
            }
            case "@r":
                return all.isEmpty() ? List.of() : List.of(all.get(source.getLevel().getRandom().nextInt(all.size())));
            default:
                // Only @a, @s, @p and @r are known here; Minecraft also has @e.
                if (text.startsWith("@")) throw new CommandSyntaxException(new LiteralMessage("Unknown selector type '" + text + "'"));
                ServerPlayer p = source.getServer().getPlayerList().getPlayerByName(text);
                return p == null ? List.of() : List.of(p);
        }
    }

    @Override
    public String toString() {
        return text;
    }
}
