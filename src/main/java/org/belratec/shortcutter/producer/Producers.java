/*
 * Supplies CDI-managed objects to the rest of the application: FXML loaders whose controllers come
 * from the container, one hotkey Provider, a log4j Logger per injecting class and one
 * EntityManager for the "shortcutter" persistence unit. Because the loader's controller factory
 * asks the container for each controller type, controllers created from FXML receive their own
 * injected services and loggers.
 */
package org.belratec.shortcutter.producer;

import com.tulskiy.keymaster.common.Provider;

import java.nio.charset.StandardCharsets;

import javafx.fxml.FXMLLoader;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Instance;
import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.InjectionPoint;
import javax.inject.Inject;
import javax.inject.Singleton;
import javax.persistence.EntityManager;
import javax.persistence.Persistence;

import org.apache.log4j.Logger;

@Singleton
public class Producers {

    @Inject
    Instance<Object> instance;

    @Produces
    public FXMLLoader createLoader() {
        // Location, resources and builder factory are left null; only the controller factory and
        // UTF-8 charset are set, so callers must set the FXML location before loading.
        return new FXMLLoader(null,
                null,
                null,
                type -> instance.select(type).get(),
                StandardCharsets.UTF_8
        );
    }

    @Produces
    @ApplicationScoped
    Provider getProvider() {
        return Provider.getCurrentProvider(true);
    }

    @Produces
    Logger createLogger(InjectionPoint injectionPoint) {
        // The logger is named after the class that declares the injection point, e.g. the logger
        // field of InviteLinkService gets the InviteLinkService logger.
        return Logger.getLogger(injectionPoint.getMember().getDeclaringClass());
    }

    @Produces
    @ApplicationScoped
    public static EntityManager getEntityManager() {
        // A new factory is built on each call, but application scope limits this to one
        // EntityManager for the whole run.
        return Persistence
                .createEntityManagerFactory("shortcutter")
                .createEntityManager();
    }

}
