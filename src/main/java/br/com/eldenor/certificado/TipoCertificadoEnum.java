/*
 * Five constants that name certificate sources; they carry no fields or methods.
 */
package br.com.eldenor.certificado;

public enum TipoCertificadoEnum {

	REPOSITORIO_WINDOWS,
	REPOSITORIO_MAC,
	ARQUIVO,
	ARQUIVO_BYTES,
	TOKEN_A3;
	
}
