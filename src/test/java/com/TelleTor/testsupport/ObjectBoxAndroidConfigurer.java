package com.TelleTor.testsupport;

import javax.inject.Inject;
import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Registered in META-INF/services/org.robolectric.config.AndroidConfigurer (Robolectric's injector
 * looks plugins up there), so it applies to every Robolectric test without a custom runner.
 * io.objectbox is then loaded once by the normal test class loader instead of once per Robolectric
 * sandbox, so its JNI library is loaded only once per JVM ("already loaded in another classloader").
 */
public class ObjectBoxAndroidConfigurer extends AndroidConfigurer {
    @Inject
    public ObjectBoxAndroidConfigurer(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        super.configure(builder, interceptors);
        builder.doNotAcquirePackage("io.objectbox");
    }
}
