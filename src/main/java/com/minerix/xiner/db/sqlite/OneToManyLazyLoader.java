/*
 * Defers loading a one-to-many list of M items owned by an O entity until getList is first called.
 * The database object holds the load logic, and setList stores the resulting list.
 */
package com.minerix.xiner.db.sqlite;

import com.minerix.xiner.database.XinerDatabase;

import java.util.ArrayList;
import java.util.List;

public class OneToManyLazyLoader<O, M> {

	XinerDatabase db;
	List<M> entities;
	O ownerEntity;
	Class<M> listItemClazz;
	Class<O> ownerClazz;

	public OneToManyLazyLoader(O ownerEntity, Class<O> ownerClazz,
			Class<M> listItemclazz, XinerDatabase db) {
		this.ownerEntity = ownerEntity;
		this.ownerClazz = ownerClazz;
		this.listItemClazz = listItemclazz;
		this.db = db;
	}

	public List<M> getList() {
		// A null list means no list has been stored yet, so the database load is asked for before
		// the field is read again.
		if (this.entities == null) {
			this.db.loadOneToMany(this.ownerEntity, this.ownerClazz,
					this.listItemClazz);
		}

		// If the load stored nothing, an empty list is kept, so the result is never null and later
		// calls skip the database.
		if (this.entities == null) {
			this.entities = new ArrayList<M>();
		}

		return this.entities;
	}

	public void setList(List<M> value) {
		this.entities = value;
	}

}
