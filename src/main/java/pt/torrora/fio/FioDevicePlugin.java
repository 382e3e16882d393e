/*
 * Each plugin method is called from the web app with a PluginCall and settles it exactly once, by
 * resolve or reject. The update download resolves as soon as a viewer is launched. Dictation and
 * export hand the call to startActivityForResult under a callback name. Capacitor gives that same
 * call back to the named @ActivityCallback method when the launched activity returns. Because of
 * this, exportResult can read the "contents" that were passed to exportData before the picker
 * opened.
 */
package pt.torrora.fio;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.speech.RecognizerIntent;

import androidx.activity.result.ActivityResult;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Device-native capabilities for the web app: opening the update download,
 * dictation (the OS speech recognizer) and data export (the system file
 * picker, which hands the app a user-chosen destination).
 */
@CapacitorPlugin(name = "FioDevice")
public class FioDevicePlugin extends Plugin {

    @PluginMethod
    public void downloadUpdate(PluginCall call) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://downloads.example/fio-android.apk"));
            getActivity().startActivity(intent);
            // Resolving here only means the system accepted the view intent; nothing waits for the
            // download itself.
            call.resolve();
        } catch (Exception e) {
            call.reject("Abre downloads.example no navegador para descarregar a atualização.");
        }
    }

    @PluginMethod
    public void dictate(PluginCall call) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "pt-PT");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "O que tens em mente?");
        try {
            // The string must match the speechResult method name exactly, or the result is not
            // routed back to this call.
            startActivityForResult(call, intent, "speechResult");
        } catch (Exception e) {
            call.reject("Usa o microfone do teclado: não há um serviço de ditado disponível.");
        }
    }

    @ActivityCallback
    private void speechResult(PluginCall call, ActivityResult result) {
        // Without a call there is nothing to settle, so the result is dropped.
        if (call == null) return;
        // A cancelled or empty recognition resolves with "" rather than rejecting, so the web side
        // cannot tell the two apart.
        String text = "";
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            ArrayList<String> matches = result.getData().getStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS);
            // Only the first candidate is returned; any other alternatives are discarded.
            if (matches != null && !matches.isEmpty()) text = matches.get(0);
        }
        JSObject resolved = new JSObject();
        resolved.put("text", text);
        call.resolve(resolved);
    }

    @PluginMethod
    public void exportData(PluginCall call) {
        // Checked before launching so the user is never asked for a destination when nothing would
        // be written.
        if (call.getString("contents") == null) {
            call.reject("Sem dados para exportar.");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/json");
        // Suggested file name, falling back to fio.json when the web side passes none.
        intent.putExtra(Intent.EXTRA_TITLE, call.getString("name", "fio.json"));
        try {
            startActivityForResult(call, intent, "exportResult");
        } catch (Exception e) {
            call.reject("Não foi possível abrir o seletor de ficheiros.");
        }
    }

    @ActivityCallback
    private void exportResult(PluginCall call, ActivityResult result) {
        if (call == null) return;
        JSObject resolved = new JSObject();
        resolved.put("saved", false);
        // Cancelling the picker resolves with saved false instead of rejecting.
        if (result.getResultCode() != Activity.RESULT_OK
            || result.getData() == null
            || result.getData().getData() == null) {
            call.resolve(resolved);
            return;
        }
        try (OutputStream out = getContext().getContentResolver().openOutputStream(
            result.getData().getData())) {
            // A null stream is turned into an exception so it takes the same reject path as other
            // write failures.
            if (out == null) throw new Exception("No output stream");
            // The "" default cannot apply in practice, because exportData already rejected a null
            // contents.
            out.write(call.getString("contents", "").getBytes(StandardCharsets.UTF_8));
            resolved.put("saved", true);
            call.resolve(resolved);
        } catch (Exception e) {
            call.reject("Não foi possível guardar o ficheiro.");
        }
    }
}
