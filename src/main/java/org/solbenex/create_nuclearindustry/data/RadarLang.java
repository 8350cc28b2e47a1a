/*
 * Registers the missile radar's English and Spanish strings by passing a key, an English text and
 * a Spanish text to LangEntries. The public add method does all of this in one pass. Most keys are
 * built by two private helpers: entry prefixes radar.create_nuclearindustry., and screen puts
 * screen. in front before going through entry. The display-source, Control Room, alarm,
 * annunciator, monitor and control-module keys are written out whole with LangEntries.add. Many
 * texts are format strings whose %s slots the callers fill, so each Spanish line keeps the same
 * number and order of slots as its English one.
 */
package org.solbenex.create_nuclearindustry.data;

/**
 * English + Spanish text of the missile radar: its status and track lines, its screen, the
 * display sources, the Control Room kind and alarm metrics, and the monitor and module readings.
 */
public final class RadarLang {

    /** Writes every radar and missile-alarm line into the shared tables. */
    public static void add() {
        // Called with the bare missile_radar key and the block's two names, outside the radar root
        // used by the entries below.
        LangEntries.block("missile_radar", "Missile Radar", "Radar de misiles");

        // -- status, track and phase lines ------------------------------------------------------
        entry("online", "Online · tracking", "Operativo · en seguimiento");
        // Full keys come from entry; for example, offline becomes
        // radar.create_nuclearindustry.offline.
        entry("offline", "Offline · rotation required", "Apagado · necesita rotación");
        entry("static_only", "Static installation required", "Requiere instalación estática");
        entry("contacts", "Tracks: %s", "Trazas: %s");
        // Two slots are filled in order: the threat count first, then the seconds to the first
        // impact, and the Spanish line keeps that order.
        entry("threats", "Threats: %s · first impact in %s s", "Amenazas: %s · primer impacto en %s s");
        entry("network", "Network %s", "Red %s");
        entry("no_network", "No network code", "Sin código de red");
        entry("clear", "No tracks", "Sin trazas");
        // Four bare slots with only the s unit fixed after the second one, so both languages share
        // one layout and the caller supplies every word of a track line.
        entry("track_line", "%s %s s %s %s", "%s %s s %s %s");
        entry("impact", "Impact: %s s", "Impacto: %s s");
        entry("origin", "Origin: %s", "Origen: %s");
        entry("unknown", "Unknown", "Desconocido");
        // Position and velocity each take one slot, so the caller formats all three axes into a
        // single string.
        entry("position", "Position X/Y/Z: %s", "Posición X/Y/Z: %s");
        entry("velocity", "Velocity X/Y/Z: %s", "Velocidad X/Y/Z: %s");
        entry("target", "Predicted impact: %s", "Impacto previsto: %s");
        // Long phase names, one key per phase under phase.; the short forms below use the same
        // five suffixes.
        entry("phase.boost", "BOOST", "IMPULSO");
        entry("phase.midcourse", "MIDCOURSE", "CRUCERO");
        entry("phase.reentry", "REENTRY", "REENTRADA");
        entry("phase.terminal", "TERMINAL", "TERMINAL");
        entry("phase.impact", "IMPACT", "IMPACTO");
        entry("scope.unlinked", "Link a radar", "Enlaza un radar");
        entry("scope.no_signal", "No signal", "Sin señal");
        // Three-letter forms of the same five phases, under phase_short. so they do not clash with
        // the long names.
        entry("phase_short.boost", "BST", "IMP");
        entry("phase_short.midcourse", "MID", "CRU");
        entry("phase_short.reentry", "REN", "REE");
        entry("phase_short.terminal", "TRM", "TER");
        entry("phase_short.impact", "IMP", "IMP");

        // -- the radar screen --------------------------------------------------------------------
        screen("online", "ONLINE · %s TRK · %s THR", "OPERATIVO · %s TRZ · %s AMZ");
        // Screen keys gain screen. before the radar root, so offline here becomes
        // radar.create_nuclearindustry.screen.offline and does not clash with the offline status
        // line above.
        screen("offline", "NO ROTATION", "SIN ROTACIÓN");
        screen("static", "STATIC ONLY", "SOLO ESTÁTICO");
        screen("range", "R %s", "R %s");
        screen("zone", "ZONE %s", "ZONA %s");
        screen("zone_any", "ZONE: ANY", "ZONA: TODO");
        screen("zone_edit", "SET ZONE", "FIJAR ZONA");
        // The head. keys hold the short column headings: track, phase, range and ETA.
        screen("head.track", "TRK", "TRZ");
        screen("head.phase", "PH", "FS");
        screen("head.range", "RNG", "DIST");
        screen("head.eta", "ETA", "ETA");
        // The three filter. labels match the three choices that tip.filter describes: every track,
        // threats to the zone, and rockets still burning.
        screen("filter.all", "ALL", "TODO");
        screen("filter.threat", "THREAT", "AMENAZA");
        screen("filter.boost", "BOOST", "IMPULSO");
        screen("ack", "ACK", "ENTERADO");
        screen("net", "NET", "RED");
        screen("no_tracks", "NO TRACKS", "SIN TRAZAS");
        screen("no_track", "NO TRACK SELECTED", "NINGUNA TRAZA");
        screen("threat", "THREAT", "AMENAZA");
        screen("alt", "ALT %s", "ALT %s");
        screen("spd", "SPD %s", "VEL %s");
        screen("apo", "APO %s", "APO %s");
        screen("eta", "ETA %s", "ETA %s");
        screen("impact", "IMPACT %s %s", "IMPACTO %s %s");
        // The bearing slot comes before a literal degree sign in both languages, and range is the
        // second slot.
        screen("bearing", "BRG %s° RNG %s", "RUMBO %s° DIST %s");
        screen("sensors", "SENSORS %s · NET %s", "SENSORES %s · RED %s");
        screen("tip.zoom_out", "Zoom out (or scroll over the scope)",
                "Alejar (o rueda sobre la pantalla)");
        screen("tip.zoom_in", "Zoom in (or scroll over the scope)",
                "Acercar (o rueda sobre la pantalla)");
        screen("tip.centre", "Centre the scope on the radar again. Drag the scope to look elsewhere.",
                "Vuelve a centrar la pantalla en el radar. Arrastra la pantalla para mirar a otro sitio.");
        // The long tooltips are joined with + only to keep source lines short; each still becomes
        // one string per language.
        screen("tip.zone", "Defended zone: switch on, click the scope to centre it and scroll to size"
                        + " it. Its redstone output only answers tracks that come down in it; with no"
                        + " zone, every track.",
                "Zona defendida: actívala, haz clic en la pantalla para centrarla y usa la rueda"
                        + " para su tamaño. Su salida de redstone solo responde a trazas que caen en"
                        + " ella; sin zona, a todas.");
        screen("tip.filter", "Show every track, only threats to the zone, or only rockets still burning",
                "Muestra todas las trazas, solo las amenazas a la zona o solo los cohetes aún encendidos");
        screen("tip.ack", "Acknowledge: silences the klaxon. The redstone output stays on while the"
                        + " threat lasts.",
                "Enterado: silencia la sirena. La salida de redstone sigue activa mientras dure la amenaza.");
        screen("tip.code", "Network code: radars with the same four letters or digits share what they see",
                "Código de red: los radares con las mismas cuatro letras o cifras comparten lo que ven");
        screen("tip.sort", "Sort by name, range or time to impact",
                "Ordena por nombre, distancia o tiempo hasta el impacto");

        // -- the display sources -----------------------------------------------------------------
        String source = "create_nuclearindustry.display_source.";
        // Display-source keys are written whole under create_nuclearindustry.display_source.,
        // outside the radar root, so entry is not used.
        LangEntries.add(source + "missile_radar", "Radar Summary", "Resumen del radar");
        LangEntries.add(source + "missile_radar_tracks", "Radar Tracks", "Trazas del radar");
        LangEntries.add(source + "missile_radar_threats", "Radar Threats", "Amenazas del radar");

        // -- the Control Room: the kind it gives the radar, and the alarms it can raise ----------
        LangEntries.add("create_nuclearindustry.control_room.kind.radar",
                "Missile radar", "Radar de misiles");
        // Alarm metric names; the annunciator lines below give upper-case short forms of the same
        // two metrics.
        LangEntries.add("create_nuclearindustry.alarm.metric.radar_track",
                "Radar track", "Traza de radar");
        LangEntries.add("create_nuclearindustry.alarm.metric.radar_threat",
                "Radar threat to zone", "Amenaza de radar a la zona");
        LangEntries.add("create_nuclearindustry.annunciator.short.radar_track", "RADAR TRACK", "TRAZA RADAR");
        LangEntries.add("create_nuclearindustry.annunciator.short.radar_threat", "RADAR THREAT", "AMENAZA RADAR");

        // the monitor entries, and the control module readings
        String monitor = "create_nuclearindustry.monitor.";
        // Monitor keys are full keys under create_nuclearindustry.monitor.; the last two are
        // lower-case values rather than labels.
        LangEntries.add(monitor + "radar_tracks", "Tracks", "Trazas");
        LangEntries.add(monitor + "radar_threats", "Threats", "Amenazas");
        LangEntries.add(monitor + "radar_eta", "First impact", "Primer impacto");
        LangEntries.add(monitor + "radar_range", "Reach", "Alcance");
        LangEntries.add(monitor + "radar_offline", "offline", "apagado");
        LangEntries.add(monitor + "radar_all", "whole world", "todo el mundo");
        // Control-module readings use their own root, held in a local string like monitor above.
        String reading = "create_nuclearindustry.control_module.reading.";
        LangEntries.add(reading + "radar_tracks", "Radar tracks", "Trazas de radar");
        LangEntries.add(reading + "radar_threats", "Radar threats", "Amenazas de radar");
    }

    // Screen lines live under "screen." inside the radar's root.
    private static void screen(String key, String en, String es) {
        // Goes through entry, so screen("zone", ...) ends up as
        // radar.create_nuclearindustry.screen.zone.
        entry("screen." + key, en, es);
    }

    /** Under the radar's root, {@code radar.create_nuclearindustry.}. */
    private static void entry(String key, String en, String es) {
        // Every radar-rooted key, whether it comes from add or from screen, gets this same prefix
        // here.
        LangEntries.add("radar.create_nuclearindustry." + key, en, es);
    }

    /**
     * Private so the class is never instantiated; all of its members are static.
     */
    private RadarLang() {
    }
}
