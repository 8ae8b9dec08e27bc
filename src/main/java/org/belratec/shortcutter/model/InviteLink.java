/*
 * JPA entity holding a set of invite link strings. As an element collection, the strings are
 * stored in their own table, keyed to the invite_link row.
 */
package org.belratec.shortcutter.model;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Модель хранения ссылок приглашений
 */
@Entity
@Table(name = "invite_link")
public class InviteLink extends PersistableObject {

    @ElementCollection
    private Set<String> inviteLinks = new HashSet<>();

    /**
     * Keeps the given set itself, not a copy.
     */
    public InviteLink(Set<String> inviteLinks) {
        this.inviteLinks = inviteLinks;
    }

    public InviteLink() {
    }

    public Set<String> getInviteLinks() {
        return inviteLinks;
    }

    public void setInviteLinks(Set<String> inviteLinks) {
        this.inviteLinks = inviteLinks;
    }

}
