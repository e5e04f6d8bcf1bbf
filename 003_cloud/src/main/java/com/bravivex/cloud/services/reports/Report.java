/*
 * Immutable snapshot of one report job; toBuilder copies it with changed fields, so each state
 * change makes a new instance.
 */
package com.bravivex.cloud.services.reports;

import com.lorrirel.datasync.repository.record.RecordIdSet;

import java.io.File;
import java.util.UUID;

import lombok.Builder;
import lombok.Getter;

@Builder(toBuilder = true)
@Getter
public class Report {
	/**
	 * PENDING at creation, GENERATING while data is assembled, then SUCCESS or FAILURE from the
	 * generator's reply.
	 */
	public enum State {
		PENDING,
		GENERATING,
		SUCCESS,
		FAILURE
	}

	private final UUID id;
	private final UUID projectId;
	private final String type;
	private final String template;
	private final RecordIdSet recordIds;
	private final State state;
	private final boolean downloadable;
	private final File file;
	private final File log;
}
