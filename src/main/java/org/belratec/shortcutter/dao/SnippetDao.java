package org.belratec.shortcutter.dao;

import java.time.LocalDateTime;
import java.util.List;

import org.belratec.shortcutter.model.Snippet;

/**
 * Интерфейс доступа к данным. Часто используемый текст
 */
public interface SnippetDao extends Dao<Snippet> {

    /**
     * Snippets with at least one counter in range; a snippet can repeat once per matching counter.
     */
    List<Snippet> findBetween(LocalDateTime startDate, LocalDateTime endDate);
}
