package com.jalmenex.life.medicaldata.dto;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * An MDO to create or update, with its keys and the attributes that identify its content.
 */
@Data
public class MedicalDataRecord implements Serializable {
	private MedicalDataObject mdo;
	private List<byte[]> keys;
	private byte[] objectKey;
	private byte[] signature;
	private List<byte[]> encData;
	private Map<String, byte[]> attrContainers;
	private Collection<String> uniqueContentAttributes;
}
