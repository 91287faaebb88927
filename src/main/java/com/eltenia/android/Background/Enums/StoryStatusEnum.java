package com.eltenia.android.Background.Enums;

import com.eltenia.android.R;

/**
 * Stages of making and uploading a story, from creating through upload start, processing and
 * finish. Each stage holds a string resource id for its status text, which getCode returns.
 */
public enum StoryStatusEnum {
  STORY_CREATING(R.string.story_wall_execute_creating_text),
  STORY_CALCULATING(R.string.story_wall_execute_calculating_text),
  STORY_UPLOAD_START(R.string.story_wall_execute_upload_start_text),
  STORY_UPLOAD_PROCESSING(R.string.story_wall_execute_upload_process_text),
  STORY_UPLOAD_FINISH(R.string.story_wall_execute_upload_finish_text),
  /**
   * The last two constants are alternative outcomes, not successive stages.
   */
  STORY_SUCCESSFULL_END(R.string.story_wall_execute_successfull_ending_text),
  STORY_FAIL_END(R.string.story_wall_execute_fail_ending_text);

    private final int code;

    StoryStatusEnum(int code) {
        this.code=code;
    }

    public final int getCode() {
        return code;
    }




}
