package com.dorderio.app;

import com.dorderio.app.model.FormatsRepository;
import com.dorderio.app.network.UserRepository;

@dagger.internal.e_2
@dagger.internal.v_2("javax.inject.Named")
public final class LandingActivityMembersInjector2 implements g9.g_2<LandingActivity> {
  public final oc.c_2<kotlinx.coroutines.q0_2> applicationScopeProvider;

  public final oc.c_2<FormatsRepository> formatsRepositoryProvider;

  public final oc.c_2<UserRepository> userRepositoryProvider;

  public LandingActivityMembersInjector2(
      oc.c_2<kotlinx.coroutines.q0_2> applicationScopeProvider,
      oc.c_2<FormatsRepository> formatsRepositoryProvider,
      oc.c_2<UserRepository> userRepositoryProvider) {
    this.applicationScopeProvider = applicationScopeProvider;
    this.formatsRepositoryProvider = formatsRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  public static g9.g_2<LandingActivity> create(
      oc.c_2<kotlinx.coroutines.q0_2> applicationScopeProvider,
      oc.c_2<FormatsRepository> formatsRepositoryProvider,
      oc.c_2<UserRepository> userRepositoryProvider) {
    return new LandingActivityMembersInjector2(applicationScopeProvider, formatsRepositoryProvider, userRepositoryProvider);
  }

  @Override
  public void injectMembers(LandingActivity instance) {
    injectApplicationScope(instance, applicationScopeProvider.get());
    injectFormatsRepository(instance, formatsRepositoryProvider.get());
    injectUserRepository(instance, userRepositoryProvider.get());
  }

  @dagger.internal.k_2("com.dorderio.app.LandingActivity.applicationScope")
  @oc.b_2("ApplicationScope")
  public static void injectApplicationScope(LandingActivity instance,
      kotlinx.coroutines.q0_2 applicationScope) {
    instance.applicationScope = applicationScope;
  }

  @dagger.internal.k_2("com.dorderio.app.LandingActivity.formatsRepository")
  public static void injectFormatsRepository(LandingActivity instance,
      FormatsRepository formatsRepository) {
    instance.formatsRepository = formatsRepository;
  }

  @dagger.internal.k_2("com.dorderio.app.LandingActivity.userRepository")
  public static void injectUserRepository(LandingActivity instance, UserRepository userRepository) {
    instance.userRepository = userRepository;
  }
}
