package ua.of.markiza.visualization3d;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;
import ua.of.markiza.visualization3d.models.CustomError;
import ua.of.markiza.visualization3d.models.MarkizaModel;

/**
 * Запросы к серверу магазина. Каждый ответ сохраняется в файл и уходит обработчику вызывающего;
 * неудачный запрос записывается в журнал ошибок (Settings).
 **/
public class RestClient {

    /**
     * One client serves every request this object makes.
     */
    private final AsyncHttpClient _client = new AsyncHttpClient();
    private final Context _context;
    private final Settings _settings;
    private final String _baseUrl;

    public RestClient(Context context, Settings settings) {
        _context = context;
        _settings = settings;
        // Paths are appended with no separator, so serverUrl must end with a slash.
        _baseUrl = context.getString(R.string.serverUrl);
    }

    /** Каталог: JSON с моделями, тканями, землёй, стенами и окружениями */
    public void getInitData(FileAsyncHttpResponseHandler handler) {
        get("api/3d/init", handler);
    }

    /** Архив картинок каталога, распаковывается в /.upload/ */
    public void getInitPhotos(FileAsyncHttpResponseHandler handler) {
        get("api/3d/init/photos", handler);
    }

    /** Архив картинок маркиз модели, распаковывается в /.upload/ */
    public void getSunblindPhotos(MarkizaModel model, FileAsyncHttpResponseHandler handler) {
        get(modelPath(model) + "/sunblinds", handler);
    }

    /** Техническое описание модели (JSON) */
    public void getModelTechPhotos(MarkizaModel model, FileAsyncHttpResponseHandler handler) {
        get(modelPath(model) + "/tech", handler);
    }

    /** Архив фото модели, распаковывается в /.upload/android/<модель>/ */
    public void getModelPhotos(MarkizaModel model, FileAsyncHttpResponseHandler handler) {
        get(modelPath(model) + "/photos", handler);
    }

    /**
     * Contacts live under api/ rather than api/3d/.
     */
    public void getContacts(FileAsyncHttpResponseHandler handler) {
        get("api/contacts", handler);
    }

    /** Отправляет текущие данные (Updater) и получает архив обновлений */
    public void checkForUpdates(String json, FileAsyncHttpResponseHandler handler) {
        String url = _baseUrl + "api/3d/updates";
        // The body is sent as given; nothing here checks that json parses.
        _client.post(_context, url, new StringEntity(json, ContentType.APPLICATION_JSON),
                "application/json", recording(url, handler));
    }

    private String modelPath(MarkizaModel model) {
        // Lower-cased and encoded so the name stays one path segment: "Veranda BR" becomes
        // "veranda%20br".
        return "api/3d/models/" + Uri.encode(model.Name.toLowerCase());
    }

    private void get(String path, FileAsyncHttpResponseHandler handler) {
        String url = _baseUrl + path;
        _client.get(_context, url, recording(url, handler));
    }

    /**
     * Hands every answer on to the caller's handler, recording a failure in the error log first.
     */
    private FileAsyncHttpResponseHandler recording(final String url, final FileAsyncHttpResponseHandler handler) {
        // Built with _context, so this wrapper writes its own response file, and the caller's
        // handler receives that file rather than one from its own constructor.
        return new FileAsyncHttpResponseHandler(_context) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                handler.onSuccess(statusCode, headers, file);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                CustomError error = new CustomError();
                error.Date = new Date();
                // Gives text like "<url>: 404 <throwable>"; tests match on the "api/3d/init: 404"
                // part.
                error.Message = url + ": " + statusCode + " " + throwable;
                error.StackTrace = Log.getStackTraceString(throwable);
                ArrayList<CustomError> errors = _settings.getErrors();
                errors.add(error);
                _settings.setErrors(errors);
                // The error is stored first, so the caller's handler already finds it in Settings.
                handler.onFailure(statusCode, headers, throwable, file);
            }

            // Only success, failure and progress reach the caller; other callbacks such as onStart
            // and onFinish stay with the wrapper.
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                handler.onProgress(bytesWritten, totalSize);
            }
        };
    }
}
