/*
 * Holds one medical data object as services pass it around; Lombok supplies accessors, both
 * constructors and a builder whose toBuilder starts from an existing instance.
 */
package com.jalmenex.life.medicaldata.dto;

import java.io.Serializable;
import java.util.*;

import lombok.*;

import org.joda.time.DateTime;

/**
 * A medical data object (MDO): encrypted data of an owner with its metadata, keys and relations.
 */
@Data
@Builder(toBuilder = true)
@NoArgsConstructor
@AllArgsConstructor
public class MedicalDataObject implements Serializable {
	private String id;
	private String owner;
	private String classification;
	private String category;
	private String type;
	private int version;
	private List<byte[]> data;
	@Builder.Default
	private Map<String, byte[]> attrContainers = new LinkedHashMap<>();
	private List<byte[]> keys;
	private byte[] key;
	private byte[] signature;
	private byte[] insertKeyId;
	private String externalId;
	private String externalSystem;
	@Builder.Default
	private Set<String> recipients = new TreeSet<>();
	@Builder.Default
	private List<String> childIds = new ArrayList<>();
	private Privacy privacy;
	private String submissionFlow;
	private DateTime created;
	private DateTime modified;
}
