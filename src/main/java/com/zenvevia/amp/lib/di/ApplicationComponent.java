/*
 * Builds the library's shared objects once and injects them into classes created elsewhere. The
 * constructor makes one MessageManager and one NavigationManagerImpl and wraps them in providers
 * that always hand back those same instances. It passes the providers to the generated
 * MembersInjectors, and the inject methods then fill an existing object's @Inject fields. The
 * component must be built with a Context before any inject call, which LibraryApplication does in
 * onCreate.
 */
package com.zenvevia.amp.lib.di;

import android.content.Context;

import com.zenvevia.amp.lib.NavigationManager;
import com.zenvevia.amp.lib.menu.StaticHeaderManager;
import com.zenvevia.amp.lib.menu.StaticHeaderManager_MembersInjector;
import com.zenvevia.amp.lib.messaging.MessageManager;
import com.zenvevia.amp.lib.mobile.push.PushListenerService;
import com.zenvevia.amp.lib.mobile.push.PushListenerService_MembersInjector;
import com.zenvevia.amp.lib.nav.NavigationManagerImpl;
import com.google.android.gms.gcm.GcmListenerService;
import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

/**
 * The application's injection component, written by hand in the form the Dagger compiler would
 * generate: it holds one MessageManager and one NavigationManagerImpl and fills @Inject fields
 * through the classes' MembersInjectors.
 */
public class ApplicationComponent {

    private final MessageManager messageManager;
    private final NavigationManagerImpl navigationManager;

    private final MembersInjector<PushListenerService> pushListenerServiceMembersInjector;
    private final MembersInjector<StaticHeaderManager> staticHeaderManagerMembersInjector;

    public ApplicationComponent(Context context) {
        messageManager = new MessageManager(context);
        navigationManager = new NavigationManagerImpl();

        Provider<MessageManager> messageManagerProvider = new Provider<MessageManager>() {
            @Override
            public MessageManager get() {
                return messageManager;
            }
        };
        Provider<NavigationManager> navigationManagerProvider = new Provider<NavigationManager>() {
            @Override
            public NavigationManager get() {
                return navigationManager;
            }
        };
        // Unlike the other two providers, this one returns the ImageLoader singleton at the moment
        // of injection, not an instance captured here.
        Provider<ImageLoader> imageLoaderProvider = new Provider<ImageLoader>() {
            @Override
            public ImageLoader get() {
                return ImageLoader.getInstance();
            }
        };

        // GcmListenerService has no members to inject, so its supertype injector is a no-op and
        // only the MessageManager is supplied.
        pushListenerServiceMembersInjector = PushListenerService_MembersInjector.create(
                MembersInjectors.<GcmListenerService>noOp(), messageManagerProvider);
        staticHeaderManagerMembersInjector = StaticHeaderManager_MembersInjector.create(
                navigationManagerProvider, imageLoaderProvider);
    }

    public void inject(PushListenerService pushListenerService) {
        pushListenerServiceMembersInjector.injectMembers(pushListenerService);
    }

    /**
     * StaticHeaderManager receives the shared navigation manager and the image loader singleton.
     */
    public void inject(StaticHeaderManager staticHeaderManager) {
        staticHeaderManagerMembersInjector.injectMembers(staticHeaderManager);
    }

    /**
     * The component's one navigation manager.
     */
    public NavigationManager navigationManager() {
        return navigationManager;
    }
}
