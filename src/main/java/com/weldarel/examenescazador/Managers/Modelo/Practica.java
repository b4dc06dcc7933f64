/*
 * Records one practice session over an exam and a topic: whether it was an exam simulation, its
 * start and end times and duration, and its counts of questions, right answers and wrong answers.
 * An instance can be built with every field, or with a subset that leaves the id, end and duration
 * at 0. It can also be built empty and filled by setters, which is how Firebase's data mapper
 * creates it. toContentValues turns it into a column map for an Android database insert or update,
 * and toString gives a one-line dump.
 */
package com.weldarel.examenescazador.Managers.Modelo;

import android.content.ContentValues;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

/**
 * Keys in Firebase data that have no matching property are ignored instead of producing a mapper
 * warning.
 */
@IgnoreExtraProperties
public class Practica implements Serializable {
    /**
     * practicaId is the session's own key, while examenId and temaId hold the ids of the exam and
     * topic it covered.
     */
    private long practicaId;
    private long examenId;
    private long temaId;
    private boolean simulacionExamen;
    /**
     * inicio, fin and duracion are longs set independently. No method here derives duracion from
     * inicio and fin, so callers must keep the three consistent.
     */
    private long inicio;
    private long fin;
    private long duracion;
    /**
     * The three counters are not checked against one another. Nothing here requires numeroAciertos
     * + numeroFallos to stay within numeroPreguntas.
     */
    private int numeroPreguntas;
    private int numeroAciertos;
    private int numeroFallos;

    public Practica(long practicaId, long examenId, long temaId, boolean simulacionExamen, long inicio, long fin, long duracion, int numeroPreguntas, int numeroAciertos, int numeroFallos) {
        this.practicaId = practicaId;
        this.examenId = examenId;
        this.temaId = temaId;
        this.simulacionExamen = simulacionExamen;
        this.inicio = inicio;
        this.fin = fin;
        this.duracion = duracion;
        this.numeroPreguntas = numeroPreguntas;
        this.numeroAciertos = numeroAciertos;
        this.numeroFallos = numeroFallos;
    }

    /**
     * Leaves practicaId, fin and duracion at 0, so they must be filled later through their setters
     * wherever they are needed.
     */
    public Practica(long examenId, long temaId, boolean simulacionExamen, long inicio, int numeroPreguntas, int numeroAciertos, int numeroFallos) {
        this.examenId = examenId;
        this.temaId = temaId;
        this.simulacionExamen = simulacionExamen;
        this.inicio = inicio;
        this.numeroPreguntas = numeroPreguntas;
        this.numeroAciertos = numeroAciertos;
        this.numeroFallos = numeroFallos;
    }

    /**
     * Firebase's mapper needs a public no-argument constructor to create the object before filling
     * it through setters.
     */
    public Practica() {
    }

    public long getDuracion() {
        return duracion;
    }

    public long getExamenId() {
        return examenId;
    }

    public long getFin() {
        return fin;
    }

    public long getInicio() {
        return inicio;
    }

    public int getNumeroAciertos() {
        return numeroAciertos;
    }

    public int getNumeroFallos() {
        return numeroFallos;
    }

    public int getNumeroPreguntas() {
        return numeroPreguntas;
    }

    public long getPracticaId() {
        return practicaId;
    }

    public long getTemaId() {
        return temaId;
    }

    public boolean isSimulacionExamen() {
        return simulacionExamen;
    }

    public void setDuracion(long duracion) {
        this.duracion = duracion;
    }

    public void setExamenId(long examenId) {
        this.examenId = examenId;
    }

    public void setFin(long fin) {
        this.fin = fin;
    }

    public void setInicio(long inicio) {
        this.inicio = inicio;
    }

    public void setNumeroAciertos(int numeroAciertos) {
        this.numeroAciertos = numeroAciertos;
    }

    public void setNumeroFallos(int numeroFallos) {
        this.numeroFallos = numeroFallos;
    }

    public void setNumeroPreguntas(int numeroPreguntas) {
        this.numeroPreguntas = numeroPreguntas;
    }

    public void setPracticaId(long practicaId) {
        this.practicaId = practicaId;
    }

    public void setSimulacionExamen(boolean simulacionExamen) {
        this.simulacionExamen = simulacionExamen;
    }

    public void setTemaId(long temaId) {
        this.temaId = temaId;
    }

    /**
     * practicaId is not written, so the map holds only the other nine fields. When the map goes to
     * SQLite, simulacionExamen is stored as a Boolean, which ends up as 1 or 0.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("examenId", examenId);
        contentValues.put("temaId", temaId);
        contentValues.put("simulacionExamen", simulacionExamen);
        contentValues.put("inicio", inicio);
        contentValues.put("fin", fin);
        contentValues.put("duracion", duracion);
        contentValues.put("numeroPreguntas", numeroPreguntas);
        contentValues.put("numeroAciertos", numeroAciertos);
        contentValues.put("numeroFallos", numeroFallos);
        return contentValues;
    }

    /**
     * Includes practicaId, unlike toContentValues, so a logged object also shows its key.
     */
    @Override
    public String toString() {
        return "Practica{" +
                "practicaId=" + practicaId +
                ", examenId=" + examenId +
                ", temaId=" + temaId +
                ", simulacionExamen=" + simulacionExamen +
                ", inicio=" + inicio +
                ", fin=" + fin +
                ", duracion=" + duracion +
                ", numeroPreguntas=" + numeroPreguntas +
                ", numeroAciertos=" + numeroAciertos +
                ", numeroFallos=" + numeroFallos +
                '}';
    }
}
