/*
 * Declares the practicas_preguntas table name and its column names as constants; BaseColumns adds
 * _ID and _COUNT.
 */
package com.weldarel.examenescazador.Managers.DBModels;

import android.provider.BaseColumns;

/**
 * PracticaPreguntaContract
 */
public class PracticaPreguntaContract {

    public static abstract class PracticaPreguntaEntry implements BaseColumns {
        public static final String TABLE_NAME = "practicas_preguntas";
        public static final String PRACTICA_ID = "practicaId";
        public static final String EXAMEN_ID = "examenId";
        public static final String TEMA_ID = "temaId";
        public static final String PREGUNTA_ID = "preguntaId";
        public static final String NUMERO_PREGUNTA = "numeroPregunta";
        /**
         * respuesta and respuestaCorrecta are separate columns, so a row holds both the stored
         * answer and the correct one side by side.
         */
        public static final String RESPUESTA = "respuesta";
        public static final String RESPUESTA_CORRECTA = "respuestaCorrecta";
    }
}
