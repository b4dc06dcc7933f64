/*
 * Defines the exams table's name and column names as string constants, so database code can build
 * queries and ContentValues from shared names instead of literals. All the constants sit in the
 * nested entry class, which also inherits the _ID and _COUNT names from BaseColumns.
 */
package com.weldarel.examenescazador.Managers.DBModels;

import android.provider.BaseColumns;

/**
 * ExamenContract
 */
public class ExamenContract {

    /**
     * It is abstract and holds only static constants, so it is used by qualified name and never
     * instantiated; examenId is a separate column from the inherited _ID.
     */
    public static abstract class ExamenEntry implements BaseColumns {
        public static final String TABLE_NAME = "examenes";
        public static final String EXAMEN_ID = "examenId";
        public static final String LAST_UPDATE = "lastUpdate";
        public static final String TITULO = "titulo";
        public static final String DESCRIPCION = "descripcion";
        public static final String NUMERO_PREGUNTAS_EXAMEN = "numeroPreguntasExamen";
        public static final String MINIMO_PREGUNTAS_EXAMEN = "minimoPreguntasExamen";
        public static final String MINUTOS = "minutos";
        public static final String ACTIVO = "activo";
        public static final String NUMERO_TEMAS = "numeroTemas";
        /**
         * Each per-topic question count has its own fixed column, numbered 1 to 10, so this layout
         * records counts for ten topics at most; an eleventh topic would need a new constant here.
         */
        public static final String NUMERO_PREGUNTAS_EXAMEN_TEMA_1 = "numeroPreguntasExamenTema1";
        public static final String NUMERO_PREGUNTAS_EXAMEN_TEMA_2 = "numeroPreguntasExamenTema2";
        public static final String NUMERO_PREGUNTAS_EXAMEN_TEMA_3 = "numeroPreguntasExamenTema3";
        public static final String NUMERO_PREGUNTAS_EXAMEN_TEMA_4 = "numeroPreguntasExamenTema4";
        public static final String NUMERO_PREGUNTAS_EXAMEN_TEMA_5 = "numeroPreguntasExamenTema5";
        public static final String NUMERO_PREGUNTAS_EXAMEN_TEMA_6 = "numeroPreguntasExamenTema6";
        public static final String NUMERO_PREGUNTAS_EXAMEN_TEMA_7 = "numeroPreguntasExamenTema7";
        public static final String NUMERO_PREGUNTAS_EXAMEN_TEMA_8 = "numeroPreguntasExamenTema8";
        public static final String NUMERO_PREGUNTAS_EXAMEN_TEMA_9 = "numeroPreguntasExamenTema9";
        public static final String NUMERO_PREGUNTAS_EXAMEN_TEMA_10 = "numeroPreguntasExamenTema10";
    }
}
