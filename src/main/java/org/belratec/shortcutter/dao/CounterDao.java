/*
 * Data access for usage counters, adding a per-snippet count of counters recorded between two
 * times.
 */
package org.belratec.shortcutter.dao;

import java.time.LocalDateTime;
import java.util.List;

import org.belratec.shortcutter.dao.dto.SnippetCountDto;
import org.belratec.shortcutter.model.Counter;

public interface CounterDao extends Dao<Counter> {

    List<SnippetCountDto> findBetween(LocalDateTime start, LocalDateTime end);

}
