package org.solbenex.create_nuclearindustry.missile.silo;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * A piece of the launch base. The nine pieces carry their own position in the
 * 3x3 footprint.
 */
public class LaunchBaseBlock extends SiloRoleBlock {

    /** Position in the 3x3 carrying the base. */
    public static final EnumProperty<Part> PART = EnumProperty.create("part", Part.class);

    /**
     * Declaration order matters: of(index) maps 0..8 row by row, with NW=0, C=4 and SE=8.
     */
    public enum Part implements StringRepresentable {
        NW, N, NE,
        W, C, E,
        SW, S, SE,
        /** Not a position in the 3x3. */
        NONE;

        public static Part of(int index) {
            // Any index outside 0..8, negative ones included, gives NONE rather than throwing.
            return index >= 0 && index <= 8 ? Part.values()[index] : NONE;
        }

        @Override
        public String getSerializedName() {
            // The lowercase name is the value stored in the block state, so renaming a constant
            // changes saved states.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public LaunchBaseBlock(BlockBehaviour.Properties properties) {
        super(properties, "launch_base");
        // A newly placed piece is NONE until it is assigned a position in the 3x3.
        registerDefaultState(defaultBlockState().setValue(PART, Part.NONE));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(PART);
    }
}
