// Stand-in for the host: players on the client.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {

	public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
		// Starts at the origin facing 0, not at the level's spawn point as in the game.
		super(level, BlockPos.ZERO, 0.0F, profile);
	}
}
