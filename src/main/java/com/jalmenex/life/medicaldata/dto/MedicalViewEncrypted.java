package com.jalmenex.life.medicaldata.dto;

import java.io.Serializable;
import java.util.List;

import org.joda.time.DateTime;
import lombok.Data;

/**
 * An encrypted medical view.
 */
@Data
public class MedicalViewEncrypted implements Serializable {
	private String id;
	private String owner;
	private String encMedicalView;
	private List<byte[]> labels;
	private List<byte[]> normalizedLabels;
	private String accessCredential;
	private DateTime created;
}
