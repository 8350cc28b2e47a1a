package org.solbenex.create_nuclearindustry.data;

/** The interceptor system's own lang keys: the kill vehicle and the silo's interceptor rows. */
final class InterceptorSiloLang {

    private InterceptorSiloLang() {
    }

    static void add() {
        // This key and the next both read "Kill Vehicle", but they are separate keys for the
        // section header and the screen section, so each must stay.
        LangEntries.add("silo.create_nuclearindustry.section.kill_vehicle", "Kill Vehicle", "Vehículo de impacto");
        LangEntries.add("silo.create_nuclearindustry.screen.section.kill_vehicle", "Kill Vehicle", "Vehículo de impacto");
        LangEntries.add("silo.create_nuclearindustry.screen.kill_vehicle", "Kill vehicle", "Vehículo de impacto");
        LangEntries.add("silo.create_nuclearindustry.screen.exo_only", "Exoatmospheric only", "Solo exoatmosférico");
        LangEntries.add("silo.create_nuclearindustry.screen.interceptor_controlled",
                "Controlled by a command table or automatic defence", "Controlado por una mesa de mando o defensa automática");
        LangEntries.add("silo.create_nuclearindustry.goggles.interceptor_standby", "Interceptor standing by", "Interceptor en espera");
        // %1$s is the explicit first argument, the threat's radar designation (which carries its own
        // T-), so a translation can move it without mixing up the arguments.
        LangEntries.add("silo.create_nuclearindustry.goggles.engaging", "Engaging %1$s", "Intercepción en %1$s");
        // The display rows repeat the Goggles texts under their own keys, so each surface can be
        // reworded on its own.
        LangEntries.add("silo.create_nuclearindustry.display.interceptor_standby", "Interceptor standing by", "Interceptor en espera");
        LangEntries.add("silo.create_nuclearindustry.display.engaging", "Engaging %1$s", "Intercepción en %1$s");
    }
}
