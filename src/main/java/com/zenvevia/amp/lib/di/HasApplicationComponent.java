/*
 * Lets code get the ApplicationComponent from a context cast to this type.
 */
package com.zenvevia.amp.lib.di;

/**
 * Implemented by the application so injected classes can reach the component from the context.
 */
public interface HasApplicationComponent {
    ApplicationComponent getComponent();
}
