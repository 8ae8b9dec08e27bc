/*
 * Counter data access over an injected EntityManager, adding a per-snippet usage report for a time
 * range.
 */
package org.belratec.shortcutter.dao.impl;

import java.time.LocalDateTime;
import java.util.List;

import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.belratec.shortcutter.dao.CounterDao;
import org.belratec.shortcutter.dao.dto.SnippetCountDto;
import org.belratec.shortcutter.model.Counter;

public class CounterDaoImpl extends DaoImpl<Counter> implements CounterDao {

    @Inject
    private EntityManager entityManager;

    public CounterDaoImpl() {
        super(Counter.class);
    }

    @Override
    protected EntityManager getEntityManager() {
        return entityManager;
    }

    @Override
    public List<SnippetCountDto> findBetween(LocalDateTime start, LocalDateTime end) {
        // Builds one SnippetCountDto per snippet. COUNT tallies counters whose count is non-null
        // rather than summing their values, so counts 5, 1 and null in the range give 2. BETWEEN
        // includes both bounds.
        String hql = "SELECT new " + SnippetCountDto.class.getName() + "(snippet, COUNT(counter.count)) "
                + " FROM Counter AS counter "
                + " JOIN counter.snippet AS snippet "
                + " WHERE counter.countDateTime BETWEEN :start AND :end "
                + "   AND snippet IS NOT NULL "
                + " GROUP BY snippet.id";

        Query query = getEntityManager().createQuery(hql);
        query.setParameter("start", start);
        query.setParameter("end", end);
        // Unchecked result: the list holds the SnippetCountDto objects made by the constructor
        // expression.
        return query.getResultList();
    }
}
