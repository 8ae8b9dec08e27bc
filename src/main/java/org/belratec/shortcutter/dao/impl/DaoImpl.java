/*
 * Generic JPA implementation of the data access contract: a subclass passes its entity class to
 * the constructor and supplies the EntityManager. Each write wraps a one-line operation in a
 * lambda and hands it to TransactionRunner, which runs it in a resource-local transaction on that
 * same manager. Reads run outside any transaction.
 */
package org.belratec.shortcutter.dao.impl;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.criteria.CriteriaQuery;

import org.apache.log4j.Logger;
import org.belratec.shortcutter.dao.Dao;
import org.belratec.shortcutter.model.PersistableObject;

public abstract class DaoImpl<E extends PersistableObject> implements Dao<E> {

    private Class<E> entityClass;

    public DaoImpl(Class<E> entityClass) {
        this.entityClass = entityClass;
    }

    protected abstract EntityManager getEntityManager();

    @Override
    public void create(E entity) {
        new TransactionRunner(getEntityManager()).run(
                (EntityManager transactional) -> transactional.persist(entity)
        );
    }

    @Override
    public void edit(E entity) {
        new TransactionRunner(getEntityManager()).run(
                (EntityManager transactional) -> transactional.merge(entity)
        );
    }

    @Override
    public void remove(E entity) {
        // remove needs a managed instance, so a possibly detached entity is first merged, and the
        // managed copy returned by merge is the one removed.
        new TransactionRunner(getEntityManager()).run(
                (EntityManager transactional) -> transactional.remove(getEntityManager().merge(entity))
        );
    }

    @Override
    public void remove(Object id) {
        // The lookup happens before the transaction begins; an unknown or null id gives a null
        // entity.
        final E entity = find(id);
        new TransactionRunner(getEntityManager()).run(
                (EntityManager transactional) -> transactional.remove(entity)
        );
    }

    @Override
    public E find(Object id) {
        // Returns early because EntityManager.find rejects a null primary key with
        // IllegalArgumentException.
        if (id == null) {
            return null;
        }
        return getEntityManager().find(entityClass, id);
    }

    @Override
    public List<E> findAll() {
        // Untyped criteria query that selects the entity's root with no filter, that is, every row
        // of that entity.
        CriteriaQuery cq = getEntityManager().getCriteriaBuilder().createQuery();
        cq.select(cq.from(entityClass));
        return getEntityManager().createQuery(cq).getResultList();
    }


    static class TransactionRunner {

        private Logger logger = Logger.getLogger(DaoImpl.class);

        private final EntityManager entityManager;

        TransactionRunner(EntityManager entityManager) {
            this.entityManager = entityManager;
        }

        /**
         * Any runtime exception, such as remove(null)'s IllegalArgumentException, is logged, rolled
         * back and rethrown, so no failed transaction stays active.
         */
        void run(Transactional transactional) {
            try {
                entityManager.getTransaction().begin();
                transactional.run(entityManager);
                entityManager.getTransaction().commit();
            } catch (RuntimeException e) {
                logger.error(e.getMessage(), e);
                entityManager.getTransaction().rollback();
                throw e;
            }
        }
    }

    @FunctionalInterface
    interface Transactional {
        /**
         * Declares only unchecked exceptions, matching the catch in TransactionRunner.run.
         */
        void run(EntityManager entityManager) throws RuntimeException;
    }
}
