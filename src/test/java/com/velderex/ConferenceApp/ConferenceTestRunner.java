package com.velderex.ConferenceApp;

import conferenceapi.ConferenceApi;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Starts the conference API stand-in before any sandbox loads Configuration, and keeps it
 * outside the sandboxes so that every test class shares the one server.
 */
public class ConferenceTestRunner extends RobolectricTestRunner {

    public ConferenceTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // Starts the server once, when the runner is built, before any sandbox exists.
        ConferenceApi.shared();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The sandbox loader leaves conferenceapi to the outer class loader, so
        // ConferenceApi.shared() returns the same object in every sandbox.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("conferenceapi")
                .build();
    }
}
