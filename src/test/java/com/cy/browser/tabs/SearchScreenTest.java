/*
 * Robolectric tests of the search screen over a loaded page. Setup launches the app, loads a page
 * and focuses the address so the input layout shows; each test then types into the URL field and
 * checks what the tab loads: a search with the default or a newly chosen engine, a suggested
 * visited page, or the quick-input and paste rows. Helpers come from TabsTest.
 */
package com.cy.browser.tabs;

import static com.cy.browser.tabs.TabsTest.controller;
import static com.cy.browser.tabs.TabsTest.idle;
import static com.cy.browser.tabs.TabsTest.url;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.cy.browser.ChangeSearchEngineActivity;
import com.cy.browser.R;
import com.cy.browser.config.AppPreferences;
import com.cy.browser.core.controller.BrowserPageView;
import com.cy.browser.core.controller.Controller;
import com.cy.browser.database.AdBlockDao;
import com.cy.browser.database.AdBlockDbHelper;
import com.cy.browser.host.Host;
import com.tormetra.publiccode.entity.UrlEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The search screen over a page: typing in the address field, history suggestions, the quick-input rows. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {
    private Activity a;
    private Controller c;
    private EditText field;

    @Before
    public void openSearch() throws Exception {
        a = Host.launch(null);
        c = controller(a);
        c.getCurrentTab().loadUrl("http://page.test/", null);
        idle();
        a.findViewById(R.id.title_page_url).requestFocus(); // a tap on the address focuses it
        idle();
        field = a.findViewById(R.id.title_url_input);
        // The input layout must already be visible, or every test would be typing into a hidden
        // field.
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_Input).getVisibility());
    }

    private void enter() {
        // Only a key-down is sent; the field's listener is expected to act on the down event.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    @Test
    public void typedWordIsSearched() {
        field.setText("hello");
        enter();
        // The word is appended as-is to the default engine's URL prefix, and the input layout is
        // hidden after the search.
        assertEquals(AppPreferences.getInstance().getDefaultSearchUrl(a) + "hello", url(c.getCurrentTab()));
        assertEquals(View.GONE, a.findViewById(R.id.layout_Input).getVisibility());
    }

    @Test
    public void engineChosenInSettingsSearchesTheWord() {
        // The engine picked in a separately built settings activity must apply to the already open
        // browser, whose next search uses the prefix getSogouSearchUrl returns.
        Robolectric.buildActivity(ChangeSearchEngineActivity.class).setup().get().findViewById(R.id.sg_sel_lay).performClick();
        field.setText("hello");
        enter();
        assertEquals(AppPreferences.getInstance().getSogouSearchUrl(a) + "hello", url(c.getCurrentTab()));
    }

    @Test
    public void visitedPageSuggestedAndLoaded() {
        UrlEntity visited = new UrlEntity();
        visited.setTitle("Visited");
        visited.setUrl("http://visited.test/");
        visited.setTimestamp(System.currentTimeMillis());
        visited.setType(1);
        visited.setWeight(1);
        visited.setOrderby(0L);
        // Saves one history record straight into the database; typing part of its title must then
        // list it as the only suggestion.
        new AdBlockDao(AdBlockDbHelper.getInstance().getDatabase(), a).saveRecord(visited, false);

        field.setText("visited");
        idle();
        ListView suggestions = ReflectionHelpers.getField(c.getMainView(), "historyView");
        // The suggestion list is the main view's private historyView and must be inside the input
        // layout.
        assertEquals(a.findViewById(R.id.layout_Input), suggestions.getParent());
        assertEquals(1, suggestions.getCount());
        // A click at position 0 with a null view picks the single suggestion and loads its URL.
        suggestions.performItemClick(null, 0, 0);
        idle();
        assertEquals("http://visited.test/", url(c.getCurrentTab()));
    }

    @Test
    public void quickInputAndPasteRows() {
        ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", "http://www.copied.com/"));
        com.cy.browser.BrowserApplication.isWebViewReady = true;
        field.setText("");
        ((BrowserPageView) c.getMainView()).showInputQuickView(); // the keyboard came up
        ViewGroup row = (ViewGroup) ((ViewGroup) a.findViewById(R.id.layout_Input))
                .getChildAt(((ViewGroup) a.findViewById(R.id.layout_Input)).getChildCount() - 1);
        ViewGroup buttons = (ViewGroup) row.getChildAt(0);
        buttons.getChildAt(0).performClick(); // "www."
        field.append("example");
        buttons.getChildAt(5).performClick(); // ".com"
        assertEquals("www.example.com", field.getText().toString());

        ViewGroup paste = a.findViewById(R.id.toppaste_layout);
        // The paste row must be visible because the clipboard holds a URL; its first child loads
        // that URL in the current tab.
        assertEquals(View.VISIBLE, paste.getVisibility());
        paste.getChildAt(0).performClick();
        idle();
        assertEquals("http://www.copied.com/", url(c.getCurrentTab()));
    }
}
