/*
 * Defines the rocket's warhead section block, which adds a CHARGE block-state property on top of
 * the section properties from RocketSectionBlock. New blocks start as EMPTY. look() turns the
 * warhead kind stored on a RocketSectionEntity into the matching CHARGE value.
 */
package org.solbenex.create_nuclearindustry.missile.silo;

import com.mojang.serialization.MapCodec;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class RocketWarheadBlock extends RocketSectionBlock {

    /**
     * Each constant is serialized as its lowercased name, for example THERMONUCLEAR becomes
     * "thermonuclear". Locale.ROOT keeps that result the same whatever the default locale is.
     */
    public static final EnumProperty<Charge> CHARGE = EnumProperty.create("charge", Charge.class);
    public enum Charge implements StringRepresentable {
        EMPTY, CONVENTIONAL, FISSION, DIRTY, THERMONUCLEAR;
        @Override public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
    }

    public RocketWarheadBlock(Properties properties) {
        super(properties, RocketComposition.Section.WARHEAD);
        registerDefaultState(defaultBlockState().setValue(CHARGE, Charge.EMPTY));
    }

    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return simpleCodec(RocketWarheadBlock::new); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // Calling super first keeps the section properties, and CHARGE is added after them.
        builder.add(CHARGE);
    }

    @Override
    public BlockState look(BlockState state, RocketSectionEntity part) {
        // The switch expression has no default branch, so it must name every warhead kind; a new
        // kind will not compile until it is mapped here. INERT is shown as EMPTY.
        Charge chosen = switch (part.warhead().kind()) {
            case CONVENTIONAL -> Charge.CONVENTIONAL;
            case FISSION -> Charge.FISSION;
            case DIRTY -> Charge.DIRTY;
            case THERMONUCLEAR -> Charge.THERMONUCLEAR;
            case INERT -> Charge.EMPTY;
        };
        // Only a modified copy of the state is returned; nothing is written to the level here.
        return state.setValue(CHARGE, chosen);
    }
}
