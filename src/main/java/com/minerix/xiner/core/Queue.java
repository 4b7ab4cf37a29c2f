/*
 * Queue contract over Collection: insert with add or offer, inspect the head with element or peek,
 * remove it with poll or remove.
 */
package com.minerix.xiner.core;

import java.util.Collection;

public interface  Queue <E> extends Collection<E> {

	public abstract boolean add(E object);

	public abstract E element();

	public abstract boolean offer(E object);

	public abstract E peek();

	public abstract E poll();

	public abstract E remove();

}
