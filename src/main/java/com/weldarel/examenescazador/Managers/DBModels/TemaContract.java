/*
 * Holds constants naming the topic table and its columns, with _ID and _COUNT inherited from
 * BaseColumns; examenId uses the same string as in the exam contract.
 */
package com.weldarel.examenescazador.Managers.DBModels;

import android.provider.BaseColumns;

/**
 * TemaContract
 */
public class TemaContract {

    public static abstract class TemaEntry implements BaseColumns {
        public static final String TABLE_NAME = "temas";
        public static final String TEMA_ID = "temaId";
        public static final String EXAMEN_ID = "examenId";
        public static final String NUMERO = "numero";
        public static final String NOMBRE = "nombre";
        public static final String DESCRIPCION = "descripcion";
        public static final String NUMERO_PREGUNTAS = "numeroPreguntas";
    }
}
