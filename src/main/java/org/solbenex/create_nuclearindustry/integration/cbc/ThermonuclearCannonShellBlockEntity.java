/*
 * Block entity that holds a placed thermonuclear shell's load. saveAdditional and loadAdditional
 * move the load to and from disk NBT. applyImplicitComponents takes it from the item's data
 * component when the block is placed, and collectImplicitComponents hands it back when components
 * are gathered from the block.
 */
package org.solbenex.create_nuclearindustry.integration.cbc;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.explosive.ExplosiveRegistry;
import org.solbenex.create_nuclearindustry.explosive.ThermonuclearLoad;

import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBlockEntity;

/**
 * Block entity of the thermonuclear cannon shell: keeps the load received from the shell item, saves it to disk and carries it between item and block through data components.
 */
public class ThermonuclearCannonShellBlockEntity extends FuzedBlockEntity {

    /**
     * Stays SHELL_FULL until a saved tag or an item component supplies a load; the shell block
     * reads it through load() when firing.
     */
    private ThermonuclearLoad load = ThermonuclearLoad.SHELL_FULL;

    public ThermonuclearCannonShellBlockEntity(BlockPos pos, BlockState state) {
        super(CBCNuclearContent.THERMONUCLEAR_CANNON_SHELL_BLOCK_ENTITY.get(), pos, state);
    }

    public ThermonuclearLoad load() {
        return this.load;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        // Written after the superclass data, using the same ThermonuclearLoad keys that
        // loadAdditional reads.
        this.load.write(tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        // Replaces the current load with whatever ThermonuclearLoad.read returns from the tag.
        this.load = ThermonuclearLoad.read(tag);
    }

    @Override
    protected void applyImplicitComponents(BlockEntity.DataComponentInput input) {
        super.applyImplicitComponents(input);
        // An item without the component resets the load to SHELL_FULL rather than keeping the
        // previous value.
        this.load = input.getOrDefault(ExplosiveRegistry.THERMONUCLEAR_LOAD.get(), ThermonuclearLoad.SHELL_FULL);
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Puts the load back as a component so that it travels to the item form.
        components.set(ExplosiveRegistry.THERMONUCLEAR_LOAD.get(), this.load);
    }
}
