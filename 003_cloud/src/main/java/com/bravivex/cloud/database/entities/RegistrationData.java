package com.bravivex.cloud.database.entities;

import java.util.Date;
import java.util.UUID;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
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
 * A pending registration, waiting for its email to be verified by token or code.
 */
@Entity(name = "Registration")
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Builder
public class RegistrationData extends BaseData {
	
	@Id
	@GeneratedValue(generator="UUID")
	@GenericGenerator(name="UUID", strategy = "uuid2")
	@Column(columnDefinition = "binary(16)")
	@Access(AccessType.PROPERTY)
	private UUID id;
	
	/**
	 * Not unique: registering the same email again adds another pending entry.
	 */
	@Column
	@NotNull
	private String email;
	
	@Column(unique = true)
	@NotNull
	private String verifyToken;
	
	@Column
	@NotNull
	private String verifyCode;
	
	@Temporal(TemporalType.TIMESTAMP)
	@Column
	@NotNull
	private Date expiresAt;
}
