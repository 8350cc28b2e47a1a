/*
 * Drives a Create mechanical piston with a servo gearbox. Each test places poles, an upward piston
 * east of the servo and the servo on the X axis, gives the servo an input speed from the west,
 * then checks the piston's offset and the servo's status, comparator output and panel card. The
 * first test takes its signal from a desk dial module above the servo; the dial helper rewrites
 * slot 0 of that desk. The second test ticks a subclassed servo by hand and replays its last
 * update tag into a new client-side block entity.
 */
package org.solbenex.create_nuclearindustry.controlroom;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.contraptions.piston.LinearActuatorBlockEntity;
import com.simibubi.create.content.contraptions.piston.MechanicalPistonBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.solbenex.create_nuclearindustry.AllNuclearBlocks;
import org.solbenex.create_nuclearindustry.NuclearTestHost;
import org.solbenex.create_nuclearindustry.controlroom.desk.ControlDeskBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleFunction;
import org.solbenex.create_nuclearindustry.controlroom.desk.ModuleType;
import org.solbenex.create_nuclearindustry.controlroom.desk.OutputMode;
import org.solbenex.create_nuclearindustry.controlroom.servo.ServoGearboxBlock;
import org.solbenex.create_nuclearindustry.controlroom.servo.ServoGearboxBlockEntity;
import org.solbenex.create_nuclearindustry.controlroom.servo.ServoMode;
import org.solbenex.create_nuclearindustry.panel.PanelCard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The servo gearbox drives the piston behind its output shaft to the offset its signal commands. */
class ServoGearboxTest {

    @Test
    void aDeskDialSetsThePistonAndTheServoHoldsIt() {
        ServerLevel level = NuclearTestHost.level();
        BlockPos servoPos = NuclearTestHost.area(600);
        BlockPos pistonPos = servoPos.east();
        // An upward piston beside the servo's X shaft, with a rod of 4 poles below it.
        for (int i = 1; i <= 4; i++)
            level.setBlock(pistonPos.below(i), AllBlocks.PISTON_EXTENSION_POLE.get().defaultBlockState(), 3);
        level.setBlock(pistonPos, AllBlocks.MECHANICAL_PISTON.get().defaultBlockState()
                .setValue(MechanicalPistonBlock.FACING, Direction.UP), 3);
        level.setBlock(servoPos, ControlRoom2Registry.SERVO_GEARBOX.get().defaultBlockState()
                .setValue(ServoGearboxBlock.AXIS, Direction.Axis.X), 3);
        ServoGearboxBlockEntity servo = (ServoGearboxBlockEntity) level.getBlockEntity(servoPos);
        // The first argument is the stroke. The test expects signal 12 to stop the piston at 3 of
        // these 4 blocks.
        servo.configure(4, ServoMode.EXTEND_WITH_SIGNAL);
        // The input shaft turns from the west, as a motor there would turn it.
        servo.setSource(servoPos.west());
        servo.setSpeed(64);
        // A desk on top with a signal dial at 12, output down into the servo: 12 of 15 on 4 blocks is 3.
        level.setBlock(servoPos.above(), AllNuclearBlocks.REACTOR_CONTROL_PANEL.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH), 3);
        ControlDeskBlockEntity desk = (ControlDeskBlockEntity) level.getBlockEntity(servoPos.above());
        desk.insert(0, ModuleType.DIAL);
        // The dial sends 12 downward into the servo; the desk must be placed before dial() is
        // called, because dial() reads module 0.
        dial(desk, 12);
        LinearActuatorBlockEntity piston = (LinearActuatorBlockEntity) level.getBlockEntity(pistonPos);

        // 120 ticks give the piston time to extend and the servo time to stop it.
        NuclearTestHost.tick(120);
        assertEquals(12, servo.signal());
        assertEquals(3, piston.offset, 0.05, "the piston stands at 3 of its 4 blocks (" + servo.status() + ")");
        // Stopped means both that the piston is no longer running and that the servo's output
        // speed is 0.
        assertTrue(!piston.running && servo.output() == 0, "and has stopped");
        assertEquals(ServoGearboxBlockEntity.Status.HOLDING, servo.status());
        // The comparator must give 11 for the piston standing at 3 of its 4 blocks.
        assertEquals(11, level.getBlockState(servoPos).getAnalogOutputSignal(level, servoPos), "a comparator reads 3 of 4");
        PanelCard card = servo.panelCard(Vec3.ZERO, false);
        assertEquals(PanelCard.GREEN, card.statusColor, "the servo card shows it holding");
        // The card must show the signal at 12 and a bar at 0.75, within 0.02, for 3 of 4 blocks.
        assertTrue(card.elements.stream().anyMatch(e -> e instanceof PanelCard.Signal s && s.level() == 12)
                && card.elements.stream().anyMatch(e -> e instanceof PanelCard.Bar b && Math.abs(b.fraction() - 0.75f) < 0.02f),
                "with the signal and its position bar at three quarters");

        // Turned down to 4 the piston comes back to 1 and stays there.
        dial(desk, 4);
        // Only 5 ticks after the dial drops to 4, the card must already show the retracting status
        // key.
        NuclearTestHost.tick(5);
        assertEquals("create_nuclearindustry.panel.servo.status.retracting",
                ((TranslatableContents) servo.panelCard(Vec3.ZERO, false).status.getContents()).getKey(), "on its way back the card reads retracting");
        NuclearTestHost.tick(120);
        assertEquals(1, piston.offset, 0.05, "back at 1 (" + servo.status() + ")");
        // 40 more ticks at 1 check that the servo keeps holding instead of drifting.
        NuclearTestHost.tick(40);
        assertEquals(1, piston.offset, 0.05);
        assertEquals(ServoGearboxBlockEntity.Status.HOLDING, servo.status());
    }

    @Test
    void aClientSeesTheServosReachGrowWhenPolesAreAdded() {
        ServerLevel level = NuclearTestHost.level();
        // Offset 40 blocks from the first test's servo so the two setups don't touch.
        BlockPos servoPos = NuclearTestHost.area(600).offset(40, 0, 0);
        BlockPos pistonPos = servoPos.east();
        // An upward piston with a rod of 2 poles, on an 8-block stroke: it reaches 2.
        for (int i = 1; i <= 2; i++)
            level.setBlock(pistonPos.below(i), AllBlocks.PISTON_EXTENSION_POLE.get().defaultBlockState(), 3);
        level.setBlock(pistonPos, AllBlocks.MECHANICAL_PISTON.get().defaultBlockState()
                .setValue(MechanicalPistonBlock.FACING, Direction.UP), 3);
        level.setBlock(servoPos, ControlRoom2Registry.SERVO_GEARBOX.get().defaultBlockState()
                .setValue(ServoGearboxBlock.AXIS, Direction.Axis.X), 3);
        // A one-element array so the anonymous subclass can store the last update tag it would
        // have sent.
        CompoundTag[] sent = new CompoundTag[1];
        // This servo is not the block entity the level made for the block. It overrides sendData
        // to capture its update tag instead of sending it, and it is ticked by hand.
        var servo = new ServoGearboxBlockEntity(ControlRoom2Registry.SERVO_GEARBOX_ENTITY.get(), servoPos, level.getBlockState(servoPos)) {
            @Override
            public void sendData() {
                sent[0] = getUpdateTag(level.registryAccess());
            }
        };
        // It was never added to the level, so it needs the level set before it can read the blocks
        // around it.
        servo.setLevel(level);
        servo.setSource(servoPos.west());
        servo.setSpeed(64);
        // 30 ticks let it measure the 2-pole rod, so the range is 2.
        for (int i = 0; i < 30; i++) servo.tick();
        assertEquals(2, servo.range());

        // Two more poles: the idle servo now reaches 4.
        for (int i = 3; i <= 4; i++)
            level.setBlock(pistonPos.below(i), AllBlocks.PISTON_EXTENSION_POLE.get().defaultBlockState(), 3);
        // Adding two poles while the servo is idle must still raise its range, from 2 to 4.
        for (int i = 0; i < 30; i++) servo.tick();
        assertEquals(4, servo.range());
        // A fresh entity with the same block state, built the way a client would build one.
        var client = new ServoGearboxBlockEntity(ControlRoom2Registry.SERVO_GEARBOX_ENTITY.get(), servoPos, servo.getBlockState());
        // Applies the captured tag on the client side, so the reach the client sees comes only
        // from the data that was synced.
        NuclearTestHost.onClient(client, sent[0]);
        PanelCard card = client.panelCard(Vec3.ZERO, false);
        // The card needs a field whose stroke_reach key has two arguments, the second equal to 4.
        assertTrue(card.elements.stream().anyMatch(e -> e instanceof PanelCard.Field f
                && f.value().getContents() instanceof TranslatableContents t && t.getKey().endsWith("stroke_reach")
                && t.getArgs().length == 2 && Integer.valueOf(4).equals(t.getArgs()[1])),
                "the client's card shows the reach of 4: " + card.elements);
    }

    /**
     * Rewrites desk module 0 as a signal-level dial at the given setting, outputting below into
     * the servo. The config is written with the level's registry access and applied through
     * configure.
     */
    private static void dial(ControlDeskBlockEntity desk, int setting) {
        desk.configure(0, desk.module(0).withFunction(ModuleFunction.SIGNAL_LEVEL).withSetting(setting)
                .withOutput(OutputMode.BELOW).writeConfig(desk.getLevel().registryAccess()));
    }
}
