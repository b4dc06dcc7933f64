/*
 * Checked exception that carries only a message string.
 */
package com.weldarel.examenescazador.Managers.Modelo;

public class CustomExamenesCazadorException extends Exception {

	public CustomExamenesCazadorException(String errorMessage) {
		super(errorMessage);
	}
}
