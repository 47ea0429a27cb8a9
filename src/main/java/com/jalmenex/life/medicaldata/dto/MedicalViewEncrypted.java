/*
 * Holds one encrypted medical view of an owner.
 */
package com.jalmenex.life.medicaldata.dto;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * An encrypted medical view.
 */
@Data
public class MedicalViewEncrypted implements Serializable {
	private String id;
	private String owner;
	private String encMedicalView;
	/**
	 * Defaults are immutable empty lists: replace them through the setter rather than adding.
	 */
	private List<byte[]> labels = List.of();
	private List<byte[]> normalizedLabelIds = List.of();
	private String accessCredential;
}
