/*
 * JPA entity recording usage of a snippet: a count, the time it was recorded, and a many-to-one
 * link to the snippet through the snippet_id column. This side owns the link, so the stored
 * association follows the snippet field here, not Snippet's counter set.
 */
package org.belratec.shortcutter.model;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.belratec.shortcutter.model.converter.LocalDateTimePersistenceConverter;

/**
 * Entity модель, для хранения факта использоввания часто используемого текста
 */
@Entity
@Table(name = "counter")
public class Counter extends PersistableObject {

    /**переменная для хранения счетчика*/
    @Column(name = "snippet_counter")
    private Integer count;

    /**Время совершения клика по часто используемому тексту*/
    @Column(name = "count_date_time")
    @Convert(converter = LocalDateTimePersistenceConverter.class)
    private LocalDateTime countDateTime = LocalDateTime.now();

    /**связь с текстом*/
    @ManyToOne
    @JoinColumn(name = "snippet_id")
    private Snippet snippet;

    public Counter() {
    }

    /**
     * countDateTime already holds the local time at construction. This constructor does not add
     * the counter to the snippet's counters; Snippet.addCounter does that separately.
     */
    public Counter(Snippet snippet, Integer count) {
        this();
        this.snippet = snippet;
        this.count = count;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public LocalDateTime getCountDateTime() {
        return countDateTime;
    }

    public void setCountDateTime(LocalDateTime countDateTime) {
        this.countDateTime = countDateTime;
    }

    public Snippet getSnippet() {
        return snippet;
    }

    public void setSnippet(Snippet snippet) {
        this.snippet = snippet;
    }

}
