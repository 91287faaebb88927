/*
 * Wraps the app's private preferences file and stages writes and removals on one editor. Nothing
 * is stored until clearStoryPrefs commits, and that commit also writes any changes staged earlier.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltenia.android.Background.Enums.PreferencesEnum;

public final class PrefsEditor
{
	public final SharedPreferences.Editor editor;
	public final SharedPreferences preferences;
	
	public PrefsEditor(Context ctx)
	{
	   // Both lookups use the same name and mode, so Android returns the same preferences object
	   // for editor and preferences.
	   editor = ctx.getSharedPreferences(PreferencesEnum.PREF_NAME.getPVal(), Context.MODE_PRIVATE).edit();
	   preferences = ctx.getSharedPreferences(PreferencesEnum.PREF_NAME.getPVal(), Context.MODE_PRIVATE);
	}
	
	/**
	 * This only stages the removal. The key stays stored until the editor is committed.
	 */
	public final void removeKey(String param)
	{
	   editor.remove(param);
	}
	
	//region [Set Prefs]
	public final void putValue(String pName, Object pValue)
	{
	   // Only String, Integer, Long and Boolean values are staged. Any other type, including null,
	   // Float or a Set, is ignored.
	   if (pValue instanceof String)
	   {
	      editor.putString(pName, (String) pValue);
	   }
	   else if (pValue instanceof Integer)
	   {
	      editor.putInt(pName, ((Number) pValue).intValue());
	   }
	   else if (pValue instanceof Long)
	   {
	      editor.putLong(pName, ((Number) pValue).longValue());
	   }
	   else if (pValue instanceof Boolean)
	   {
	      editor.putBoolean(pName, (Boolean) pValue);
	   }
	}
	
	public final void clearStoryPrefs()
	{
	   removeKey(PreferencesEnum.SHARED_STORY_VIDEO_URL.getPVal());
	   removeKey(PreferencesEnum.SHARED_STORY_IMAGE_URL.getPVal());
	   removeKey(PreferencesEnum.SHARED_STORY_TYPE.getPVal());
	   removeKey(PreferencesEnum.SHARED_STORY_FROM.getPVal());
	   removeKey(PreferencesEnum.SHARED_STORY_STATUS.getPVal());
	   // commit writes synchronously on the calling thread, and its boolean result is discarded.
	   editor.commit();
	}
	//endregion
}
