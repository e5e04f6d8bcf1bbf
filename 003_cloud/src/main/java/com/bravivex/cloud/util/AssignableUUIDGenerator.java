/*
 * Hibernate identifier generator that keeps an id the entity already carries and lets
 * UUIDGenerator create a UUID only when that id is null. Entities using it must implement the
 * nested Identifiable interface so their current id can be read.
 */
package com.bravivex.cloud.util;

import java.io.Serializable;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.id.UUIDGenerator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssignableUUIDGenerator extends UUIDGenerator
{
	public static final String FULL_QUALIFIED_CLASS_NAME = AssignableUUIDGenerator.class.getCanonicalName();
	
	private final Logger log = LoggerFactory.getLogger(this.getClass());
	
 	@Override
	public Serializable generate(SessionImplementor session, Object obj) throws HibernateException
	{
 		// Any entity without getId is rejected outright, because its assigned id could not be
 		// read.
 		if (!(obj instanceof Identifiable))
 			throw new IllegalStateException("Entity using " + this.getClass() + " id generator has to conform to " + Identifiable.class);

 		Identifiable<?> ei = (Identifiable<?>) obj;
 		
 		Serializable id = ei.getId();
 		if (id != null)
 			return id;
 		
		return super.generate(session, obj);
	}
	
	public interface Identifiable<Id extends Serializable>
	{
		public Id getId();
	}

}
