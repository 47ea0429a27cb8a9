package com.jalmenex.life.common.dto;

import java.io.Serializable;
import java.util.Collection;

import lombok.Data;

/**
 * Filter for the data content of requested MDOs: whether the data comes along and which attribute containers.
 */
@Data
public class DataFilter implements Serializable {
	private boolean includeData;
	private Collection<String> attributeNames;
}
