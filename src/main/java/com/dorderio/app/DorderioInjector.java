package com.dorderio.app;

/** Entry point of the application component that injects {@link Dorderio}. */
public interface DorderioInjector {
    void injectDorderio(Dorderio dorderio);
}
