package com.jalmenex.life.medicaldata.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * A schema type: its id, namespace, definition {'attribute':'type',...}, description and status.
 */
@Data
public class SchemaType implements Serializable {
	private String typeId;
	private String namespace;
	private String definition;
	private String description;
	private String comment;
	private SchemaTypeStatus status;
	private String processingJobId;
}
