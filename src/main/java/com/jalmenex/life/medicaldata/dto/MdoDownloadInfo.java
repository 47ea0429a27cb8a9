package com.jalmenex.life.medicaldata.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * The key of an MDO that the caller may read.
 */
@Data
public class MdoDownloadInfo implements Serializable {
	private String mdoId;
	private byte[] key;
	private byte[] signature;
}
