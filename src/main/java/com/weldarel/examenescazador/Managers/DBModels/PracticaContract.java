/*
 * Names the practicas table and its columns as constants for database code to share; the nested
 * entry class adds _ID and _COUNT through BaseColumns.
 */
package com.weldarel.examenescazador.Managers.DBModels;

import android.provider.BaseColumns;

/**
 * PracticaContract
 */
public class PracticaContract {

    /**
     * The strings for practicaId, examenId and temaId are the same as in the question and
     * practice-question contracts, so one name marks the matching column in each of those tables.
     */
    public static abstract class PracticaEntry implements BaseColumns {
        public static final String TABLE_NAME = "practicas";
        public static final String PRACTICA_ID = "practicaId";
        public static final String EXAMEN_ID = "examenId";
        public static final String TEMA_ID = "temaId";
        public static final String INICIO = "inicio";
        public static final String FIN = "fin";
        public static final String SIMULACION_EXAMEN = "simulacionExamen";
        public static final String NUMERO_PREGUNTAS = "numeroPreguntas";
        public static final String NUMERO_ACIERTOS = "numeroAciertos";
        public static final String NUMERO_FALLOS = "numeroFallos";
        public static final String DURACION = "duracion";
    }
}
