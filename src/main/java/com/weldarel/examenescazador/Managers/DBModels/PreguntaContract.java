/*
 * Holds the question table's name and its columns as constants: the question text, three answer
 * columns, a correct-answer column and a last-answer column. BaseColumns adds _ID and _COUNT.
 */
package com.weldarel.examenescazador.Managers.DBModels;

import android.provider.BaseColumns;

/**
 * PreguntaContract
 */
public class PreguntaContract {

    public static abstract class PreguntaEntry implements BaseColumns {
        public static final String TABLE_NAME = "preguntas";
        public static final String PREGUNTA_ID = "preguntaId";
        public static final String EXAMEN_ID = "examenId";
        public static final String TEMA_ID = "temaId";
        public static final String PREGUNTA = "pregunta";
        /**
         * There are exactly three fixed answer columns, so a question with a fourth option has no
         * column in this layout.
         */
        public static final String RESPUESTA_1 = "respuesta1";
        public static final String RESPUESTA_2 = "respuesta2";
        public static final String RESPUESTA_3 = "respuesta3";
        public static final String RESPUESTA_CORRECTA = "respuestaCorrecta";
        public static final String ULTIMA_RESPUESTA = "ultimaRespuesta";
    }
}
