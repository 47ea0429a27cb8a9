package com.jalmenex.life.common.dto;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

/**
 * Limit and offset of a list result, its sort order and its filters (property name to value).
 */
@Data
public class ListPage implements Serializable {
	private Integer limit;
	private Integer offset;
	private String orderBy;
	private boolean ascending;
	private Map<String, String> filters;
}
