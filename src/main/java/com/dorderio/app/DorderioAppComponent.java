/*
 * Keeps one instance each of the application coroutine scope and of the formats, design and user
 * repositories, each made on its first request. It hands them to the application, the Formats
 * screen and the video editor by setting their fields, and to the landing screen through that
 * screen's members injector. The FormatsRepository that injectFormats sets is the same one
 * formatsRepository() returns, so that screen and Dorderio.formatsCache share its state.
 */
package com.dorderio.app;

import com.dorderio.app.fragments.create.Formats;
import com.dorderio.app.fragments.create.FormatsBase;
import com.dorderio.app.model.DesignRepository;
import com.dorderio.app.model.FormatsRepository;
import com.dorderio.app.network.UserRepository;
import com.dorderio.dynamic.VideoEditorActivity;
import com.dorderio.dynamic.VideoEditorActivityInjector;

import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

/**
 * The application's singleton component, written by hand in the form Hilt generates: it holds the
 * application-wide bindings and injects the application and the activities that ask for it.
 */
public final class DorderioAppComponent implements dagger.hilt.internal.GeneratedComponent, DorderioInjector,
        LandingActivityMembersInjector, FormatsBase.FormatsInjector, VideoEditorActivityInjector {
    /**
     * A SupervisorJob keeps one failing child coroutine from cancelling the others, and work
     * started in this scope runs on the main dispatcher unless it switches.
     */
    private final Provider<CoroutineScope> applicationScopeProvider = DoubleCheck.provider(
            () -> CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getMain())));
    /**
     * DoubleCheck.provider makes the instance on the first get() and returns that same instance
     * afterwards, also across threads.
     */
    private final Provider<FormatsRepository> formatsRepositoryProvider = DoubleCheck.provider(FormatsRepository::new);
    private final Provider<DesignRepository> designRepositoryProvider = DoubleCheck.provider(DesignRepository::new);
    private final Provider<UserRepository> userRepositoryProvider = DoubleCheck.provider(UserRepository::new);

    private DorderioAppComponent(ApplicationContextModule contextModule) {
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void injectDorderio(Dorderio dorderio) {
        dorderio.applicationScope = applicationScopeProvider.get();
    }

    @Override
    public void injectLandingActivity(LandingActivity landingActivity) {
        // The landing screen is given the providers rather than instances, yet still gets the same
        // single scope and repositories as the other injected classes.
        LandingActivityMembersInjector2.create(applicationScopeProvider, formatsRepositoryProvider, userRepositoryProvider)
                .injectMembers(landingActivity);
    }

    @Override
    public void injectFormats(Formats formats) {
        formats.formatsRepository = formatsRepositoryProvider.get();
        formats.designRepository = designRepositoryProvider.get();
    }

    /** The application's formats repository (also read as Dorderio.formatsCache). */
    public FormatsRepository formatsRepository() {
        return formatsRepositoryProvider.get();
    }

    @Override
    public void injectVideoEditorActivity(VideoEditorActivity videoEditorActivity) {
        videoEditorActivity.applicationScope = applicationScopeProvider.get();
    }

    public static final class Builder {
        public ApplicationContextModule contextModule;

        public Object build() {
            // Throws unless contextModule was assigned before build() is called.
            dagger.internal.Preconditions.checkBuilderRequirement(contextModule, ApplicationContextModule.class);
            return new DorderioAppComponent(contextModule);
        }
    }
}
