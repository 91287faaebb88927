/*
 * Static helpers that read the background executor option from a ThreadConfig, either directly or
 * with a fallback for configs that never set it.
 */
package camera.config.options;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.internal.ThreadConfig;

import java.util.concurrent.Executor;

/**
 * [ThreadConfig] 的选项。
 *
 */
public final class ThreadConfigOptions {

  /** @see ThreadConfig#getBackgroundExecutor() */
  @NonNull
  public static Executor getBackgroundExecutor(ThreadConfig threadConfig) {
    return threadConfig.retrieveOption(ThreadConfig.OPTION_BACKGROUND_EXECUTOR);
  }

  /** @see ThreadConfig#getBackgroundExecutor(Executor) */
  @Nullable
  public static Executor findBackgroundExecutor(ThreadConfig threadConfig, Executor valueIfMissing) {
    // valueIfMissing is returned unchanged when the option is unset, so the result is null only
    // when that fallback is null.
    return threadConfig.retrieveOption(ThreadConfig.OPTION_BACKGROUND_EXECUTOR, valueIfMissing);
  }
}
