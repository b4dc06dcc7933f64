/*
 * Exam definition that can be mapped to and from the Firebase Realtime Database and turned into a
 * ContentValues row for local storage. The no-arg constructor and setters serve the database
 * mapping. toMap builds a key/value map that includes the topic list, and toContentValues builds a
 * row without it. Per-topic question counts live in ten fixed slots, not in a collection.
 */
package com.weldarel.examenescazador.Managers.Modelo;

import android.content.ContentValues;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Keys in Firebase data that match no property are ignored during mapping.
 */
@IgnoreExtraProperties
public class Examen implements Serializable {

	private long examenId;
	private String titulo, descripcion;
	/**
	 * Ten fixed per-topic question counts. They are stored as given, with no check against
	 * numeroTemas or numeroPreguntasExamen.
	 */
	private int numeroTemas, minutos, minimoPreguntasExamen, numeroPreguntasExamen,
			numeroPreguntasExamenTema1, numeroPreguntasExamenTema2, numeroPreguntasExamenTema3,
			numeroPreguntasExamenTema4, numeroPreguntasExamenTema5, numeroPreguntasExamenTema6,
			numeroPreguntasExamenTema7, numeroPreguntasExamenTema8, numeroPreguntasExamenTema9,
			numeroPreguntasExamenTema10;
	private boolean activo;
	private long lastUpdate;
	/**
	 * Topic list. Only setTemas or database mapping assigns it; toMap and toString include it,
	 * while toContentValues leaves it out.
	 */
	private List<Tema> temas;

	/**
	 * Copies every scalar field. temas is not a parameter, so it remains null after this
	 * constructor.
	 */
	public Examen(long examenId, String titulo, String descripcion, int numeroTemas, int minutos,
				  int minimoPreguntasExamen,
				  int numeroPreguntasExamen, int numeroPreguntasExamenTema1,
				  int numeroPreguntasExamenTema2, int numeroPreguntasExamenTema3,
				  int numeroPreguntasExamenTema4, int numeroPreguntasExamenTema5,
				  int numeroPreguntasExamenTema6, int numeroPreguntasExamenTema7,
				  int numeroPreguntasExamenTema8, int numeroPreguntasExamenTema9,
				  int numeroPreguntasExamenTema10, boolean activo, long lastUpdate) {
		this.examenId = examenId;
		this.titulo = titulo;
		this.descripcion = descripcion;
		this.numeroTemas = numeroTemas;
		this.minutos = minutos;
		this.minimoPreguntasExamen = minimoPreguntasExamen;
		this.numeroPreguntasExamen = numeroPreguntasExamen;
		this.numeroPreguntasExamenTema1 = numeroPreguntasExamenTema1;
		this.numeroPreguntasExamenTema2 = numeroPreguntasExamenTema2;
		this.numeroPreguntasExamenTema3 = numeroPreguntasExamenTema3;
		this.numeroPreguntasExamenTema4 = numeroPreguntasExamenTema4;
		this.numeroPreguntasExamenTema5 = numeroPreguntasExamenTema5;
		this.numeroPreguntasExamenTema6 = numeroPreguntasExamenTema6;
		this.numeroPreguntasExamenTema7 = numeroPreguntasExamenTema7;
		this.numeroPreguntasExamenTema8 = numeroPreguntasExamenTema8;
		this.numeroPreguntasExamenTema9 = numeroPreguntasExamenTema9;
		this.numeroPreguntasExamenTema10 = numeroPreguntasExamenTema10;
		this.activo = activo;
		this.lastUpdate = lastUpdate;
	}

	/**
	 * Firebase builds instances through a no-arg constructor and then fills them from stored data.
	 * Until then every field is 0, false or null.
	 */
	public Examen() {
	}


	public String getDescripcion() {
		return descripcion;
	}

	public long getExamenId() {
		return examenId;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public int getMinimoPreguntasExamen() {
		return minimoPreguntasExamen;
	}

	public int getMinutos() {
		return minutos;
	}

	public int getNumeroPreguntasExamen() {
		return numeroPreguntasExamen;
	}

	public int getNumeroPreguntasExamenTema1() {
		return numeroPreguntasExamenTema1;
	}

	public int getNumeroPreguntasExamenTema10() {
		return numeroPreguntasExamenTema10;
	}

	public int getNumeroPreguntasExamenTema2() {
		return numeroPreguntasExamenTema2;
	}

	public int getNumeroPreguntasExamenTema3() {
		return numeroPreguntasExamenTema3;
	}

	public int getNumeroPreguntasExamenTema4() {
		return numeroPreguntasExamenTema4;
	}

	public int getNumeroPreguntasExamenTema5() {
		return numeroPreguntasExamenTema5;
	}

	public int getNumeroPreguntasExamenTema6() {
		return numeroPreguntasExamenTema6;
	}

	public int getNumeroPreguntasExamenTema7() {
		return numeroPreguntasExamenTema7;
	}

	public int getNumeroPreguntasExamenTema8() {
		return numeroPreguntasExamenTema8;
	}

	public int getNumeroPreguntasExamenTema9() {
		return numeroPreguntasExamenTema9;
	}

	public int getNumeroTemas() {
		return numeroTemas;
	}

	/**
	 * Returns null unless setTemas ran or the mapped data contained a temas entry.
	 */
	public List<Tema> getTemas() {
		return temas;
	}

	public String getTitulo() {
		return titulo;
	}

	public boolean isActivo() {
		return activo;
	}

	public void setActivo(boolean activo) {
		this.activo = activo;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public void setExamenId(long examenId) {
		this.examenId = examenId;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public void setMinimoPreguntasExamen(int minimoPreguntasExamen) {
		this.minimoPreguntasExamen = minimoPreguntasExamen;
	}

	public void setMinutos(int minutos) {
		this.minutos = minutos;
	}

	public void setNumeroPreguntasExamen(int numeroPreguntasExamen) {
		this.numeroPreguntasExamen = numeroPreguntasExamen;
	}

	public void setNumeroPreguntasExamenTema1(int numeroPreguntasExamenTema1) {
		this.numeroPreguntasExamenTema1 = numeroPreguntasExamenTema1;
	}

	public void setNumeroPreguntasExamenTema10(int numeroPreguntasExamenTema10) {
		this.numeroPreguntasExamenTema10 = numeroPreguntasExamenTema10;
	}

	public void setNumeroPreguntasExamenTema2(int numeroPreguntasExamenTema2) {
		this.numeroPreguntasExamenTema2 = numeroPreguntasExamenTema2;
	}

	public void setNumeroPreguntasExamenTema3(int numeroPreguntasExamenTema3) {
		this.numeroPreguntasExamenTema3 = numeroPreguntasExamenTema3;
	}

	public void setNumeroPreguntasExamenTema4(int numeroPreguntasExamenTema4) {
		this.numeroPreguntasExamenTema4 = numeroPreguntasExamenTema4;
	}

	public void setNumeroPreguntasExamenTema5(int numeroPreguntasExamenTema5) {
		this.numeroPreguntasExamenTema5 = numeroPreguntasExamenTema5;
	}

	public void setNumeroPreguntasExamenTema6(int numeroPreguntasExamenTema6) {
		this.numeroPreguntasExamenTema6 = numeroPreguntasExamenTema6;
	}

	public void setNumeroPreguntasExamenTema7(int numeroPreguntasExamenTema7) {
		this.numeroPreguntasExamenTema7 = numeroPreguntasExamenTema7;
	}

	public void setNumeroPreguntasExamenTema8(int numeroPreguntasExamenTema8) {
		this.numeroPreguntasExamenTema8 = numeroPreguntasExamenTema8;
	}

	public void setNumeroPreguntasExamenTema9(int numeroPreguntasExamenTema9) {
		this.numeroPreguntasExamenTema9 = numeroPreguntasExamenTema9;
	}

	public void setNumeroTemas(int numeroTemas) {
		this.numeroTemas = numeroTemas;
	}

	/**
	 * Keeps the caller's list reference without copying it, so later changes to that list show
	 * through getTemas and toMap.
	 */
	public void setTemas(List<Tema> temas) {
		this.temas = temas;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	/**
	 * Builds a row whose keys are the field names verbatim, so they must match the table's column
	 * names, and a renamed column must be renamed here too. temas is omitted because ContentValues
	 * has no put for a List.
	 */
	public ContentValues toContentValues() {

		ContentValues values = new ContentValues();

		values.put("examenId", examenId);
		values.put("titulo", titulo);
		values.put("descripcion", descripcion);
		values.put("numeroTemas", numeroTemas);
		values.put("minutos", minutos);
		values.put("minimoPreguntasExamen", minimoPreguntasExamen);
		values.put("numeroPreguntasExamen", numeroPreguntasExamen);
		values.put("numeroPreguntasExamenTema1", numeroPreguntasExamenTema1);
		values.put("numeroPreguntasExamenTema2", numeroPreguntasExamenTema2);
		values.put("numeroPreguntasExamenTema3", numeroPreguntasExamenTema3);
		values.put("numeroPreguntasExamenTema4", numeroPreguntasExamenTema4);
		values.put("numeroPreguntasExamenTema5", numeroPreguntasExamenTema5);
		values.put("numeroPreguntasExamenTema6", numeroPreguntasExamenTema6);
		values.put("numeroPreguntasExamenTema7", numeroPreguntasExamenTema7);
		values.put("numeroPreguntasExamenTema8", numeroPreguntasExamenTema8);
		values.put("numeroPreguntasExamenTema9", numeroPreguntasExamenTema9);
		values.put("numeroPreguntasExamenTema10", numeroPreguntasExamenTema10);
		values.put("activo", activo);
		values.put("lastUpdate", lastUpdate);

		return values;
	}

	/**
	 * Kept out of Firebase's own property mapping. The returned map can be passed to setValue or
	 * updateChildren, with primitives boxed as Long, Integer and Boolean.
	 */
	@Exclude
	public HashMap<String, Object> toMap() {
		HashMap<String, Object> result = new HashMap<>();
		// The keys match those in toContentValues, plus the extra temas entry, so both views name
		// every field the same way.
		result.put("examenId", examenId);
		result.put("titulo", titulo);
		result.put("descripcion", descripcion);
		result.put("numeroTemas", numeroTemas);
		result.put("minutos", minutos);
		result.put("minimoPreguntasExamen", minimoPreguntasExamen);
		result.put("numeroPreguntasExamen", numeroPreguntasExamen);
		result.put("numeroPreguntasExamenTema1", numeroPreguntasExamenTema1);
		result.put("numeroPreguntasExamenTema2", numeroPreguntasExamenTema2);
		result.put("numeroPreguntasExamenTema3", numeroPreguntasExamenTema3);
		result.put("numeroPreguntasExamenTema4", numeroPreguntasExamenTema4);
		result.put("numeroPreguntasExamenTema5", numeroPreguntasExamenTema5);
		result.put("numeroPreguntasExamenTema6", numeroPreguntasExamenTema6);
		result.put("numeroPreguntasExamenTema7", numeroPreguntasExamenTema7);
		result.put("numeroPreguntasExamenTema8", numeroPreguntasExamenTema8);
		result.put("numeroPreguntasExamenTema9", numeroPreguntasExamenTema9);
		result.put("numeroPreguntasExamenTema10", numeroPreguntasExamenTema10);
		result.put("activo", activo);
		result.put("lastUpdate", lastUpdate);
		// The list goes in as-is, so each Tema must itself be mappable by Firebase when the map is
		// written. A null list is stored under the key as null.
		result.put("temas", temas);
		return result;
	}


	@Override
	public String toString() {
		// Lists every field. temas prints through List.toString and so through each Tema's
		// toString, or as "null" when unset.
		return "Examen{" +
				"examenId=" + examenId +
				", titulo='" + titulo + '\'' +
				", descripcion='" + descripcion + '\'' +
				", numeroTemas=" + numeroTemas +
				", minutos=" + minutos +
				", minimoPreguntasExamen=" + minimoPreguntasExamen +
				", numeroPreguntasExamen=" + numeroPreguntasExamen +
				", numeroPreguntasExamenTema1=" + numeroPreguntasExamenTema1 +
				", numeroPreguntasExamenTema2=" + numeroPreguntasExamenTema2 +
				", numeroPreguntasExamenTema3=" + numeroPreguntasExamenTema3 +
				", numeroPreguntasExamenTema4=" + numeroPreguntasExamenTema4 +
				", numeroPreguntasExamenTema5=" + numeroPreguntasExamenTema5 +
				", numeroPreguntasExamenTema6=" + numeroPreguntasExamenTema6 +
				", numeroPreguntasExamenTema7=" + numeroPreguntasExamenTema7 +
				", numeroPreguntasExamenTema8=" + numeroPreguntasExamenTema8 +
				", numeroPreguntasExamenTema9=" + numeroPreguntasExamenTema9 +
				", numeroPreguntasExamenTema10=" + numeroPreguntasExamenTema10 +
				", activo=" + activo +
				", lastUpdate=" + lastUpdate +
				", temas=" + temas +
				'}';
	}
}
