/*
 * Generic persistence contract: create, update and delete by entity or by id, look up by id, and
 * list every entity.
 */
package org.belratec.shortcutter.dao;

import java.util.List;

import org.belratec.shortcutter.model.PersistableObject;

public interface Dao<E extends PersistableObject> {

    public void create(E entity);

    public void edit(E entity);

    public void remove(E entity);

    public void remove(Object id);

    public E find(Object id);

    public List<E> findAll();
    
}
