/*
 * Game tests that place each ore block and ask Block.getDrops what it yields to a diamond pickaxe.
 * A test passes when the summed count of the expected item reaches a minimum. Silk touch must
 * return the ore block itself instead of its raw product.
 */
package org.solbenex.create_nuclearindustry.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.AllNuclearItems;

@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class OreLootTests {

    /**
     * Structure-relative; assertDrops converts it with absolutePos before querying drops.
     */
    private static final BlockPos ORE = new BlockPos(1, 1, 1);

    @GameTest(template = "gametest/empty_13x16x13")
    public static void uraniumOreDropsRawUranium(GameTestHelper helper) {
        assertDrops(helper, AllNuclearBlocks.URANIUM_ORE.get(), plainPickaxe(), AllNuclearItems.RAW_URANIUM.get(), 1);
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void silkTouchKeepsTheOreBlock(GameTestHelper helper) {
        ItemStack pickaxe = plainPickaxe();
        // Applies Silk Touch at level 1, resolved through the level's enchantment registry as a
        // holder. The same enchanted pickaxe is reused for both ores.
        pickaxe.enchant(helper.getLevel().registryAccess().registryOrThrow(Registries.ENCHANTMENT)
                .getHolderOrThrow(Enchantments.SILK_TOUCH), 1);
        assertDrops(helper, AllNuclearBlocks.URANIUM_ORE.get(), pickaxe,
                AllNuclearBlocks.URANIUM_ORE.get().asItem(), 1);
        assertDrops(helper, AllNuclearBlocks.SPODUMENE_ORE.get(), pickaxe,
                AllNuclearBlocks.SPODUMENE_ORE.get().asItem(), 1);
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void spodumeneOreDropsRawSpodumene(GameTestHelper helper) {
        assertDrops(helper, AllNuclearBlocks.SPODUMENE_ORE.get(), plainPickaxe(), AllNuclearItems.RAW_SPODUMENE.get(), 1);
        helper.succeed();
    }

    /** Borax ore drops a pile of salts, never a lone one. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void boraxOreDropsSeveralSalts(GameTestHelper helper) {
        // The minimum is 2, so a single salt fails the test.
        assertDrops(helper, AllNuclearBlocks.BORAX_ORE.get(), plainPickaxe(), AllNuclearItems.BORAX_SALT.get(), 2);
        helper.succeed();
    }

    private static ItemStack plainPickaxe() {
        return new ItemStack(Items.DIAMOND_PICKAXE);
    }

    /**
     * Sums counts over every stack that is the expected item, so drops split across several stacks
     * still add up, and other items are ignored. No entity and no block entity are given to
     * getDrops.
     */
    private static void assertDrops(GameTestHelper helper, Block block, ItemStack tool, Item expected, int minCount) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(ORE);
        BlockState state = block.defaultBlockState();
        helper.setBlock(ORE, state);
        List<ItemStack> drops = Block.getDrops(state, level, pos, null, null, tool);
        int count = drops.stream().filter(stack -> stack.is(expected)).mapToInt(ItemStack::getCount).sum();
        // The message prints the full drop list so a failure shows what actually came out.
        helper.assertTrue(count >= minCount, block + " should drop at least " + minCount + " "
                + expected + ", got " + drops);
    }
}
