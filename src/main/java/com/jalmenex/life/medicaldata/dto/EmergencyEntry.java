package com.jalmenex.life.medicaldata.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * An emergency data entry: token, clear-text classification and data.
 */
@Data
public class EmergencyEntry implements Serializable {
	private String tokenId;
	private byte[] token;
	private String classification;
	private byte[] data;
	private byte[] encryptedKey;
}
