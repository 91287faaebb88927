/*
 * Static helpers that read the IO executor option from an IoConfig through retrieveOption, so
 * callers can fetch it without going through the config interface.
 */
package camera.config.options;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.internal.IoConfig;

import java.util.concurrent.Executor;

/**
 * [IoConfig] 的选项
 *
 */
public final class IoConfigOptions {

  /** @see IoConfig#getIoExecutor() */
  @NonNull
  public static Executor getIoExecutor(IoConfig ioConfig) {
    return ioConfig.retrieveOption(IoConfig.OPTION_IO_EXECUTOR);
  }

  /** @see IoConfig#getIoExecutor(Executor) */
  @Nullable
  public static Executor findIoExecutor(IoConfig ioConfig, Executor valueIfMissing) {
    // Falls back to valueIfMissing when the config holds no IO executor, so a null fallback can
    // make the result null.
    return ioConfig.retrieveOption(IoConfig.OPTION_IO_EXECUTOR, valueIfMissing);
  }

}
