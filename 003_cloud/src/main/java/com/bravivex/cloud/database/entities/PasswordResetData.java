/*
 * JPA entity for a password reset: each row ties one unique token and an expiry time to one
 * account. Lombok generates getters, setters, both constructors and a builder, so rows are usually
 * built with PasswordResetData.builder().
 */
package com.bravivex.cloud.database.entities;

import java.util.Date;
import java.util.UUID;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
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

/**
 * A request to reset an account's password, confirmed with its token until it expires.
 */
@Entity(name = "PasswordReset")
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Builder
public class PasswordResetData extends BaseData {
	
	/**
	 * Hibernate generates the id as a type-2 UUID and stores it in a 16-byte binary column;
	 * property access lets a lazy proxy answer getId() without loading.
	 */
	@Id
	@GeneratedValue(generator="UUID")
	@GenericGenerator(name="UUID", strategy = "uuid2")
	@Column(columnDefinition = "binary(16)")
	@Access(AccessType.PROPERTY)
	private UUID id;
	
	/**
	 * Loaded only when first read, and validation refuses a reset that has no account.
	 */
	@ManyToOne(fetch=FetchType.LAZY)
	@JoinColumn(name = "accountId")
	@NotNull
	private AccountData account;
	
	/**
	 * Unique, so a token selects at most one reset row.
	 */
	@Column(unique = true)
	@NotNull
	private String token;
	
	/**
	 * Kept as a full timestamp, so the expiry check can use time of day and not only the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column
	@NotNull
	private Date expiresAt;
}
