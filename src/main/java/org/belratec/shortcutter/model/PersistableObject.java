/*
 * Mapped superclass that gives every subclassing entity a Long primary key generated by the
 * persistence provider, exposed through getId.
 */
package org.belratec.shortcutter.model;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * Общий предок сущностей: генерируемый идентификатор
 */
@MappedSuperclass
public abstract class PersistableObject {

    @Id
    @GeneratedValue
    private Long id;

    public Long getId() {
        return id;
    }

}
