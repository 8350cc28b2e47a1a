/*
 * Picks the connected-texture sheet for each face of a cask block and decides which neighbouring
 * faces merge. It uses the cask axis from WasteCaskBlock.getCaskAxis and Create's connectivity
 * record of which blocks form one cask.
 */
package org.solbenex.create_nuclearindustry.wastetransport.client;

import com.simibubi.create.api.connectivity.ConnectivityHandler;
import com.simibubi.create.foundation.block.connected.CTSpriteShiftEntry;
import com.simibubi.create.foundation.block.connected.ConnectedTextureBehaviour;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.solbenex.create_nuclearindustry.wastetransport.cask.WasteCaskBlock;

/**
 * Connected textures of the shielded waste cask, as for a vault: the end faces along the cask's
 * axis show the front, the others its top, bottom or side, and blocks join only within one cask.
 */
public class WasteCaskCTBehaviour extends ConnectedTextureBehaviour.Base {

    @Override
    public @Nullable CTSpriteShiftEntry getShift(BlockState state, Direction direction, @Nullable TextureAtlasSprite sprite) {
        Direction.Axis caskAxis = WasteCaskBlock.getCaskAxis(state);
        // A state that is not a cask gets no shift.
        if (caskAxis == null) {
            return null;
        }
        // The ends along the axis are checked first, so on a Z cask the north and south faces take
        // the front sheet even though they are horizontal sides.
        if (direction.getAxis() == caskAxis) {
            return WasteTransportSpriteShifts.CASK_FRONT;
        }
        // Up and down never equal the cask's axis, which is always horizontal, so they always
        // reach these checks.
        if (direction == Direction.UP) {
            return WasteTransportSpriteShifts.CASK_TOP;
        }
        if (direction == Direction.DOWN) {
            return WasteTransportSpriteShifts.CASK_BOTTOM;
        }
        return WasteTransportSpriteShifts.CASK_SIDE;
    }

    /**
     * state == other also requires the same axis, since the axis is part of the state.
     */
    @Override
    public boolean connectsTo(BlockState state, BlockState other, BlockAndTintGetter reader, BlockPos pos,
                              BlockPos otherPos, Direction face) {
        // Only blocks of the same cask join, not two casks that merely touch.
        return state == other && ConnectivityHandler.isConnected(reader, pos, otherPos);
    }
}
