package org.belratec.shortcutter.dao;

import org.belratec.shortcutter.model.InviteLink;

/**
 * Интерфейс доступа к данным. Ссылки-приглашения
 */
public interface InviteLinkDao extends Dao<InviteLink> {

}
