/*
 * Describes one topic of an exam: its number, name, stated question count and description. It can
 * also carry the list of Pregunta objects in the topic, which is only ever set through
 * setPreguntas and so is null after either constructor. toContentValues writes the scalar fields
 * only. toMap and toString also include the list, with each Pregunta printed through its own
 * toString.
 */
package com.weldarel.examenescazador.Managers.Modelo;

import android.content.ContentValues;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Firebase keys with no matching property are ignored rather than warned about.
 */
@IgnoreExtraProperties
public class Tema implements Serializable {

    private long examenId;
    private long temaId;
    private int numero;
    private String nombre;
    private int numeroPreguntas;
    private String descripcion;
    /**
     * preguntas is held by reference: the getter returns and the setter stores the same list
     * object. numeroPreguntas is never updated from the list's size.
     */
    private List<Pregunta> preguntas;

    /**
     * The parameter order puts numeroPreguntas before nombre, unlike the field order. For example,
     * new Tema(1, 5, 3, 40, name, desc) gives numero 3 and numeroPreguntas 40.
     */
    public Tema(long examenId, long temaId, int numero, int numeroPreguntas, String nombre, String descripcion) {
        this.examenId = examenId;
        this.temaId = temaId;
        this.numero = numero;
        this.nombre = nombre;
        this.numeroPreguntas = numeroPreguntas;
        this.descripcion = descripcion;
    }

    /**
     * Public no-argument constructor needed by Firebase's mapper before it calls the setters.
     */
    public Tema() {
    }

    public String getDescripcion() {
        return descripcion;
    }

    public long getExamenId() {
        return examenId;
    }

    public String getNombre() {
        return nombre;
    }

    public int getNumero() {
        return numero;
    }

    public int getNumeroPreguntas() {
        return numeroPreguntas;
    }

    public List<Pregunta> getPreguntas() {
        return preguntas;
    }

    public long getTemaId() {
        return temaId;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setExamenId(long examenId) {
        this.examenId = examenId;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setNumero(int numero) {
        this.numero = numero;
    }

    public void setNumeroPreguntas(int numeroPreguntas) {
        this.numeroPreguntas = numeroPreguntas;
    }

    public void setPreguntas(List<Pregunta> preguntas) {
        this.preguntas = preguntas;
    }

    public void setTemaId(long temaId) {
        this.temaId = temaId;
    }

    /**
     * ContentValues has no put for a List, so the questions are not part of this six-column map.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("examenId", examenId);
        contentValues.put("temaId", temaId);
        contentValues.put("numero", numero);
        contentValues.put("nombre", nombre);
        contentValues.put("numeroPreguntas", numeroPreguntas);
        contentValues.put("descripcion", descripcion);
        return contentValues;
    }

    /**
     * Unlike toContentValues, the map keeps the preguntas list itself. It is the same reference as
     * the field, and null when no list has been set.
     */
    @Exclude
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("examenId", examenId);
        map.put("temaId", temaId);
        map.put("numero", numero);
        map.put("nombre", nombre);
        map.put("numeroPreguntas", numeroPreguntas);
        map.put("descripcion", descripcion);
        map.put("preguntas", preguntas);
        return map;
    }

    /**
     * Printing preguntas calls List.toString, which prints every Pregunta in full, so the output
     * grows with the number of questions.
     */
    @Override
    public String toString() {
        return "Tema{" +
                "examenId=" + examenId +
                ", temaId=" + temaId +
                ", numero=" + numero +
                ", nombre='" + nombre + '\'' +
                ", numeroPreguntas=" + numeroPreguntas +
                ", descripcion='" + descripcion + '\'' +
                ", preguntas=" + preguntas +
                '}';
    }
}
