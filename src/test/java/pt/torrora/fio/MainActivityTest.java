/*
 * Drives MainActivity under Robolectric the way its web page would: it calls FioDevice plugin
 * methods by name through callPlugin and checks what each call resolves or rejects with.
 * Activities that the plugin starts are read back from the ShadowActivity. Results are fed in with
 * receiveResult, which reaches the plugin's callback through the activity's onActivityResult. Each
 * test gets a fresh activity, built from the launcher intent in the field initialisers.
 * checkActivities(true) makes any later start of an intent that nothing handles throw, so each
 * test calls it only after its success cases, to reach the reject paths.
 */
package pt.torrora.fio;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.speech.RecognizerIntent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * This is resolved from the package manager, so the first test can show that the manifest
     * makes MainActivity the launcher entry point.
     */
    private final Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage("pt.torrora.fio");
    /**
     * setup() drives the activity through create, start and resume, so onCreate has already built
     * the registered plugins before any test calls one.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    private final ShadowActivity shadow = shadowOf(activity);

    /**
     * The plugin method runs synchronously. The returned PluginCall records the resolve or reject,
     * which may only arrive later, when an activity result is delivered.
     */
    private PluginCall call(String method, JSObject options) throws Exception {
        return activity.callPlugin("FioDevice", method, options);
    }

    @Test
    public void opensFromLauncherAndTheWebSideReachesFioDevice() throws Exception {
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // With no contents option, exportData rejects at once, and the next check shows that it
        // opens no picker.
        assertEquals("Sem dados para exportar.", call("exportData", new JSObject()).getRejected());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void downloadUpdateViewsTheUpdateAddress() throws Exception {
        assertEquals("{}", call("downloadUpdate", new JSObject()).getResolved().toString());
        Intent viewed = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewed.getAction());
        assertEquals("https://downloads.example/fio-android.apk", viewed.getDataString());
        // From here on, starting an intent that no activity handles throws. No browser is
        // registered in the test package manager, so the second downloadUpdate must reject.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals("Abre downloads.example no navegador para descarregar a atualização.",
            call("downloadUpdate", new JSObject()).getRejected());
    }

    @Test
    public void dictateReturnsTheFirstCandidate() throws Exception {
        PluginCall call = call("dictate", new JSObject());
        // The shadow keeps the intent together with its request code, so receiveResult routes the
        // result back to this call's pending callback.
        Intent asked = shadow.getNextStartedActivityForResult().intent;
        assertEquals(ACTION_RECOGNIZE_SPEECH, asked.getAction());
        assertEquals("pt-PT", asked.getStringExtra(EXTRA_LANGUAGE));
        assertEquals(LANGUAGE_MODEL_FREE_FORM, asked.getStringExtra(EXTRA_LANGUAGE_MODEL));
        assertEquals("O que tens em mente?", asked.getStringExtra(EXTRA_PROMPT));
        // Two candidates are delivered, "olá" then "ola", and only the first is expected as the
        // text.
        shadow.receiveResult(asked, RESULT_OK, new Intent().putStringArrayListExtra(
            EXTRA_RESULTS, new ArrayList<>(List.of("olá", "ola"))));
        assertEquals("olá", call.getResolved().getString("text"));

        call = call("dictate", new JSObject());
        // A cancelled recognizer with null data still resolves, with an empty string rather than a
        // rejection.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, RESULT_CANCELED, null);
        assertEquals("", call.getResolved().getString("text"));

        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals("Usa o microfone do teclado: não há um serviço de ditado disponível.",
            call("dictate", new JSObject()).getRejected());
    }

    @Test
    public void exportDataWritesTheContentsWhereThePickerSays() throws Exception {
        String contents = "{\"nota\":\"ação ✓\"}";
        // The accented and symbol characters check that the write keeps them intact, since
        // Files.readString decodes the file as UTF-8.
        PluginCall call = call("exportData", new JSObject().put("contents", contents).put("name", "notas.json"));
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        assertEquals("application/json", picker.getType());
        assertEquals("notas.json", picker.getStringExtra(Intent.EXTRA_TITLE));
        File file = File.createTempFile("fio", ".json");
        // The picker's result points at a real temporary file, so the plugin writes to that file
        // URI and the assertion reads the same bytes back.
        shadow.receiveResult(picker, RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(contents, Files.readString(file.toPath()));
        assertEquals(true, call.getResolved().getBoolean("saved"));

        call = call("exportData", new JSObject().put("contents", "{}"));
        picker = shadow.getNextStartedActivityForResult().intent;
        // Without a name option, the suggested title falls back to fio.json.
        assertEquals("fio.json", picker.getStringExtra(Intent.EXTRA_TITLE));
        shadow.receiveResult(picker, RESULT_CANCELED, null);
        assertEquals(false, call.getResolved().getBoolean("saved"));

        call = call("exportData", new JSObject().put("contents", "{}"));
        // Returning a directory as the target makes the write fail, and that failure must become a
        // rejection rather than an exception.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, RESULT_OK,
            new Intent().setData(Uri.fromFile(file.getParentFile())));
        assertEquals("Não foi possível guardar o ficheiro.", call.getRejected());
    }
}
