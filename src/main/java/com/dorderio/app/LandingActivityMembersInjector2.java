/*
 * Fills the three injected fields of a LandingActivity from providers: a CoroutineScope qualified
 * by the name ApplicationScope, a FormatsRepository and a UserRepository. The providers are fixed
 * at construction, either directly or through create. Each injectMembers call asks every provider
 * for a value with get and stores it through the matching static method. Those static methods
 * write the activity's fields directly, so the fields must be visible from this package.
 */
package com.dorderio.app;

import com.dorderio.app.model.FormatsRepository;
import com.dorderio.app.network.UserRepository;

@dagger.internal.DaggerGenerated
@dagger.internal.QualifierMetadata("javax.inject.Named")
public final class LandingActivityMembersInjector2 implements dagger.MembersInjector<LandingActivity> {
  public final javax.inject.Provider<kotlinx.coroutines.CoroutineScope> applicationScopeProvider;

  public final javax.inject.Provider<FormatsRepository> formatsRepositoryProvider;

  public final javax.inject.Provider<UserRepository> userRepositoryProvider;

  public LandingActivityMembersInjector2(
      javax.inject.Provider<kotlinx.coroutines.CoroutineScope> applicationScopeProvider,
      javax.inject.Provider<FormatsRepository> formatsRepositoryProvider,
      javax.inject.Provider<UserRepository> userRepositoryProvider) {
    this.applicationScopeProvider = applicationScopeProvider;
    this.formatsRepositoryProvider = formatsRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  public static dagger.MembersInjector<LandingActivity> create(
      javax.inject.Provider<kotlinx.coroutines.CoroutineScope> applicationScopeProvider,
      javax.inject.Provider<FormatsRepository> formatsRepositoryProvider,
      javax.inject.Provider<UserRepository> userRepositoryProvider) {
    return new LandingActivityMembersInjector2(applicationScopeProvider, formatsRepositoryProvider, userRepositoryProvider);
  }

  @Override
  public void injectMembers(LandingActivity instance) {
    // The three get calls run in field order, and each may return a new or a shared instance,
    // depending on how that provider was bound.
    injectApplicationScope(instance, applicationScopeProvider.get());
    injectFormatsRepository(instance, formatsRepositoryProvider.get());
    injectUserRepository(instance, userRepositoryProvider.get());
  }

  @dagger.internal.InjectedFieldSignature("com.dorderio.app.LandingActivity.applicationScope")
  @javax.inject.Named("ApplicationScope")
  public static void injectApplicationScope(LandingActivity instance,
      kotlinx.coroutines.CoroutineScope applicationScope) {
    // The Named qualifier on this method selects which CoroutineScope binding feeds the field, and
    // the value is stored as given.
    instance.applicationScope = applicationScope;
  }

  @dagger.internal.InjectedFieldSignature("com.dorderio.app.LandingActivity.formatsRepository")
  public static void injectFormatsRepository(LandingActivity instance,
      FormatsRepository formatsRepository) {
    instance.formatsRepository = formatsRepository;
  }

  @dagger.internal.InjectedFieldSignature("com.dorderio.app.LandingActivity.userRepository")
  public static void injectUserRepository(LandingActivity instance, UserRepository userRepository) {
    instance.userRepository = userRepository;
  }
}
