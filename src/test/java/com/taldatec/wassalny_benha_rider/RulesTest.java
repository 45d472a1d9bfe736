/*
 * Checks the language that LangConfiguartion saves and SpinnerAdapter's extra first row. The saved
 * language is read back, turned into a posted locale string and applied both to the app resources
 * and to the JVM default locale. The adapter puts a disabled row showing the spinner prompt before
 * its items.
 */
package com.taldatec.wassalny_benha_rider;

import android.content.Context;
import android.widget.Spinner;

import com.taldatec.wassalny_benha_rider.Adapters.SpinnerAdapter;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The saved language and the spinner's "nothing selected" row. */
public class RulesTest extends AppTest {

    @Test
    public void theSavedLanguageIsReadBackAndApplied() {
        // Before any save, getLang is null while getPostedLang falls back to en_US; choice 0 saves
        // ar, which is posted as ar_SY.
        assertNull(LangConfiguartion.getLang(app));
        assertEquals("en_US", LangConfiguartion.getPostedLang(app));
        LangConfiguartion.SetLang(app, 0);
        assertEquals("ar", LangConfiguartion.getLang(app));
        assertEquals("ar_SY", LangConfiguartion.getPostedLang(app));
        // only 0 and 1 are languages: another choice keeps the saved one
        LangConfiguartion.SetLang(app, 5);
        assertEquals("ar", LangConfiguartion.getLang(app));
        // Lang changes the resources configuration and Locale.getDefault together.
        LangConfiguartion.Lang(app, LangConfiguartion.getLang(app));
        assertEquals("ar", app.getResources().getConfiguration().locale.getLanguage());
        assertEquals(new Locale("ar"), Locale.getDefault());
    }

    @Test
    public void theSpinnerShowsANothingSelectedRowBeforeItsItems() {
        Spinner spinner = new Spinner(app);
        spinner.setPrompt("اختر");
        List<String> items = new ArrayList<>(Arrays.asList("TokTok", "Malaki"));
        SpinnerAdapter adapter = new SpinnerAdapter(spinner, items);
        // The count is the items plus one: two items give three rows, and item n sits at position
        // n + 1.
        assertEquals(3, adapter.getCount());
        assertNull(adapter.getItem(0));
        assertFalse(adapter.isEnabled(0));
        assertEquals("Malaki", adapter.getItem(2));
        assertTrue(adapter.isEnabled(2));
        // Row 0 draws the spinner's prompt in place of an item.
        assertEquals("اختر", ((android.widget.TextView) adapter.getView(0, null, spinner)).getText().toString());
        assertEquals("TokTok", ((android.widget.TextView) adapter.getView(1, null, spinner)).getText().toString());
        // updateItems replaces the list rather than appending to it, so one item gives a count of
        // two.
        adapter.updateItems(Arrays.asList("SevenPassengers"));
        assertEquals(2, adapter.getCount());
        assertEquals("SevenPassengers", adapter.getItem(1));
    }
}
