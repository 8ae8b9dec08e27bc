/*
 * Snippet data access over an injected EntityManager. It lists snippets by descending priority,
 * either all of them or only those with counters recorded in a time range.
 */
package org.belratec.shortcutter.dao.impl;

import java.time.LocalDateTime;
import java.util.List;

import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.belratec.shortcutter.dao.SnippetDao;
import org.belratec.shortcutter.model.Snippet;

/**
 * Имплементатция интефейса доступа к данным.
 */
public class SnippetDaoImpl extends DaoImpl<Snippet> implements SnippetDao {

    @Inject
    private EntityManager entityManager;

    public SnippetDaoImpl() {
        super(Snippet.class);
    }

    @Override
    public List<Snippet> findBetween(LocalDateTime start, LocalDateTime end) {
        // The inner join drops snippets that have no counters in the range. Without DISTINCT, a
        // snippet appears once per matching counter, so three uses in the range give three rows.
        final String hql = "SELECT snippet "
                + " FROM Snippet AS snippet "
                + " JOIN snippet.counters AS counter "
                + " WHERE counter.countDateTime BETWEEN :start AND :end "
                + " ORDER BY snippet.priority DESC";
        final Query query = getEntityManager().createQuery(hql);
        query.setParameter("start", start);
        query.setParameter("end", end);
        return query.getResultList();
    }

    @Override
    public List<Snippet> findAll() {
        // Replaces the inherited criteria query only to add the priority ordering.
        final String hql = "SELECT snippet "
                + " FROM Snippet AS snippet "
                + " ORDER BY snippet.priority DESC";
        final Query query = getEntityManager().createQuery(hql);
        return query.getResultList();
    }

    @Override
    protected EntityManager getEntityManager() {
        return entityManager;
    }
}
