/*
 * Stand-in for the maker's framework (jraf): the Hibernate id generator of mapped entities, taking
 * the next number of the DBOprProxy sequence named by the mapping's "sequence" parameter.
 */
package com.valbetor.jraf.db;

import java.io.Serializable;
import java.util.Properties;

import org.hibernate.dialect.Dialect;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.id.Configurable;
import org.hibernate.id.IdentifierGenerator;
import org.hibernate.type.Type;

public class SequenceGenerator implements IdentifierGenerator, Configurable {
	private String sequence;

	public void configure(Type type, Properties params, Dialect d) {
		sequence = params.getProperty("sequence");
	}

	public Serializable generate(SessionImplementor session, Object object) {
		return Long.valueOf(DBOprProxy.getNextSequenceNumber(sequence));
	}
}
