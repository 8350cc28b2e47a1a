/*
 * Tracks whether a ground station is working. On the server, once every 20 ticks, it counts the
 * satellites sharing its code and finds how many ticks remain until one covers the station. The
 * results and an online flag reach clients through sendData and are written only into sync
 * packets, while the code itself is saved. operational() drives the status line shown by the
 * display source and goggle tooltip; on clients it reads the synced flag.
 */
package org.solbenex.create_nuclearindustry.missile.orbit;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.solbenex.create_nuclearindustry.controlroom.link.LinkCode;
import org.solbenex.create_nuclearindustry.integration.sable.ShipSpace;
import org.solbenex.create_nuclearindustry.missile.MissileConfig;

/**
 * The ground half of the satellite link: a complete code and enough
 * rotation make it online. Once a second it counts the satellites on its
 * code and the ticks until the next one passes overhead.
 */
public class GroundStationBlockEntity extends KineticBlockEntity {

    /**
     * Link code, sanitized on every set and load.
     */
    private String code = "";
    private boolean online;
    private int satelliteCount;
    /**
     * Ticks until the nearest coming pass: 0 when one is overhead now, -1 when none is found in
     * the search window.
     */
    private long nextPass = -1;

    public int satelliteCount() {
        return satelliteCount;
    }

    public long nextPass() {
        return nextPass;
    }

    /** Short state line, reused by the display source and goggles. */
    public Component statusLine() {
        return Component.translatable("ground_station.create_nuclearindustry." + (operational() ? "online" : "offline"));
    }

    @Override
    public float calculateStressApplied() {
        // The stress charge is a fixed config value, not scaled by speed, and is cached in
        // lastStressApplied.
        this.lastStressApplied = (float) MissileConfig.stressImpact;
        return this.lastStressApplied;
    }

    @Override
    public void tick() {
        super.tick();
        // Runs once a second on the server only; clients keep the synced values.
        if (!(level instanceof ServerLevel server) || level.getGameTime() % 20 != 0) return;
        online = operational();
        // Results are reset each run, so a code change or a lost satellite shows at the next
        // refresh.
        satelliteCount = 0;
        nextPass = -1;
        if (LinkCode.complete(code)) {
            long now = server.getGameTime();
            for (Satellite satellite : SatelliteTracker.get(server).ofCode(code)) {
                satelliteCount++;
                // Searches from the block's centre over the next 24000 ticks in steps of 20, so
                // the result is exact only to within 20 ticks.
                long pass = satellite.orbit().nextPass(worldPosition.getX() + 0.5, worldPosition.getZ() + 0.5,
                        now, 24000, MissileConfig.radarEarthRadius, 20);
                // Keeps the smallest offset: at tick 1000, passes at 1100 then 1040 set nextPass
                // to 100, then 40.
                if (pass >= 0 && (nextPass < 0 || pass - now < nextPass)) nextPass = pass - now;
            }
        }
        // Syncs every second, even when nothing changed.
        sendData();
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean sneaking) {
        super.addToGoggleTooltip(tooltip, sneaking);
        tooltip.add(Component.literal("    ").append(getBlockState().getBlock().getName()).withStyle(ChatFormatting.GOLD));
        // Reuses the display source's lines so the tooltip and display links show the same text.
        for (Component line : new GroundStationDisplaySource().read(this))
            tooltip.add(Component.literal("     ").append(line).withStyle(ChatFormatting.GRAY));
        return true;
    }

    public GroundStationBlockEntity(BlockPos pos, BlockState state) {
        super(OrbitRegistry.STATION_ENTITY.get(), pos, state);
    }

    public String code() {
        return code;
    }

    public void setCode(String c) {
        // sanitize runs before the save mark and the sync, so the stored and sent code is the
        // sanitized form.
        this.code = LinkCode.sanitize(c);
        setChanged();
        sendData();
    }

    /**
     * Clients use the synced flag. On the server the dish must be loaded,
     * not on a ship, spinning fast enough, not overstressed and have a
     * complete code.
     */
    public boolean operational() {
        // With a null level this falls through to the server checks and fails level != null,
        // giving false.
        if (level != null && level.isClientSide) return online;
        return !isRemoved() && !isVirtual()
                && level != null && level.hasChunkAt(worldPosition)
                && level.getBlockEntity(worldPosition) == this
                && !ShipSpace.onShip(level, worldPosition)
                && Math.abs(getSpeed()) >= MissileConfig.minimumRpm
                && !isOverStressed()
                && LinkCode.complete(code);
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putString("Code", code);
        // Live results go only into client sync packets; saves keep just the code and the rest is
        // recomputed at the next server refresh.
        if (clientPacket) {
            tag.putBoolean("Online", online);
            tag.putInt("Satellites", satelliteCount);
            tag.putLong("NextPass", nextPass);
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        code = LinkCode.sanitize(tag.getString("Code"));
        if (clientPacket) {
            online = tag.getBoolean("Online");
            satelliteCount = tag.getInt("Satellites");
            nextPass = tag.getLong("NextPass");
        }
    }

}
