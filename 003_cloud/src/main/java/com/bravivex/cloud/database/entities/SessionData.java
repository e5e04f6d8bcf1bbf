/*
 * JPA entity for a login session: a unique token bound to one account, with the time of its last
 * activity and the time it expires.
 */
package com.bravivex.cloud.database.entities;

import java.util.Date;
import java.util.UUID;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import org.hibernate.annotations.GenericGenerator;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity(name = "Session")
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Builder
public class SessionData extends BaseData {
	
	/**
	 * Generated type-2 UUID in a 16-byte binary column, readable through property access.
	 */
	@Id
	@GeneratedValue(generator="UUID")
	@GenericGenerator(name="UUID", strategy = "uuid2")
	@Column(columnDefinition = "binary(16)")
	@Access(AccessType.PROPERTY)
	private UUID id;
	
	/**
	 * Sessions are found by their token, so it is unique.
	 */
	@Column(unique = true)
	@NotNull
	private String token;
	
	/**
	 * No fetch type is set here, unlike the lazy links of the other entities, so the ManyToOne
	 * default loads the account eagerly with each session.
	 */
	@ManyToOne
	@JoinColumn(name = "accountId")
	@NotNull
	private AccountData account;
	
	/**
	 * Nullable, unlike expiresAt: a session may have no recorded activity.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column
	private Date lastActivityAt;
	
	/**
	 * Required, and kept with date and time.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column
	@NotNull
	private Date expiresAt;
}
