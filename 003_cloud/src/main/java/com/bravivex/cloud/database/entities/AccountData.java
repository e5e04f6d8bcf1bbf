/*
 * Maps the Account table: a login identity with a unique email and a password, tied one-to-one to
 * a user row.
 */
package com.bravivex.cloud.database.entities;

import java.util.UUID;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.validation.constraints.NotNull;

import org.hibernate.annotations.GenericGenerator;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity(name = "Account")
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Builder
public class AccountData extends BaseData  {
	
	/**
	 * Ids come from Hibernate's uuid2 generator, are stored as 16 raw bytes and are read through
	 * the accessor.
	 */
	@Id
	@GeneratedValue(generator="UUID")
	@GenericGenerator(name="UUID", strategy = "uuid2")
	@Column(columnDefinition = "binary(16)")
	@Access(AccessType.PROPERTY)
	private UUID id;
	
	/**
	 * Unique at the column level, so saving a second account with the same email fails in the
	 * database.
	 */
	@Column(unique = true)
	@NotNull
	private String email;
	
	@Column
	@NotNull
	private String password;
	
	/**
	 * The userId foreign key lives on this table, making the account the owning side of the link.
	 */
	@OneToOne
	@JoinColumn(name="userId")
	@NotNull
	private UserData user;
}
