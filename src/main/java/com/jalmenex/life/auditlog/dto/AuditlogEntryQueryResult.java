package com.jalmenex.life.auditlog.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.joda.time.DateTime;

/**
 * A page of audit log entries and the count of all that matched.
 */
@Data
@AllArgsConstructor
public class AuditlogEntryQueryResult implements Serializable {
	private long totalCount;
	private List<Entry> entries = new ArrayList<>();

	/**
	 * One audit log entry: who did what to which target, and when.
	 */
	@Data
	@AllArgsConstructor
	public static class Entry implements Serializable {
		private String subject;
		private String action;
		private String targetId;
		private DateTime time;
	}
}
