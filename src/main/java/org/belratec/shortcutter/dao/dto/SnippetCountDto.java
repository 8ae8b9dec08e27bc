/*
 * One row of usage statistics: a snippet with its count. The query in CounterDaoImpl calls this
 * constructor by name, and COUNT yields a Long, so its parameter types must stay as they are.
 */
package org.belratec.shortcutter.dao.dto;

import org.belratec.shortcutter.model.Snippet;

/**
 * Dto для хранения среза статистики
 */
public class SnippetCountDto {

    private Snippet snippet;

    private Long count;

    public SnippetCountDto(Snippet snippet, Long count) {
        this.snippet = snippet;
        this.count = count;
    }


    public Snippet getSnippet() {
        return snippet;
    }

    public void setSnippet(Snippet snippet) {
        this.snippet = snippet;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

}
