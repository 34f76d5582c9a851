/*
 * Robolectric tests of the form screen. They check that screen 107's JSON yields its image, text
 * and fields, that one post carries exactly what was entered, that an offline tap posts nothing
 * and shows the connection message, and that each item type becomes the right widget. A screen is
 * opened the way a menu opens it: as its activity with jObj and screenId extras, or as a fragment
 * inside an AveActivity host. Sent forms are read back from the server object's recorded posts.
 */
package com.miralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralio.activities.AveActivity;
import com.miralio.activities.aveFormView;
import com.miralio.fragments.aveFormViewFragment;
import com.miralio.layouts.Forms;
import com.miralio.preview.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FormTest {
    static String screen(int id) throws Exception {
        // Reads stubs/server/data/screens/<id>.json as UTF-8 and passes it through the server's
        // text method before it is used as the screen's JSON.
        return StandIn.server().text(new String(Files.readAllBytes(Paths.get("stubs/server/data/screens/" + id + ".json")), StandardCharsets.UTF_8));
    }

    /** Opens a screen as a menu does: its activity with the jObj/screenId extras, or its fragment in a host. */
    static AveActivity open(Class<? extends AveActivity> screen, Fragment fragment, int id) throws Exception {
        return open(screen, fragment, id, screen(id));
    }

    /** Opens the screen, or the fragment in a host, with the given JSON. */
    static AveActivity open(Class<? extends AveActivity> screen, Fragment fragment, int id, String json) {
        Bundle extras = new Bundle();
        extras.putString("jObj", json);
        extras.putInt("screenId", id);
        // A null fragment opens the activity itself; otherwise the same extras become the
        // fragment's arguments.
        if (fragment == null) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras);
            // setup drives the activity through create, start and resume, so the form is built
            // before the test reads it.
            return Robolectric.buildActivity(screen, intent).setup().get();
        }
        fragment.setArguments(extras);
        AveActivity host = Robolectric.setupActivity(AveActivity.class);
        // commitNow adds the fragment at once, and idling the main looper then runs any posted
        // work, so its views exist on return.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    private static LinearLayout form(AveActivity screen) {
        // The form built by generateForm is the first child of the form_widget container.
        return (LinearLayout) ((ViewGroup) screen.findViewById(R.id.form_widget)).getChildAt(0);
    }

    private static List<String> formPosts() throws Exception {
        List<String> posts = new ArrayList<String>();
        for (String post : StandIn.server().posts) {
            // Each recorded post starts with its path and a space; "/form " is six characters, so
            // substring(6) leaves just the JSON body.
            if (post.startsWith("/form ")) {
                posts.add(post.substring(6));
            }
        }
        return posts;
    }

    @Test
    public void formShowsScreenAndSendsExactlyWhatWasEntered() throws Exception {
        // Runs once as an activity and once as a fragment; posts and toasts are cleared each
        // round, so the counts below are per round.
        for (Fragment fragment : new Fragment[]{null, new aveFormViewFragment()}) {
            StandIn.server().posts.clear();
            ShadowToast.reset();
            AveActivity root = open(aveFormView.class, fragment, 107);
            assertEquals(View.VISIBLE, root.findViewById(R.id.form_img).getVisibility());
            assertNotNull(((ImageView) root.findViewById(R.id.form_img)).getDrawable());
            assertEquals("Write to us, we answer within a day.", ((TextView) root.findViewById(R.id.form_text)).getText().toString());
            LinearLayout form = form(root);
            assertEquals(8, form.getChildCount()); // 3 labels, 3 text fields, a checkbox, the send button
            ((EditText) form.getChildAt(1)).setText("Ada");
            ((EditText) form.getChildAt(3)).setText("ada@example.com");
            ((EditText) form.getChildAt(5)).setText("Hello\nthere");
            ((CheckBox) form.getChildAt(6)).setChecked(true);
            // Child 7 is the send button; children 1, 3 and 5 are the EditTexts that follow their
            // labels, and child 6 is the checkbox.
            form.getChildAt(7).performClick();
            // The post and its toast come from a worker thread, so the loop sleeps 25 ms and
            // drains the main looper, up to 200 times (about five seconds), until a toast appears.
            for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("Your form has been sent", ShadowToast.getTextOfLatestToast());
            // Exactly one post per round; a second would mean one click sent the form twice.
            assertEquals(1, formPosts().size());
            JSONObject sent = new JSONObject(formPosts().get(0));
            assertEquals("107", sent.getString("screenId"));
            assertEquals("Contact form", sent.getString("title"));
            // Comparing the toString of both arrays checks item order and values together: the
            // typed newline must arrive as the JSON escape \n, and the checkbox must arrive as
            // true, not "true".
            assertEquals(new JSONArray("[{title:'Name',value:'Ada'},{title:'E-mail',value:'ada@example.com'},"
                    + "{title:'Message',value:'Hello\\nthere'},{title:'Send me the newsletter',value:true}]").toString(),
                    sent.getJSONArray("items").toString());
        }
    }

    @Test
    public void withNoConnectionNothingIsSentAndTheUserIsTold() throws Exception {
        // The network is removed only after the screen opens; this still counts because Forms
        // looks the connection up when the button is clicked.
        LinearLayout form = form(open(aveFormView.class, null, 107));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, NetworkHelper.isConnected returns false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        StandIn.server().posts.clear();
        // The last child is the send button, whatever number of fields precedes it.
        form.getChildAt(form.getChildCount() - 1).performClick();
        // Waits long enough for a worker thread to run if one were started, so the zero-post check
        // below would catch it.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(0, formPosts().size());
    }

    @Test
    public void eachItemBecomesOneLabelledFieldOfItsKindInOrder() throws Exception {
        AveActivity host = Robolectric.setupActivity(AveActivity.class);
        // One item of each known kind plus 'date', which Forms does not know; the email title uses
        // the tagged form that getLocalizedTitle reduces.
        JSONArray items = new JSONArray("[{type:'email',title:'<EN>Mail</EN><TR>Posta</TR>'},{type:'checkbox',title:'Agree'},"
                + "{type:'multiline',title:'Note'},{type:'date',title:'When'}]");
        // The host serves as both the Activity and the AveActivity; screen 107's JSON is only read
        // when sending, so the fields do not depend on it.
        LinearLayout form = (LinearLayout) new Forms(host, host).generateForm(items, new JSONObject(screen(107)));
        // 8 = email label and field, checkbox, multiline label and field, date label and field,
        // and the button.
        assertEquals(8, form.getChildCount());
        assertEquals("Mail", ((TextView) form.getChildAt(0)).getText().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, ((EditText) form.getChildAt(1)).getInputType());
        // A checkbox carries its own label.
        assertEquals("Agree", ((CheckBox) form.getChildAt(2)).getText().toString());
        assertEquals("Note", ((TextView) form.getChildAt(3)).getText().toString());
        // The multiline field's type also holds the text class, so only the flag bit is tested.
        assertTrue((((EditText) form.getChildAt(4)).getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0);
        // A kind the form doesn't know gives a plain text field.
        assertEquals("When", ((TextView) form.getChildAt(5)).getText().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) form.getChildAt(6)).getInputType());
        // CheckBox is itself a Button subclass, so the last child must be a Button that is not a
        // CheckBox.
        assertTrue(form.getChildAt(7) instanceof Button && !(form.getChildAt(7) instanceof CheckBox));
    }
}
