package com.jalmenex.life.common.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * Filter for the data content of requested MDOs: whether the data comes along.
 */
@Data
public class DataFilter implements Serializable {
	private boolean includeData;
}
