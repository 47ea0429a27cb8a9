package com.jalmenex.life.medicaldata.dto;

import java.io.Serializable;

import org.joda.time.DateTime;
import lombok.Data;

/**
 * Receipt of a created or updated MDO.
 */
@Data
public class MdoReceipt implements Serializable {
	private String mdoId;
	private int version;
	private DateTime modified;
}
