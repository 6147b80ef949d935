/*
 * Fills the @Inject fields of PushListenerService in the Dagger way. The injectors from the
 * supertype run first, and then messageManager takes a fresh value from its provider.
 * PushListenerService reaches this injector from its own constructor through the application
 * component.
 */
package com.zenvevia.amp.lib.mobile.push;

import com.zenvevia.amp.lib.messaging.MessageManager;
import com.google.android.gms.gcm.GcmListenerService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PushListenerService_MembersInjector implements MembersInjector<PushListenerService> {
  private final MembersInjector<GcmListenerService> supertypeInjector;
  private final Provider<MessageManager> messageManagerProvider;

  public PushListenerService_MembersInjector(MembersInjector<GcmListenerService> supertypeInjector, Provider<MessageManager> messageManagerProvider) {  
    // These asserts run only when Java assertions are enabled, so a null argument is not rejected
    // otherwise.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert messageManagerProvider != null;
    this.messageManagerProvider = messageManagerProvider;
  }

  @Override
  public void injectMembers(PushListenerService instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The supertype's members are injected before this class's own field.
    supertypeInjector.injectMembers(instance);
    instance.messageManager = messageManagerProvider.get();
  }

  public static MembersInjector<PushListenerService> create(MembersInjector<GcmListenerService> supertypeInjector, Provider<MessageManager> messageManagerProvider) {  
      return new PushListenerService_MembersInjector(supertypeInjector, messageManagerProvider);
  }
}
