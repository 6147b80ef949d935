/*
 * Dagger members injector for StaticHeaderManager. The component builds it through create with the
 * two providers, then calls injectMembers on each instance. injectMembers sets navManager to a
 * value taken from its provider at that moment. It sets providerForImageLoader to the provider
 * itself, so the ImageLoader is only obtained when the manager asks for it.
 */
package com.zenvevia.amp.lib.menu;

import com.zenvevia.amp.lib.NavigationManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills StaticHeaderManager's injected fields from Dagger providers.
 */
public final class StaticHeaderManager_MembersInjector implements MembersInjector<StaticHeaderManager> {
  private final Provider<NavigationManager> navManagerProvider;
  private final Provider<ImageLoader> providerForImageLoaderProvider;

  public StaticHeaderManager_MembersInjector(Provider<NavigationManager> navManagerProvider, Provider<ImageLoader> providerForImageLoaderProvider) {  
    // These asserts run only when assertions are enabled; with them off, a null provider is stored
    // as it is.
    assert navManagerProvider != null;
    this.navManagerProvider = navManagerProvider;
    assert providerForImageLoaderProvider != null;
    this.providerForImageLoaderProvider = providerForImageLoaderProvider;
  }

  @Override
  public void injectMembers(StaticHeaderManager instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get is called once per injected instance, so each instance gets whatever the provider
    // returns at that call.
    instance.navManager = navManagerProvider.get();
    // A Provider field gets the provider itself, not a value from it.
    instance.providerForImageLoader = providerForImageLoaderProvider;
  }

  /**
   * Factory the component uses to build this injector.
   */
  public static MembersInjector<StaticHeaderManager> create(Provider<NavigationManager> navManagerProvider, Provider<ImageLoader> providerForImageLoaderProvider) {  
      return new StaticHeaderManager_MembersInjector(navManagerProvider, providerForImageLoaderProvider);
  }
}
