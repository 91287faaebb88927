/*
 * Static helpers that fetch the use case event callback stored in a UseCaseEventConfig, either
 * directly or with a fallback value.
 */
package camera.config.options;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.UseCase;
import androidx.camera.core.internal.UseCaseEventConfig;

/**
 * [UseCaseEventConfig] 的选项。
 *
 */
public final class UseCaseEventConfigOptions {

  /** @see UseCaseEventConfig#getUseCaseEventCallback() */
  @NonNull
  public static UseCase.EventCallback getEventCallback(UseCaseEventConfig useCaseEventConfig) {
    // Reads the value under OPTION_USE_CASE_EVENT_CALLBACK; the NonNull mark holds only when that
    // option has been set.
    return useCaseEventConfig.retrieveOption(UseCaseEventConfig.OPTION_USE_CASE_EVENT_CALLBACK);
  }

  /** @see UseCaseEventConfig#getUseCaseEventCallback(UseCase.EventCallback) */
  @Nullable
  public static UseCase.EventCallback findEventCallback(UseCaseEventConfig useCaseEventConfig, UseCase.EventCallback valueIfMissing) {
    // Returns the given fallback when the config holds no event callback.
    return useCaseEventConfig.retrieveOption(UseCaseEventConfig.OPTION_USE_CASE_EVENT_CALLBACK, valueIfMissing);
  }
}
