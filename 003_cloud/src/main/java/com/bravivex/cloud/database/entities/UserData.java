/*
 * JPA entity for a user: a unique email, optional first and last names, and an optional image kept
 * in four columns of the user's own row instead of a separate table.
 */
package com.bravivex.cloud.database.entities;

import com.bravivex.cloud.database.types.ImageData;

import java.util.UUID;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.validation.constraints.NotNull;

import org.hibernate.annotations.Columns;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * JPQL queries name this entity User.
 */
@Entity(name = "User")
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Builder
public class UserData extends BaseData {
	
	/**
	 * Generated type-2 UUID in a 16-byte binary column; property access lets a lazy proxy return
	 * it unloaded.
	 */
	@Id
	@GeneratedValue(generator="UUID")
	@GenericGenerator(name="UUID", strategy = "uuid2")
	@Column(columnDefinition = "binary(16)")
	@Access(AccessType.PROPERTY)
	private UUID id;
	
	/**
	 * Users are looked up by email, so it is unique.
	 */
	@Column(unique = true)
	@NotNull
	private String email;
	
	/**
	 * Both name columns are nullable, so a user can exist with only an email.
	 */
	@Column
	private String firstName;
	
	@Column
	private String lastName;
	
	/**
	 * Null when the user has no image. ImageDataType spreads it over the four image columns.
	 */
	@Type(type = "com.bravivex.cloud.database.types.ImageDataType")
	@Columns(columns = {
			@Column(name = "imageFilename"),
			@Column(name = "imageMimeType"),
			@Column(name = "imageHash"),
			@Column(name = "imageLength")
	})
	private ImageData image;
}
