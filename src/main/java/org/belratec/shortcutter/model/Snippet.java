/*
 * JPA entity for a reusable text snippet, with a display priority, a unique name and shortcut,
 * content, a creation date and its usage counters. Alongside the persisted fields it keeps a
 * transient Properties object of JavaFX properties for UI binding, and each setter writes the
 * field and then the matching property. Fields filled by the persistence provider bypass the
 * setters, so after loading, Properties keeps its earlier values until updateProperties() rebuilds
 * it.
 */
package org.belratec.shortcutter.model;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.belratec.shortcutter.model.converter.LocalDatePersistenceConverter;

/**
 * Entity модель часто используемого текста
 */
@Entity
@Table(name = "snippet")
public class Snippet extends PersistableObject {

    /**Приоритет показа. Используем как способ сортировки часто используемого текста в списке*/
    private Integer priority;

    /** краткое наименование*/
    @Column(unique = true)
    private String name;
    private String content;

    /**комбинация клавиш*/
    @Column(unique = true)
    private String shortcut;

    @Column(name = "create_date")
    @Convert(converter = LocalDatePersistenceConverter.class)
    private LocalDate createDate;

    /**
     * Cascade ALL makes persisting, merging or removing a snippet do the same to these counters,
     * and EAGER loads them with it. This field must stay declared before properties: initializers
     * run in order, and the Properties constructor streams this set.
     */
    @OneToMany(mappedBy = "snippet", fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    private Set<Counter> counters = new HashSet<>();

    /** свойства для отображения в UI*/
    @Transient
    private Properties properties = new Properties();

    public Snippet() {
        // The Properties snapshot was built by the field initializer when createDate was still
        // null, so the date is pushed into it explicitly.
        createDate = LocalDate.now();
        properties.setCreateDate(createDate);
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
        properties.setPriority(priority);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        properties.setName(name);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
        properties.setContent(content);
    }

    public String getShortcut() {
        return shortcut;
    }

    public void setShortcut(String shortcut) {
        this.shortcut = shortcut;
        properties.setShortcut(shortcut);
    }

    public LocalDate getCreateDate() {
        return createDate;
    }

    public Set<Counter> getCounters() {
        return counters;
    }

    public void setCounters(Set<Counter> counters) {
        this.counters = counters;
    }

    /**
     * Adds to the in-memory set and refreshes the displayed total as the sum of every count:
     * existing counts 1 and 2 plus a new 1 give 4. A null count fails on unboxing. It does not set
     * the counter's snippet, which is what the database link is written from.
     */
    public void addCounter(Counter counter) {
        getCounters().add(counter);
        final Integer count = getCounters().stream().mapToInt(Counter::getCount).sum();
        properties.setCounter(count);
    }

    public Properties getProperties() {
        return properties;
    }

    public void updateProperties(){
        // Builds a fresh snapshot from the current fields. Bindings to the old Properties keep the
        // old property objects, so callers must read getProperties() again.
        properties = new Properties();
    }

    /**
     * Non-static inner class, so each instance reads from the Snippet that created it.
     */
    public class Properties {
        private ObjectProperty<Integer> priority;
        private SimpleStringProperty name;
        private SimpleStringProperty content;
        private SimpleStringProperty shortcut;
        private ObjectProperty<LocalDate> createDate;
        private ObjectProperty<Integer> counter;

        public Properties() {
            this.priority = new SimpleObjectProperty<>(Snippet.this.getPriority());
            this.name = new SimpleStringProperty(Snippet.this.getName());
            this.content = new SimpleStringProperty(Snippet.this.getContent());
            this.shortcut = new SimpleStringProperty(Snippet.this.getShortcut());
            // Total uses shown in the UI: the sum of all counters' counts, or 0 for an empty set.
            final int count = Snippet.this.getCounters().stream().mapToInt(Counter::getCount).sum();
            this.counter = new SimpleObjectProperty<>(count);
            this.createDate = new SimpleObjectProperty<>(Snippet.this.getCreateDate());
        }

        public Integer getPriority() {
            return priority.get();
        }

        public ObjectProperty<Integer> priorityProperty() {
            return priority;
        }

        public void setPriority(Integer priority) {
            this.priority.set(priority);
        }

        public String getName() {
            return name.get();
        }

        public SimpleStringProperty nameProperty() {
            return name;
        }

        public void setName(String name) {
            this.name.set(name);
        }

        public String getContent() {
            return content.get();
        }

        public SimpleStringProperty contentProperty() {
            return content;
        }

        public void setContent(String content) {
            this.content.set(content);
        }

        public String getShortcut() {
            return shortcut.get();
        }

        public SimpleStringProperty shortcutProperty() {
            return shortcut;
        }

        public void setShortcut(String shortcut) {
            this.shortcut.set(shortcut);
        }

        public LocalDate getCreateDate() {
            return createDate.get();
        }

        public ObjectProperty<LocalDate> createDateProperty() {
            return createDate;
        }

        public void setCreateDate(LocalDate createDate) {
            this.createDate.set(createDate);
        }

        public Integer getCounter() {
            return counter.get();
        }

        public ObjectProperty<Integer> counterProperty() {
            return counter;
        }

        public void setCounter(Integer counter) {
            this.counter.set(counter);
        }
    }
}
