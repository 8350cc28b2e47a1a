package org.solbenex.create_nuclearindustry.multiblock;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;
import org.slf4j.Logger;

/**
 * Player feedback shared by multiblock controllers: an action-bar status line,
 * chat alerts to nearby players, and a debug-log fallback when nobody can be told.
 */
public final class MultiblockMessenger {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** How long (ticks) before the same alert may be sent again. */
    private static final int ALERT_COOLDOWN_TICKS = 100;

    public enum Kind {
        NONE, STATUS, ALERT, LOG
    }

    /** Radius around the origin within which players receive alerts. */
    public static final double ALERT_RANGE = 64.0d;

    private final String logPrefix;

    private Optional<UUID> ownerUUID = Optional.empty();
    @Nullable
    private Player ownerPlayer;

    /** Identity of the last alert sent and the game time it was sent. */
    private String lastAlert = "";
    /**
     * MIN_VALUE so the first alert is never within the cooldown.
     */
    private long lastAlertGameTime = Long.MIN_VALUE;

    @Nullable
    private Component lastMessage;
    private Kind lastKind = Kind.NONE;

    public MultiblockMessenger(String logPrefix) {
        this.logPrefix = logPrefix;
    }

    /** Remember the last non-null operator (UUID + reference). */
    public void setOwner(@Nullable Player player) {
        if (player == null) return;
        ownerPlayer = player;
        ownerUUID = Optional.of(player.getUUID());
    }

    /** Status line on the actor's action-bar; goes to the debug log without a server-side actor. */
    public void status(@Nullable Level level, @Nullable Player actor, Component message) {
        lastMessage = message;
        if (actor == null || level == null || level.isClientSide) {
            lastKind = Kind.LOG;
            LOGGER.debug("[{}] {}", logPrefix, message.getString());
            return;
        }
        lastKind = Kind.STATUS;
        actor.displayClientMessage(message, true);
    }

    /**
     * Chat alert, server side only, suppressed while the same alert repeats within
     * {@link #ALERT_COOLDOWN_TICKS}.
     * Recipients: the owner (if in this level) + players within {@link #ALERT_RANGE};
     * if there is nobody, the message goes to the debug log.
     */
    public void alert(@Nullable Level level, BlockPos origin, Component message) {
        lastMessage = message;
        lastKind = Kind.ALERT;
        if (level == null || level.isClientSide) return;

        String identity = identity(message);
        long now = level.getGameTime();
        // Cooldown applies only to the same identity back to back; a different alert in between
        // resets it. Example: same alert at ticks 0 and 99 sends once; at 100 it sends again.
        if (identity.equals(lastAlert) && now - lastAlertGameTime < ALERT_COOLDOWN_TICKS) return;
        lastAlert = identity;
        lastAlertGameTime = now;

        var recipients = new ArrayList<Player>();
        Player owner = owner(level);
        // Only adds the owner if the owner is in this level, so the owner can get alerts from
        // beyond ALERT_RANGE.
        if (owner != null && owner.level() == level) recipients.add(owner);
        // Squared once so it can be compared with distanceToSqr without a square root.
        double range = ALERT_RANGE * ALERT_RANGE;
        // Measure in world space, since the origin may be in ship space.
        Vec3 where = ShipSpace.toWorld(level, origin);
        for (Player player : level.players()) {
            // Keeps the owner from getting the alert twice.
            if (recipients.contains(player)) continue;
            if (player.distanceToSqr(where) <= range) recipients.add(player);
        }
        if (recipients.isEmpty()) {
            LOGGER.debug("[{}] {}", logPrefix, message.getString());
        }
        // Chat line, not action bar (false), unlike status().
        recipients.forEach(recipient -> recipient.displayClientMessage(message, false));
    }

    /** Diagnosis without a player: goes to the log. */
    public void log(Component message) {
        lastMessage = message;
        lastKind = Kind.LOG;
        LOGGER.debug("[{}] {}", logPrefix, message.getString());
    }

    /** Last emitted message ({@code null} if nothing was ever emitted). */
    @Nullable
    public Component lastMessage() {
        return lastMessage;
    }

    public Kind lastKind() {
        return lastKind;
    }

    /** Message identity for the cooldown: translation key + args + siblings, else the plain text. */
    private static String identity(Component message) {
        var contents = message.getContents();
        if (contents instanceof TranslatableContents translatable) {
            // Args and siblings are part of the identity, so the same key with different values is
            // not suppressed.
            return translatable.getKey() + Arrays.toString(translatable.getArgs()) + message.getSiblings();
        }
        return message.getString();
    }

    /**
     * Last known owner, or null.
     *
     * <p>Uses the cached reference while that player is alive; otherwise resolves the
     * UUID via {@link Level#getPlayerByUUID}.
     */
    @Nullable
    public Player owner(Level level) {
        // A dead or removed cached player is not used; the UUID lookup finds the respawned entity.
        if (ownerPlayer != null && ownerPlayer.isAlive()) return ownerPlayer;
        if (ownerUUID.isPresent()) {
            Player resolved = level.getPlayerByUUID(ownerUUID.get());
            if (resolved != null && resolved.isAlive()) {
                ownerPlayer = resolved;
                return resolved;
            }
        }
        return null;
    }
}
