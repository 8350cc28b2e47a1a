/*
 * Game tests for the advanced redstone link in the empty_13x16x13 template. They check that links
 * with the same code carry a transmitter's redstone level to receivers, that a different code gets
 * nothing, that removing the transmitter clears its receiver, that codes are normalised, that the
 * mode toggles, that placement needs support, and that a control desk module can send on a code.
 * Every link goes through placeLink, which sets the block state before writing the code into the
 * block entity. Checks run either in succeedWhen, which retries each tick until they pass, or in
 * runAfterDelay steps that fire at fixed ticks.
 */
package org.solbenex.create_nuclearindustry.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.solbenex.create_nuclearindustry.controlroom.ControlRoom2Registry;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlDeskBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleSurfaceBlock;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleType;
import org.solbenex.create_nuclearindustry.controlroom.desk.OutputMode;
import org.solbenex.create_nuclearindustry.controlroom.link.AdvancedRedstoneLinkBlock;
import org.solbenex.create_nuclearindustry.controlroom.link.AdvancedRedstoneLinkBlockEntity;

@GameTestHolder("create_nuclearindustry")
@PrefixGameTestTemplate(false)
public class AdvancedLinkTests {

    @GameTest(template = "gametest/empty_13x16x13")
    public static void aReceiverPutsOutWhatATransmitterWithItsCodeSends(GameTestHelper helper) {
        // The redstone block lands at transmitter.east(), which is (3,1,2). The lamp at (10,1,9)
        // sits right beside the receiver at (9,1,9). The stranger's code AB13 differs from AB12
        // only in its last character.
        BlockPos transmitter = new BlockPos(2, 1, 2);
        BlockPos receiver = new BlockPos(9, 1, 9);
        BlockPos stranger = new BlockPos(9, 1, 3);
        BlockPos lamp = new BlockPos(10, 1, 9);

        placeLink(helper, transmitter, false, "AB12");
        placeLink(helper, receiver, true, "AB12");
        placeLink(helper, stranger, true, "AB13");
        helper.setBlock(lamp, Blocks.REDSTONE_LAMP);

        // The redstone block arrives two ticks in, after the links have their codes.
        helper.runAfterDelay(2, () -> helper.setBlock(transmitter.east(), Blocks.REDSTONE_BLOCK));

        // succeedWhen retries this block each tick until every assertion holds or the test times
        // out. The signal therefore only has to arrive eventually, not on the tick the redstone
        // block appears.
        helper.succeedWhen(() -> {
            AdvancedRedstoneLinkBlockEntity sent =
                    (AdvancedRedstoneLinkBlockEntity) helper.getBlockEntity(transmitter);
            AdvancedRedstoneLinkBlockEntity got =
                    (AdvancedRedstoneLinkBlockEntity) helper.getBlockEntity(receiver);
            AdvancedRedstoneLinkBlockEntity other =
                    (AdvancedRedstoneLinkBlockEntity) helper.getBlockEntity(stranger);
            helper.assertTrue(sent.signal() == 15,
                    "the transmitter picks up the redstone block, got " + sent.signal());
            helper.assertTrue(got.receivedSignal() == 15,
                    "the receiver with the same code gets it, got " + got.receivedSignal());
            helper.assertTrue(helper.getBlockState(receiver)
                    .getValue(AdvancedRedstoneLinkBlock.POWERED), "and shows it");
            helper.assertTrue(other.receivedSignal() == 0,
                    "a receiver on another code gets nothing");
            helper.assertBlockProperty(lamp, RedstoneLampBlock.LIT, true);
        });
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void aReceiverGoesDarkWhenItsTransmitterGoes(GameTestHelper helper) {
        BlockPos transmitter = new BlockPos(2, 1, 2);
        BlockPos receiver = new BlockPos(6, 1, 6);

        placeLink(helper, transmitter, false, "QW77");
        placeLink(helper, receiver, true, "QW77");
        helper.setBlock(transmitter.east(), Blocks.REDSTONE_BLOCK);

        // By tick 5 the receiver must already read 15. The transmitter is destroyed only after
        // that, so the later zero reading comes from the removal and not from a signal that never
        // arrived.
        helper.runAfterDelay(5, () -> {
            AdvancedRedstoneLinkBlockEntity got =
                    (AdvancedRedstoneLinkBlockEntity) helper.getBlockEntity(receiver);
            helper.assertTrue(got.receivedSignal() == 15, "the receiver gets the signal first, got "
                    + got.receivedSignal());
            helper.destroyBlock(transmitter);
        });
        // Five ticks after the removal, both the stored level and the POWERED block state must be
        // back to off. Timed steps do not end a test by themselves, so succeed() is called
        // explicitly.
        helper.runAfterDelay(10, () -> {
            AdvancedRedstoneLinkBlockEntity got =
                    (AdvancedRedstoneLinkBlockEntity) helper.getBlockEntity(receiver);
            helper.assertTrue(got.receivedSignal() == 0,
                    "and loses it with the transmitter, got " + got.receivedSignal());
            helper.assertFalse(helper.getBlockState(receiver)
                    .getValue(AdvancedRedstoneLinkBlock.POWERED), "going dark");
            helper.succeed();
        });
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void codesAreSanitisedAndModesSwitch(GameTestHelper helper) {
        BlockPos pos = new BlockPos(5, 1, 5);
        placeLink(helper, pos, false, "");
        AdvancedRedstoneLinkBlockEntity link =
                (AdvancedRedstoneLinkBlockEntity) helper.getBlockEntity(pos);

        // configure takes a tag whose "Code" string becomes the link's code. The test expects
        // "ab-12c" to come back as "AB12": upper case, the dash gone, and the trailing c dropped,
        // so the result is four characters.
        CompoundTag config = new CompoundTag();
        config.putString("Code", "ab-12c");
        helper.assertTrue(link.configure(0, config), "a code is taken");
        helper.assertTrue("AB12".equals(link.getCode()),
                "in capitals and digits only, got " + link.getCode());

        // A tag without a "Code" key makes configure return false.
        helper.assertFalse(link.configure(0, new CompoundTag()),
                "a setup without a code changes nothing");

        // placeLink was called with receiver false, so toggleMode has to flip the link from
        // transmitter to receiver.
        helper.assertFalse(link.isReceiver(), "placed as a transmitter");
        link.toggleMode();
        helper.assertTrue(link.isReceiver(), "and switched to a receiver");
        helper.succeed();
    }

    @GameTest(template = "gametest/empty_13x16x13")
    public static void aLinkNeedsSomethingToSitOn(GameTestHelper helper) {
        BlockPos pos = new BlockPos(5, 3, 5);
        // The state is built but never placed; only canSurvive is asked. That check runs in the
        // level's absolute coordinates, hence absolutePos. Facing NORTH, the block that counts as
        // support is the one to the south, behind the link.
        BlockState state = ControlRoom2Registry.ADVANCED_REDSTONE_LINK.get().defaultBlockState()
                .setValue(AdvancedRedstoneLinkBlock.FACING, Direction.NORTH);
        helper.assertFalse(state.canSurvive(helper.getLevel(), helper.absolutePos(pos)),
                "nothing behind it");
        helper.setBlock(pos.south(), Blocks.STONE);
        helper.assertTrue(state.canSurvive(helper.getLevel(), helper.absolutePos(pos)),
                "a block behind holds it");
        helper.succeed();
    }

    /** A desk module wired straight to a link code. */
    @GameTest(template = "gametest/empty_13x16x13")
    public static void aModuleSendsOnACode(GameTestHelper helper) {
        BlockPos table = new BlockPos(3, 1, 3);
        BlockPos receiver = new BlockPos(9, 1, 9);

        // insert puts the module into slot 0 and returns whether it fit.
        helper.setBlock(table, ControlRoom2Registry.CONTROL_TABLE.get().defaultBlockState()
                .setValue(ModuleSurfaceBlock.FACING, Direction.NORTH));
        placeLink(helper, receiver, true, "ZZ99");

        ControlDeskBlockEntity desk =
                (ControlDeskBlockEntity) helper.getBlockEntity(table);
        helper.assertTrue(desk.insert(0, ModuleType.KEY_SWITCH), "a key switch fits");

        // The slot-0 module is rebuilt with ADVANCED_LINK output and the code "zz-99", serialised
        // with the level's registry access, and fed back through configure. The stored code must
        // come back as "ZZ99", matching the receiver's code.
        desk.configure(0, desk.module(0).withOutput(OutputMode.ADVANCED_LINK)
                .withLinkCode("zz-99")
                .writeConfig(helper.getLevel().registryAccess()));
        helper.assertTrue("ZZ99".equals(desk.module(0).linkCode()),
                "the module keeps a clean code");

        // The key switch is pressed two ticks in. The succeedWhen check then waits until the
        // receiver on ZZ99 reads 15.
        helper.runAfterDelay(2, () -> desk.press(0, false));
        helper.succeedWhen(() -> {
            AdvancedRedstoneLinkBlockEntity got =
                    (AdvancedRedstoneLinkBlockEntity) helper.getBlockEntity(receiver);
            helper.assertTrue(got.receivedSignal() == 15,
                    "the switch reaches the link on its code, got " + got.receivedSignal());
        });
    }

    /**
     * The block entity exists only once setBlock has placed the block, so the code can be set only
     * after that call. Links placed here always face UP, and the RECEIVER property picks the mode.
     */
    private static void placeLink(GameTestHelper helper, BlockPos pos, boolean receiver,
            String code) {
        helper.setBlock(pos, ControlRoom2Registry.ADVANCED_REDSTONE_LINK.get().defaultBlockState()
                .setValue(AdvancedRedstoneLinkBlock.FACING, Direction.UP)
                .setValue(AdvancedRedstoneLinkBlock.RECEIVER, receiver));
        AdvancedRedstoneLinkBlockEntity link =
                (AdvancedRedstoneLinkBlockEntity) helper.getBlockEntity(pos);
        link.setCode(code);
    }
}
