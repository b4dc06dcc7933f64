/*
 * Holds one multiple-choice question of a topic and exam: its text, three answer options, the
 * number of the correct option, and the last answer recorded for it. Two conversions carry the
 * same nine keys: toContentValues for an Android database row, and toMap for a plain key-value
 * map. The empty constructor and setters let Firebase's mapper rebuild an instance, and
 * @IgnoreExtraProperties lets that rebuild skip keys the class does not have.
 */
package com.weldarel.examenescazador.Managers.Modelo;

import android.content.ContentValues;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;
import java.util.HashMap;

@IgnoreExtraProperties
public class Pregunta implements Serializable {
    private long examenId;
    private long temaId;
    private long preguntaId;
    private String pregunta;
    /**
     * Exactly three options are stored as separate strings. respuestaCorrecta refers to one of
     * them by number, but no method here checks that it falls within the three.
     */
    private String respuesta1;
    private String respuesta2;
    private String respuesta3;
    private int respuestaCorrecta;
    /**
     * ultimaRespuesta is part of both conversions, so it is stored together with the question
     * rather than in a separate record.
     */
    private int ultimaRespuesta;

    public Pregunta(long examenId, long temaId, long preguntaId, String pregunta, String respuesta1, String respuesta2, String respuesta3, int respuestaCorrecta, int ultimaRespuesta) {
        this.examenId = examenId;
        this.temaId = temaId;
        this.preguntaId = preguntaId;
        this.pregunta = pregunta;
        this.respuesta1 = respuesta1;
        this.respuesta2 = respuesta2;
        this.respuesta3 = respuesta3;
        this.respuestaCorrecta = respuestaCorrecta;
        this.ultimaRespuesta = ultimaRespuesta;
    }

    /**
     * Public no-argument constructor required by Firebase's mapper, which then fills the fields
     * through the setters.
     */
    public Pregunta() {
    }

    public long getExamenId() {
        return examenId;
    }

    public String getPregunta() {
        return pregunta;
    }

    public long getPreguntaId() {
        return preguntaId;
    }

    public String getRespuesta1() {
        return respuesta1;
    }

    public String getRespuesta2() {
        return respuesta2;
    }

    public String getRespuesta3() {
        return respuesta3;
    }

    public int getRespuestaCorrecta() {
        return respuestaCorrecta;
    }

    public long getTemaId() {
        return temaId;
    }

    public int getUltimaRespuesta() {
        return ultimaRespuesta;
    }

    public void setExamenId(long examenId) {
        this.examenId = examenId;
    }

    public void setPregunta(String pregunta) {
        this.pregunta = pregunta;
    }

    public void setPreguntaId(long preguntaId) {
        this.preguntaId = preguntaId;
    }

    public void setRespuesta1(String respuesta1) {
        this.respuesta1 = respuesta1;
    }

    public void setRespuesta2(String respuesta2) {
        this.respuesta2 = respuesta2;
    }

    public void setRespuesta3(String respuesta3) {
        this.respuesta3 = respuesta3;
    }

    public void setRespuestaCorrecta(int respuestaCorrecta) {
        this.respuestaCorrecta = respuestaCorrecta;
    }

    public void setTemaId(long temaId) {
        this.temaId = temaId;
    }

    public void setUltimaRespuesta(int ultimaRespuesta) {
        this.ultimaRespuesta = ultimaRespuesta;
    }

    /**
     * Puts all nine fields, including preguntaId. A null question or option string becomes a NULL
     * column value.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("examenId", examenId);
        contentValues.put("temaId", temaId);
        contentValues.put("preguntaId", preguntaId);
        contentValues.put("pregunta", pregunta);
        contentValues.put("respuesta1", respuesta1);
        contentValues.put("respuesta2", respuesta2);
        contentValues.put("respuesta3", respuesta3);
        contentValues.put("respuestaCorrecta", respuestaCorrecta);
        contentValues.put("ultimaRespuesta", ultimaRespuesta);
        return contentValues;
    }

    @Exclude
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("examenId", examenId);
        map.put("temaId", temaId);
        map.put("preguntaId", preguntaId);
        map.put("pregunta", pregunta);
        map.put("respuesta1", respuesta1);
        map.put("respuesta2", respuesta2);
        map.put("respuesta3", respuesta3);
        map.put("respuestaCorrecta", respuestaCorrecta);
        map.put("ultimaRespuesta", ultimaRespuesta);
        return map;
    }

    /**
     * The four strings are wrapped in quotes, so a null option shows as respuesta3='null'.
     */
    @Override
    public String toString() {
        return "Pregunta{" +
                "examenId=" + examenId +
                ", temaId=" + temaId +
                ", preguntaId=" + preguntaId +
                ", pregunta='" + pregunta + '\'' +
                ", respuesta1='" + respuesta1 + '\'' +
                ", respuesta2='" + respuesta2 + '\'' +
                ", respuesta3='" + respuesta3 + '\'' +
                ", respuestaCorrecta=" + respuestaCorrecta +
                ", ultimaRespuesta=" + ultimaRespuesta +
                '}';
    }
}
