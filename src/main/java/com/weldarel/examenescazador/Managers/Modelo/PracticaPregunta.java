/*
 * Records a single answered question inside a practice session. It holds the session, exam, topic
 * and question it refers to, the question's position in the session, the answer chosen and the
 * correct answer. It can be built with every field, or empty for Firebase's mapper and filled by
 * setters. toContentValues converts it into a column map for an Android database.
 */
package com.weldarel.examenescazador.Managers.Modelo;

import android.content.ContentValues;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

/**
 * Firebase keys with no matching property are ignored rather than warned about.
 */
@IgnoreExtraProperties
public class PracticaPregunta implements Serializable {
    /**
     * The four long ids tie this answer to its session, exam, topic and question.
     */
    private long practicaId;
    private long examenId;
    private long temaId;
    private long preguntaId;
    /**
     * numeroPregunta is the position of the question within the session, kept separately from
     * preguntaId.
     */
    private int numeroPregunta;
    /**
     * No method here compares respuesta with respuestaCorrecta or checks their range. A caller
     * that wants to know whether the answer was right must compare them itself; for example,
     * respuesta 2 against respuestaCorrecta 2 is a match.
     */
    private int respuesta;
    private int respuestaCorrecta;

    public PracticaPregunta(long practicaId, long examenId, long temaId, long preguntaId, int numeroPregunta, int respuesta, int respuestaCorrecta) {
        this.practicaId = practicaId;
        this.examenId = examenId;
        this.temaId = temaId;
        this.preguntaId = preguntaId;
        this.numeroPregunta = numeroPregunta;
        this.respuesta = respuesta;
        this.respuestaCorrecta = respuestaCorrecta;
    }

    /**
     * Public no-argument constructor that Firebase's mapper uses before filling fields through
     * setters.
     */
    public PracticaPregunta() {
    }

    public long getExamenId() {
        return examenId;
    }

    public int getNumeroPregunta() {
        return numeroPregunta;
    }

    public long getPracticaId() {
        return practicaId;
    }

    public long getPreguntaId() {
        return preguntaId;
    }

    public int getRespuesta() {
        return respuesta;
    }

    public int getRespuestaCorrecta() {
        return respuestaCorrecta;
    }

    public long getTemaId() {
        return temaId;
    }

    public void setExamenId(long examenId) {
        this.examenId = examenId;
    }

    public void setNumeroPregunta(int numeroPregunta) {
        this.numeroPregunta = numeroPregunta;
    }

    public void setPracticaId(long practicaId) {
        this.practicaId = practicaId;
    }

    public void setPreguntaId(long preguntaId) {
        this.preguntaId = preguntaId;
    }

    public void setRespuesta(int respuesta) {
        this.respuesta = respuesta;
    }

    public void setRespuestaCorrecta(int respuestaCorrecta) {
        this.respuestaCorrecta = respuestaCorrecta;
    }

    public void setTemaId(long temaId) {
        this.temaId = temaId;
    }

    /**
     * Unlike Practica.toContentValues, this writes practicaId along with the other six fields, so
     * the map holds seven columns.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("practicaId", practicaId);
        contentValues.put("examenId", examenId);
        contentValues.put("temaId", temaId);
        contentValues.put("preguntaId", preguntaId);
        contentValues.put("numeroPregunta", numeroPregunta);
        contentValues.put("respuesta", respuesta);
        contentValues.put("respuestaCorrecta", respuestaCorrecta);
        return contentValues;
    }

    @Override
    public String toString() {
        return "PracticaPregunta{" +
                "practicaId=" + practicaId +
                ", examenId=" + examenId +
                ", temaId=" + temaId +
                ", preguntaId=" + preguntaId +
                ", numeroPregunta=" + numeroPregunta +
                ", respuesta=" + respuesta +
                ", respuestaCorrecta=" + respuestaCorrecta +
                '}';
    }
}
