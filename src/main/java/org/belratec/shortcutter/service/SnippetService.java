/*
 * Service over snippets that wraps the DAO calls, turning database failures into ServiceException
 * after logging them. Besides create, edit, remove and list, it tracks usage: each use adds a
 * Counter to the snippet, and getBetweenDates asks CounterDao for per-snippet counts within a date
 * range and writes those counts into the snippets it returns.
 */
package org.belratec.shortcutter.service;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.persistence.PersistenceException;

import org.apache.log4j.Logger;
import org.belratec.shortcutter.dao.CounterDao;
import org.belratec.shortcutter.dao.SnippetDao;
import org.belratec.shortcutter.dao.dto.SnippetCountDto;
import org.belratec.shortcutter.model.Counter;
import org.belratec.shortcutter.model.Snippet;
import org.belratec.shortcutter.service.exception.ServiceException;

@Singleton
public class SnippetService {

    @Inject
    private Logger log;

    @Inject
    private SnippetDao snippetDao;

    @Inject
    private CounterDao counterDao;

    public void createSnippet(Snippet snippet) throws ServiceException {
        try {
            snippetDao.create(snippet);
        } catch (PersistenceException e) {
            log.error(e.getMessage(), e);
            throw new ServiceException("Ошибка сохранения в базу данных: " + e.getLocalizedMessage());
        }
    }

    /**
     * Any Exception is caught here, so a null snippet, whose getId call fails, is also reported as
     * ServiceException.
     */
    public void removeSnippet(Snippet snippet) throws ServiceException {
        try {
            snippetDao.remove(snippet.getId());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new ServiceException("Ошибка удаления из базы данных: " + e.getLocalizedMessage());
        }
    }

    public List<Snippet> getAllSnippets() {
        List<Snippet> snippets = snippetDao.findAll();
        snippets.stream().forEach(snippet -> snippet.updateProperties());
        return snippets;
    }

    public void editSnippet(Snippet snippet) throws ServiceException {
        // A null snippet is ignored silently instead of raising an error.
        if (snippet == null) {
            return;
        }
        try {
            snippetDao.edit(snippet);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new ServiceException("Ошибка обновления в базе данных: " + e.getLocalizedMessage());
        }
    }


    /**
     * Both dates are inclusive: start is midnight of from and end is the last nanosecond of to, so
     * from equal to to covers that whole day.
     */
    public List<Snippet> getBetweenDates(LocalDate from, LocalDate to) {
        LocalDateTime start = LocalDateTime.of(from, LocalTime.MIN);
        LocalDateTime end = LocalDateTime.of(to, LocalTime.MAX);
        log.info("Get snippets between: " + start + " and " + end);
        List<SnippetCountDto> snippetCounts = counterDao.findBetween(start, end);
        return snippetCounts.stream()
                .map(snippetCount -> {
                    Snippet snippet = snippetCount.getSnippet();
                    // The counter shown is the count within the range, not the overall total, and
                    // the long count is narrowed with intValue.
                    snippet.getProperties().setCounter(snippetCount.getCount().intValue());
                    return snippet;
                })
                .collect(Collectors.toList());
    }

    public void incSnippetCounter(Snippet snippet) throws ServiceException {
        try {
            // Usage is recorded as one more Counter entry of 1 per call rather than by changing a
            // stored total, then saved through edit.
            snippet.addCounter(new Counter(snippet, 1));
            snippetDao.edit(snippet);
        } catch (PersistenceException e) {
            log.error(e.getMessage(), e);
            throw new ServiceException("Ошибка сохранения в базу данных: " + e.getLocalizedMessage());
        }
    }
}
