/*
 * A single game test places reinforced turbine glass and checks three things about its default
 * state. It must not occlude, it must carry the multiblock-parts tag, and its loot with an iron
 * pickaxe must be just itself.
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.multiblock.MultiblockTags;

@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class TurbineGlassTests {

    /** Reinforced turbine glass does not occlude, counts as a multiblock part and drops itself when mined with an iron pickaxe. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void glassIsTransparentAndDropsItself(GameTestHelper helper) {
        BlockPos pos = new BlockPos(1, 1, 1);
        BlockState glass = AllNuclearBlocks.REINFORCED_TURBINE_GLASS.get().defaultBlockState();
        helper.setBlock(pos, glass);

        helper.assertFalse(glass.canOcclude(), "glass must not hide the faces behind it");
        helper.assertTrue(glass.is(MultiblockTags.MULTIBLOCK_PARTS),
                "glass is a turbine part");

        // The entity and block-entity arguments are null, and an iron pickaxe is the tool, with no
        // enchantment such as silk touch.
        List<ItemStack> drops = Block.getDrops(glass, helper.getLevel(), helper.absolutePos(pos),
                null, null, new ItemStack(Items.IRON_PICKAXE));
        // Exactly one stack is required, and it must be the glass block's own item.
        helper.assertTrue(drops.size() == 1
                        && drops.get(0).is(AllNuclearBlocks.REINFORCED_TURBINE_GLASS.get().asItem()),
                "glass should drop itself without silk touch, got " + drops);
        helper.succeed();
    }
}
