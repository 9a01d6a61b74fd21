package com.ibm.storage.common.meta.client;

/**
 * One choice of a ValueArray: its name is the stored value, its CLI name what a user types and
 * its display name what a listing shows.
 */
public class ValueArrayItem extends MetaElement {

	public ValueArrayItem(String name, MetaElement parent) {
		super(name, parent);
	}
}
