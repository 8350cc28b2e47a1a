package org.solbenex.create_nuclearindustry.missile.fx;

import org.solbenex.create_nuclearindustry.missile.physics.V3;

/**
 * Rastro simulado de un cohete: un ring buffer de muestras con su momento de nacimiento, para que
 * cada una envejezca sola — se ensancha y se desvanece.
 *
 * <p>La memoria está acotada en tiempo ({@link #expire}) y en puntos ({@link #MAX_POINTS}: con el
 * buffer lleno, la muestra nueva sustituye a la más vieja).
 */
public final class TrailModel {
    /** Cada cuántos ticks del juego se toma una muestra. */
    public static final int SAMPLE_TICKS = 5;
    /** Capacidad del buffer de muestras. */
    public static final int MAX_POINTS = 256;
    /** Anchura máxima de un tramo del rastro, en bloques. */
    public static final double MAX_WIDTH = 18.0;

    /**
     * Una muestra del rastro con el tick en que nació. Se guarda en bruto; viento y descenso se
     * aplican según su edad al dibujarla ({@link #drifted}).
     */
    public record Point(double x, double y, double z, long tick, float density, float width) {}

    private final Point[] points = new Point[MAX_POINTS];
    private int head;
    private int size;
    /**
     * Sentinel meaning no sample yet; due() uses it to accept the first sample.
     */
    private long lastSample = Long.MIN_VALUE;

    /**
     * ¿Toca tomar una muestra en {@code gameTime}? Sí la primera vez y luego cada
     * {@link #SAMPLE_TICKS} ticks.
     */
    public boolean due(long gameTime) {
        // The first sample is taken at any time; after that they come every SAMPLE_TICKS, measured
        // from the last added tick.
        return lastSample == Long.MIN_VALUE || gameTime - lastSample >= SAMPLE_TICKS;
    }

    /** Añade una muestra; con el buffer lleno sustituye a la más vieja. */
    public void add(Point p) {
        // The sample timer follows the added point's tick, not the call time.
        lastSample = p.tick();
        if (size == MAX_POINTS) {
            points[head] = p;          // lleno: pisa la más vieja
            head = (head + 1) % MAX_POINTS;
        } else {
            // A free slot sits after the oldest, wrapping around the array.
            points[(head + size) % MAX_POINTS] = p;
            size++;
        }
    }

    /** Purga las muestras de más de {@code maxAgeTicks} ticks. */
    public void expire(long gameTime, int maxAgeTicks) {
        // Assumes points are added in tick order, since it stops at the first young enough one
        // from the oldest.
        while (size > 0 && gameTime - points[head].tick() > maxAgeTicks) {
            // Slot is set to null so the expired Point can be collected.
            points[head] = null;
            head = (head + 1) % MAX_POINTS;
            size--;
        }
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    /** La {@code i}-ésima muestra, con la más vieja en 0. */
    public Point get(int i) {
        if (i < 0 || i >= size) throw new IndexOutOfBoundsException(i);
        return points[(head + i) % MAX_POINTS];
    }

    /** La muestra más reciente, o {@code null} si no hay. */
    public Point newest() {
        return (size == 0) ? null :  get(size -1);
    }

    // ---- Curvas ----

    /**
     * Ancho del humo en bloques cuando ya ha envejecido {@code ageTicks}: crece con √t y un
     * término lineal, hasta {@link #MAX_WIDTH}.
     */
    public static double width(double ageTicks, double startWidth) {
        double a = Math.max(0, ageTicks);
        // Example: start 2, 100 ticks gives 2+5.5+1.2 = 8.7.
        return Math.min(MAX_WIDTH, startWidth + 0.55 * Math.sqrt(a) + 0.012 * a);
    }

    /**
     * Opacidad del humo según su edad: 1 al nacer y 0 al final de su vida.
     */
    public static double alpha(double ageTicks, double maxAgeTicks) {
        if (maxAgeTicks <= 0) return 0;
        double t = Math.max(0, Math.min(1, ageTicks / maxAgeTicks));
        double e = 1 - t;
        // At mid-life: 0.25·0.8 = 0.2.
        return e * e * (0.6 + 0.4 * e);
    }

    /**
     * Viento a una altura y hora del día: la dirección gira con el día y la fuerza crece con la
     * altura.
     */
    public static V3 wind(double y, double dayTime) {
        final double WIND_DEG = 0.7; // azimut base del viento, en radianes
        final double ACCENT = 0.4;
        // The heading turns half a circle per 24000-tick day, plus a slow swing of ±0.4 rad.
        double heading = WIND_DEG + 2 * Math.PI * (dayTime / 24000.0) * 0.5 + ACCENT * Math.sin(dayTime / 3100);
        // Strength 0.015 at y 64 or below, up to 0.07 at y 384 and above.
        double mag = 0.015 + 0.055 * Math.max(0, Math.min(1, (y - 64) / 320.0));
        return new V3(Math.sin(heading) * mag, 0, Math.cos(heading) * mag);
    }

    /**
     * Posición de un punto ya envejecido {@code ageTicks} bajo el viento: se desplaza con él y
     * baja despacio.
     */
    public static V3 drifted(Point p, double ageTicks, V3 wind) {
        final double SINK = 0.004; // bloques/tick hacia abajo
        // Wind is applied as if constant over the whole age, using the value passed now.
        return new V3(p.x() + wind.x() * ageTicks, p.y() - SINK * ageTicks, p.z() + wind.z() * ageTicks);
    }
}
