/*
 * Static helpers that read the target class and target name options from a TargetConfig through
 * retrieveOption. Each option has a get form, which expects the option to be present, and a find
 * form, which takes a fallback value.
 */
package camera.config.options;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.internal.TargetConfig;

/**
 * [TargetConfig] 的选项。
 *
 */
public final class TargetConfigOptions {

  /** @see TargetConfig#getTargetClass() */
  @NonNull
  public static Class<?> getTargetClass(TargetConfig<?> targetConfig) {
    return targetConfig.retrieveOption(TargetConfig.OPTION_TARGET_CLASS);
  }

  /** @see TargetConfig#getTargetClass(Class) */
  @Nullable
  public static Class<?> findTargetClass(TargetConfig<?> targetConfig, Class<?> valueIfMissing) {
    // Returns valueIfMissing when no target class is set; a null fallback is why this form is
    // marked nullable.
    return targetConfig.retrieveOption(TargetConfig.OPTION_TARGET_CLASS, valueIfMissing);
  }

  /** @see TargetConfig#getTargetName() */
  @NonNull
  public static String getTargetName(TargetConfig<?> targetConfig) {
    return targetConfig.retrieveOption(TargetConfig.OPTION_TARGET_NAME);
  }

  /** @see TargetConfig#getTargetName(String) */
  @Nullable
  public static String findTargetName(TargetConfig<?> targetConfig, String valueIfMissing) {
    // Uses the same fallback rule as findTargetClass, here for the target name.
    return targetConfig.retrieveOption(TargetConfig.OPTION_TARGET_NAME, valueIfMissing);
  }
}
