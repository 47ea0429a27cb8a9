package com.jalmenex.life.medicaldata.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * The symmetric key and data signature of an MDO.
 */
@Data
public class SymmetricKeyAndSignature implements Serializable {
	private String mdoId;
	private byte[] key;
	private byte[] signature;
}
