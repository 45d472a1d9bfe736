/*
 * Stores and applies the app's interface language. Lang switches the default locale and the
 * context's resource configuration to the given language code and logs the resulting display name.
 * SetLang saves a choice index into a private preferences file, and getLang reads it back.
 * getPostedLang maps the saved value to a region-qualified locale tag.
 */
package com.taldatec.wassalny_benha_rider;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;

import com.taldatec.wassalny_benha_rider.model.TAG;

import java.util.Locale;

public class LangConfiguartion {
  public static String ARABIC = "ar";
  public static String ENGLISH = "en";

  private static SharedPreferences prefs_lang;
  /**
   * Shared static state that is overwritten on every SetLang or getLang call; it holds no meaning
   * between calls.
   */
  private static SharedPreferences.Editor editor;
  private static String restoredText;

  public static void Lang(Context context, String lang){
    // The language string is passed straight to Locale, so "ar" or "en" yields a language-only
    // locale with no region.
    Locale locale = new Locale(lang);
    Locale.setDefault(locale);
    Configuration configuration = new Configuration();
    configuration.locale = locale;
    context.getResources().updateConfiguration(configuration, context
            .getResources().getDisplayMetrics());

    String local = context.getResources().getConfiguration().locale.getDisplayName();
    Log.d(TAG.getTag(), local);
  }
  public static String getLang(Context context){
    // The preferences file name comes from a string resource, so getLang and SetLang must use the
    // same resource to share the "lang" key.
    prefs_lang =context.getSharedPreferences(context.getString(R.string.preference_lang), Context.MODE_PRIVATE);
    // Returns null if SetLang has never stored a value.
    restoredText = prefs_lang.getString("lang", null);
    return restoredText;
  }
  public static void SetLang(Context context, int checked){
    SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_lang), Context.MODE_PRIVATE);
    editor = prefs.edit();
    // 0 stores "ar" and 1 stores "en"; any other index writes nothing, yet apply still runs and
    // leaves the earlier value as it was.
    if(checked==0)
      editor.putString("lang", "ar");
    else if(checked==1)
      editor.putString("lang", "en");
    editor.apply();
  }

  public static String getPostedLang(Context context) {
    String lang = getLang(context);
    // Only an exact "ar" gives "ar_SY"; "en", null or any other value gives "en_US".
    return "ar".equals(lang) ? "ar_SY" : "en_US";
  }
}
