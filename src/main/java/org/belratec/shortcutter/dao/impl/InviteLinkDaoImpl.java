/*
 * Binds the generic DAO operations to InviteLink entities through an injected EntityManager, with
 * no queries of its own.
 */
package org.belratec.shortcutter.dao.impl;

import javax.inject.Inject;
import javax.persistence.EntityManager;

import org.belratec.shortcutter.dao.InviteLinkDao;
import org.belratec.shortcutter.model.InviteLink;

public class InviteLinkDaoImpl extends DaoImpl<InviteLink> implements InviteLinkDao {

    @Inject
    private EntityManager entityManager;

    public InviteLinkDaoImpl() {
        super(InviteLink.class);
    }

    @Override
    protected EntityManager getEntityManager() {
        return entityManager;
    }

}
