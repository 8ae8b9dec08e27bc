/*
 * Stores invite links as InviteLink entities and reads them back as a flat list of strings. Saving
 * replaces whatever was stored before: old entities are removed, then one entity holding the given
 * set is created. Persistence errors are logged with their cause and rethrown as ServiceException
 * with a message for the caller.
 */
package org.belratec.shortcutter.service;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.persistence.PersistenceException;

import org.apache.log4j.Logger;
import org.belratec.shortcutter.dao.InviteLinkDao;
import org.belratec.shortcutter.model.InviteLink;
import org.belratec.shortcutter.service.exception.ServiceException;

@Singleton
public class InviteLinkService {

    @Inject
    private Logger logger;

    @Inject
    private InviteLinkDao inviteLinkDao;

    public void replaceInviteLinks(Set<String> inviteLinks) throws ServiceException {
        try {
            // Removing existing entities first makes this a replace, not an append; an empty set
            // still produces one entity holding no links.
            inviteLinkDao.findAll().stream()
                    .forEach(inviteLinkDao::remove);
            inviteLinkDao.create(new InviteLink(inviteLinks));
        } catch (PersistenceException e) {
            logger.error(e.getMessage(), e);
            throw new ServiceException("Ошибка сохранения в базу данных: " + e.getMessage());
        }


    }

    /**
     * Links of every stored entity are concatenated in the order findAll returns them, so repeats
     * across entities are kept.
     */
    public List<String> getAll() {
        List<InviteLink> inviteLinkEntities = inviteLinkDao.findAll();
        return inviteLinkEntities
                .stream()
                .flatMap(inviteLinkEntity -> inviteLinkEntity.getInviteLinks().stream())
                .collect(Collectors.toList());
    }
}
