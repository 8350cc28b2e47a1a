/*
 * Generates the maintenance area's data: English and Spanish text for the maintenance kit, part
 * health, incidents, control room alarms and JEI info pages, the kit's item model, and a
 * server-side recipe provider. All work goes through the single INSTANCE, whose three overrides of
 * AreaDataGen hooks each feed a different output. lang writes the kit's own messages and then
 * calls four private helpers in a fixed order. Every LangEntries.add call pairs one key with its
 * English text and then its Spanish text. The recipe provider is wrapped in Named, so the data
 * generator reports it under a readable label instead of the provider's own name.
 */
package org.solbenex.create_nuclearindustry.data;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;

import org.solbenex.create_nuclearindustry.data.recipe.MaintenanceRecipes;
import org.solbenex.create_nuclearindustry.maintenance.MaintenanceRegistry;
import org.solbenex.create_nuclearindustry.maintenance.incident.IncidentType;

final class MaintenanceDataGen extends AreaDataGen {

    /**
     * Sole instance: the constructor is private, so every area hook runs on this one stateless
     * object.
     */
    static final MaintenanceDataGen INSTANCE = new MaintenanceDataGen();

    private MaintenanceDataGen() {}

    @Override
    void lang() {
        // The kit's display name comes first; the status messages after it share the item key
        // prefix k, so each add call supplies only the suffix, for example k + "hint".
        LangEntries.item("maintenance_kit", "Maintenance Kit", "Kit de mantenimiento");
        String k = "item.create_nuclearindustry.maintenance_kit.";
        // The hint names all three machine kinds and the state each must be in, matching the
        // conditions spelled out in not_stopped and no_machine.
        LangEntries.add(k + "hint", "Use on a reactor in a refuelling outage, or on a stopped "
                        + "steam generator or turbine",
                "Úsalo en un reactor en parada de recarga, o en un generador de vapor "
                        + "o una turbina parados");
        LangEntries.add(k + "mended", "Parts serviced", "Piezas revisadas");
        LangEntries.add(k + "nothing_to_do", "Nothing needs servicing",
                "No hay nada que revisar");
        // The outage conditions given here (cold, every rod in) are the same ones the
        // refuelling_outage JEI page describes, so the two texts must change together.
        LangEntries.add(k + "not_stopped", "Stop it first: a reactor needs a refuelling outage "
                        + "(cold, every rod in)",
                "Detenlo antes: un reactor necesita una parada de recarga (en frío, "
                        + "con todas las barras dentro)");
        LangEntries.add(k + "no_machine", "Not part of a reactor, steam generator or turbine",
                "No forma parte de un reactor, un generador de vapor o una turbina");

        parts();
        incidents();
        controlRoom();
        jei();
    }

    /** Per-component health, stuck equipment, the outage state and the goggles. */
    private static void parts() {
        String m = "create_nuclearindustry.maintenance.";
        // The part line takes three arguments (part name, condition word, percentage), and %%
        // prints a literal percent sign. For example, "Turbine blades", "worn" and 42 give
        // "Turbine blades: worn (42%)" in English and "Álabes de la turbina: desgastado (42 %)" in
        // Spanish, which puts a space before the sign.
        LangEntries.add(m + "part", "%s: %s (%s%%)", "%s: %s (%s %%)");
        LangEntries.add(m + "part.rod_drives", "Control rod drives", "Mecanismos de las barras");
        LangEntries.add(m + "part.relief_valve", "Relief valve", "Válvula de alivio");
        LangEntries.add(m + "part.sg_tubes", "Steam generator tubes", "Tubos del generador de vapor");
        LangEntries.add(m + "part.turbine_blades", "Turbine blades", "Álabes de la turbina");
        // The four condition words fill the second argument of the part line. Only "poor" also
        // tells the player what to do.
        LangEntries.add(m + "condition.good", "good", "bien");
        LangEntries.add(m + "condition.worn", "worn", "desgastado");
        LangEntries.add(m + "condition.poor", "poor: service it", "mal: revísalo");
        LangEntries.add(m + "condition.failed", "FAILED", "AVERIADO");
        // Two arguments: the drive that jammed and the percentage its rods stay at. stuck_channel
        // below takes the same two.
        LangEntries.add(m + "stuck_rod", "Control rod drive %s jammed at the SCRAM: its rods "
                        + "stay at %s%%",
                "El mecanismo de barras %s se ha atascado en el SCRAM: sus barras "
                        + "se quedan al %s %%");
        LangEntries.add(m + "stuck_channel", "Rod channel %s stuck at %s%% until serviced",
                "Canal de barras %s atascado al %s %% hasta revisarlo");
        LangEntries.add(m + "earthquake", "Earthquake! (%s)", "¡Terremoto! (%s)");
        // These keys belong to other blocks' namespaces (reactor, radiograph, steam generator,
        // turbine), so they are written out in full rather than built from m.
        LangEntries.add("create_nuclearindustry.reactor.message.seismic_scram",
                "Seismic trip: SCRAM signal on",
                "Disparo sísmico: señal de SCRAM activada");
        LangEntries.add("create_nuclearindustry.radiograph.reactor.outage",
                "In a refuelling outage: fuel and repairs may go in",
                "En parada de recarga: se puede cargar combustible y reparar");
        LangEntries.add("create_nuclearindustry.steam_generator.goggles.rupture",
                "TUBE RUPTURE: primary leaking into the secondary",
                "ROTURA DE TUBO: el primario se fuga al secundario");
        LangEntries.add("create_nuclearindustry.turbine.goggles.tripped",
                "Tripped on vibration: service the blades",
                "Disparada por vibración: revisa los álabes");
    }

    /** The incident log, its incident types and the incident command. */
    private static void incidents() {
        String i = "create_nuclearindustry.incident.";
        // The INES label takes the rating as its one argument. off_scale is a single dash in both
        // languages.
        LangEntries.add(i + "ines", "INES %s", "INES %s");
        LangEntries.add(i + "off_scale", "—", "—");
        // A log line takes four arguments in order: day, bracketed tag, incident type text and
        // location.
        LangEntries.add(i + "line", "Day %s: [%s] %s at %s", "Día %s: [%s] %s en %s");
        LangEntries.add(i + "none", "No incidents logged", "Sin incidentes registrados");
        // Each row is {key suffix, English, Spanish}. There are fourteen rows, which the check
        // below compares with the number of IncidentType constants.
        String[][] types = {
                {"scram", "Automatic SCRAM", "SCRAM automático"},
                {"seismic_scram", "Seismic SCRAM", "SCRAM sísmico"},
                {"turbine_trip", "Turbine trip", "Disparo de turbina"},
                {"stuck_rod", "Stuck control rod", "Barra de control atascada"},
                {"relief_valve_stuck", "Relief valve stuck open",
                        "Válvula de alivio atascada abierta"},
                {"sg_tube_rupture", "Steam generator tube rupture",
                        "Rotura de tubo del generador de vapor"},
                {"core_damage", "Fuel damage", "Daño del combustible"},
                {"vessel_breach", "Pressure vessel breach",
                        "Rotura de la vasija de presión"},
                {"meltdown", "Core meltdown", "Fusión del núcleo"},
                {"earthquake", "Earthquake", "Terremoto"},
                {"detonation", "Detonation", "Detonación"},
                {"drill", "Emergency drill", "Simulacro de emergencia"},
                {"engine_failure", "Rocket engine failure", "Fallo de motor cohete"},
                {"hydrogen_explosion", "Reactor building hydrogen explosion",
                        "Explosión de hidrógeno en el edificio del reactor"},
        };
        // Every IncidentType needs its label; a missing one fails the data run here.
        if (types.length != IncidentType.values().length) {
            throw new IllegalStateException("every incident type needs a name");
        }
        // Each row becomes a key such as create_nuclearindustry.incident.type.scram, with row[1]
        // as the English text and row[2] as the Spanish.
        for (String[] type : types) {
            LangEntries.add(i + "type." + type[0], type[1], type[2]);
        }
        // Feedback for the incident command lives under the commands namespace rather than the
        // incident prefix.
        String c = "commands.create_nuclearindustry.incident.";
        // Two arguments: how many entries are shown, then the total logged.
        LangEntries.add(c + "list", "Incident log, newest %s of %s:",
                "Registro de incidentes, los %s más recientes de %s:");
        LangEntries.add(c + "drill", "Drill: plant alarm sounded at %s",
                "Simulacro: alarma de la central activada en %s");
        // Three arguments: the magnitude, the location and the number of reactors that scrammed.
        LangEntries.add(c + "earthquake", "Magnitude %s earthquake at %s; %s reactors scrammed",
                "Terremoto de magnitud %s en %s; %s reactores en SCRAM");
        LangEntries.add(c + "no_machine", "No machine there for a %s",
                "No hay ninguna máquina ahí para %s");
        LangEntries.add(c + "triggered", "%s set off at %s", "%s provocado en %s");
        // The three kind keys reuse the ids of the stuck_rod, sg_tube_rupture and turbine_trip
        // incident types, in lower-case phrasing.
        LangEntries.add(c + "kind.stuck_rod", "stuck control rod", "barra de control atascada");
        LangEntries.add(c + "kind.sg_tube_rupture", "steam generator tube rupture",
                "rotura de tubo del generador de vapor");
        LangEntries.add(c + "kind.turbine_trip", "turbine trip", "disparo de turbina");
        // Name for the incident log as a display source. Like the keys above outside i, it is
        // written in full.
        LangEntries.add("create_nuclearindustry.display_source.incident_log",
                "Incident Log", "Registro de incidentes");
    }

    /** The maintenance alarm metrics, their short annunciator labels and the preset. */
    private static void controlRoom() {
        String metric = "create_nuclearindustry.alarm.metric.";
        LangEntries.add(metric + "component_wear", "Reactor parts' health below",
                "Salud de las piezas del reactor por debajo de");
        LangEntries.add(metric + "blade_wear", "Turbine blades' health below",
                "Salud de los álabes de la turbina por debajo de");
        LangEntries.add(metric + "refuelling_outage", "Reactor in a refuelling outage",
                "Reactor en parada de recarga");
        String a = "create_nuclearindustry.annunciator.";
        // Each short annunciator label shares its suffix with one of the three metric keys above.
        LangEntries.add(a + "short.component_wear", "COMP WORN", "PIEZA GASTADA");
        LangEntries.add(a + "short.blade_wear", "BLADES WORN", "ÁLABES GASTADOS");
        LangEntries.add(a + "short.refuelling_outage", "OUTAGE", "PARADA");
        // p is used twice: as the preset's own name key and as the prefix of its numbered lines.
        String p = a + "preset.maintenance";
        LangEntries.add(p, "Maintenance", "Mantenimiento");
        // en and es run in parallel by index and both hold six entries. The loop bounds on
        // en.length, so es must be at least as long.
        String[] en = {"MAINT DUE", "COMP WORN", "COMP FAILED", "OUTAGE",
                "SCRAM", "CORE DAMAGE"};
        String[] es = {"REVISIÓN", "PIEZA GASTADA", "PIEZA AVERIADA", "PARADA",
                "SCRAM", "DAÑO NÚCLEO"};
        for (int n = 0; n < en.length; n++) {
            // Numbering starts at 1: n = 0 writes preset.maintenance.1 with "MAINT
            // DUE"/"REVISIÓN", and n = 5 writes preset.maintenance.6 with "CORE DAMAGE"/"DAÑO
            // NÚCLEO".
            LangEntries.add(p + "." + (n + 1), en[n], es[n]);
        }
    }

    /**
     * Writes three long JEI info texts under one prefix: the kit's wear and repair rules, the
     * refuelling outage and the incident log. Each is English first, then Spanish.
     */
    private static void jei() {
        String p = "jei.create_nuclearindustry.info.";
        LangEntries.add(p + "maintenance_kit",
                "Plant parts wear with use: a fission reactor's control rod drives "
                        + "(with its power and at every SCRAM) and relief valve (at "
                        + "every lift), a steam generator's tubes (while they move "
                        + "heat, four times faster boiling dry) and a turbine's "
                        + "blades (with the steam they expand). Worn, they fail: a "
                        + "rod jams at a SCRAM and stays where it was, the relief "
                        + "valve sticks open more often, a tube bursts and leaks "
                        + "primary coolant into the secondary side (which then "
                        + "irradiates its surroundings), the turbine trips on "
                        + "vibration. Goggles and the Radiography Camera show their "
                        + "state. The Maintenance Kit mends them: on a reactor in a "
                        + "refuelling outage, or on a steam generator or turbine "
                        + "that is stopped. A Deployer can use it.",
                "Las piezas de una central se desgastan con el uso: los "
                        + "mecanismos de las barras de control de un reactor de "
                        + "fisión (con su potencia y en cada SCRAM) y su válvula de "
                        + "alivio (en cada apertura), los tubos de un generador de "
                        + "vapor (mientras transfieren calor, cuatro veces más "
                        + "rápido en seco) y los álabes de una turbina (con el "
                        + "vapor que expanden). Desgastadas, fallan: una barra se "
                        + "atasca en un SCRAM y se queda donde estaba, la válvula "
                        + "de alivio se queda abierta más a menudo, un tubo revienta "
                        + "y fuga refrigerante primario al secundario (que entonces "
                        + "irradia lo que lo rodea), la turbina se dispara por "
                        + "vibración. Las gafas y la cámara de radiografía muestran "
                        + "su estado. El kit de mantenimiento las repara: en un "
                        + "reactor en parada de recarga, o en un generador de vapor "
                        + "o una turbina parados. Un Deployer también puede usarlo.");
        // Both languages name the server option maintenance.requireRefuellingOutage word for word.
        // They also give the 100 °C core limit as a fixed number in the text.
        LangEntries.add(p + "refuelling_outage",
                "A fission reactor takes fresh fuel only in a refuelling outage: "
                        + "formed, shut down cold (core under 100 °C) with every "
                        + "control rod in. Then the fuel ports take new assemblies "
                        + "and its parts can be serviced. The radiograph and the "
                        + "control room's Refuelling outage alarm show it. Servers "
                        + "can turn this off (maintenance.requireRefuellingOutage).",
                "Un reactor de fisión solo admite combustible nuevo en una parada "
                        + "de recarga: formado, parado en frío (núcleo por debajo "
                        + "de 100 °C) y con todas las barras de control dentro. "
                        + "Entonces los puertos de combustible aceptan elementos "
                        + "nuevos y se pueden revisar sus piezas. La radiografía y "
                        + "la alarma de parada de recarga de la sala de control lo "
                        + "muestran. Los servidores pueden desactivarlo "
                        + "(maintenance.requireRefuellingOutage).");
        // The INES ratings and the /nuclear incident list command appear here only as prose, so
        // the text must be edited by hand if either one changes.
        LangEntries.add(p + "incident_log",
                "The server keeps a log of plant incidents rated on the INES "
                        + "scale: automatic and seismic SCRAMs, turbine trips (0), "
                        + "stuck rods and relief valves (1), tube ruptures (2), "
                        + "fuel damage (4), meltdowns (5, up to 7 with no "
                        + "containment), plus earthquakes, detonations and drills. "
                        + "Players nearby hear of anything from INES 1 up. A "
                        + "Display Link on a reactor controller or a seismic "
                        + "detector shows the newest entries; operators read it "
                        + "with /nuclear incident list. Natural earthquakes now "
                        + "and then shake the ground: seismic detectors record "
                        + "them, and a reactor shaken past its seismic trip scrams.",
                "El servidor lleva un registro de incidentes de las centrales "
                        + "clasificados en la escala INES: SCRAM automáticos y "
                        + "sísmicos, disparos de turbina (0), barras y válvulas de "
                        + "alivio atascadas (1), roturas de tubo (2), daño del "
                        + "combustible (4), fusiones del núcleo (5, hasta 7 sin "
                        + "contención), además de terremotos, detonaciones y "
                        + "simulacros. Los jugadores cercanos se enteran de todo "
                        + "lo que sea INES 1 o más. Un Display Link en un "
                        + "controlador de reactor o en un detector sísmico muestra "
                        + "las entradas más recientes; los operadores lo leen con "
                        + "/nuclear incident list. De vez en cuando la tierra "
                        + "tiembla: los detectores sísmicos registran los "
                        + "terremotos, y un reactor sacudido por encima de su "
                        + "disparo sísmico entra en SCRAM.");
    }

    @Override
    void itemModels(NuclearItemModelProvider provider) {
        // basicItem gives the kit a flat item model built from its registered item.
        provider.basicItem(MaintenanceRegistry.MAINTENANCE_KIT.get());
    }

    @Override
    void addProviders(GatherDataEvent event, DataGenerator generator,
                      PackOutput output, CompletableFuture<HolderLookup.Provider> lookup,
                      ExistingFileHelper existingFiles) {
        // includeServer() decides whether the provider is added: recipes are server data, so they
        // are generated only when a server data run is requested.
        generator.addProvider(event.includeServer(),
                new Named("Maintenance crafting recipes",
                        new MaintenanceRecipes(output, lookup)));
    }

    /** Runs a provider under the given name. */
    private record Named(String name, DataProvider provider) implements DataProvider {
        @Override
        public CompletableFuture<?> run(CachedOutput output) {
            // run hands the output straight to the wrapped provider, so files are written exactly
            // as that provider writes them. Only the reported name differs.
            return provider.run(output);
        }

        @Override
        public String getName() {
            // Returns the label given at construction; DataGenerator uses a provider's name when
            // it reports the provider.
            return name;
        }
    }
}
