/*
 * Keeps the app's data as JSON strings in one SharedPreferences file, with one key per collection
 * (errors, models, state, grounds, clothes, walls, surroundings) and one key per group of
 * sunblinds. Each getter reads its key and turns it back into objects with Gson. A missing or
 * empty value gives an empty list, or a new AppState for the state key. Each setter serializes its
 * argument and writes it with apply. Sunblind keys come from model ids and are cached in this
 * instance only: setModels rebuilds the cache, and the sunblind methods fill it from the stored
 * models when it is empty.
 */
package ua.of.markiza.visualization3d;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import ua.of.markiza.visualization3d.activities.MainActivity;
import ua.of.markiza.visualization3d.helpers.DotNetToJavaStringHelper;
import ua.of.markiza.visualization3d.models.AppState;
import ua.of.markiza.visualization3d.models.Cloth;
import ua.of.markiza.visualization3d.models.CustomError;
import ua.of.markiza.visualization3d.models.Ground;
import ua.of.markiza.visualization3d.models.MarkizaModel;
import ua.of.markiza.visualization3d.models.Sunblind;
import ua.of.markiza.visualization3d.models.Surrounding;
import ua.of.markiza.visualization3d.models.Wall;

/**
 * Все данные сохраняем в SharedPreferences в виде JSON
 **/
public class Settings {
    private SharedPreferences _prefs;
    private String stateKey = "state";
    private String modelsKey = "models";
    private String logsKey = "errors";
    private String clothesKey = "clothes";
    private String groundsKey = "grounds";
    private String wallsKey = "walls";
    private String surroundingsKey = "surroundings";

    /**
     * Cache of "sunblind_" + model Id keys, one per model in stored order. It is not persisted, so
     * a new Settings starts empty and refills it on first sunblind access.
     */
    private ArrayList<String> sunblindsKeys = new ArrayList<>();

    public Settings(Context context) {
        // The file name comes from MainActivity.APP_PREFERENCES, so every Settings instance, in
        // any activity, reads and writes the same store.
        _prefs = context.getSharedPreferences(MainActivity.APP_PREFERENCES, Context.MODE_PRIVATE);
    }

    /*********************************** ERRORS LOG *******************************************/

    public ArrayList<CustomError> getErrors()
    {
        String json = _prefs.getString(logsKey, null);
        ArrayList<CustomError> errors;
        // A key that was never written returns null, and it is handled the same way as a stored
        // empty string: a fresh empty list is returned instead of calling Gson.
        if(DotNetToJavaStringHelper.isNullOrEmpty(json))
            errors = new ArrayList<>();
        else
        {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // CustomError objects rather than generic maps.
            Type collectionType = new TypeToken<ArrayList<CustomError>>(){}.getType();
            errors = gson.fromJson(json, collectionType);
        }
        return errors;
    }

    public void setErrors(ArrayList<CustomError> errors)
    {
        Gson gson = new Gson();
        String json = gson.toJson(errors);

        SharedPreferences.Editor editor = _prefs.edit();
        editor.putString(logsKey, json);
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // getErrors call right after already sees the new list.
        editor.apply();
    }

    /***************************************** MODELS ********************************************/

    public ArrayList<MarkizaModel> getModels()
    {
        String json = _prefs.getString(modelsKey, null);
        ArrayList<MarkizaModel> models;
        if(DotNetToJavaStringHelper.isNullOrEmpty(json))
            models = new ArrayList<>();
        else {
            Gson gson = new Gson();
            Type collectionType = new TypeToken<ArrayList<MarkizaModel>>() {
            }.getType();
            models = gson.fromJson(json, collectionType);
        }
        return models;
    }

    public void setModels(ArrayList<MarkizaModel> models)
    {
        Gson gson = new Gson();
        String json = gson.toJson(models);

        SharedPreferences.Editor editor = _prefs.edit();
        editor.putString(modelsKey, json);
        editor.apply();

        // The key cache is rebuilt to match the new model list; for example, models with Id 3 and
        // 7 give "sunblind_3" and "sunblind_7". Two models with the same Id give the same key
        // twice.
        sunblindsKeys.clear();
        for (MarkizaModel m: models) {
            sunblindsKeys.add("sunblind_" + m.Id);
        }
    }

    /******************************************** STATE *******************************************/

    public AppState getState()
    {
        String json = _prefs.getString(stateKey, null);
        AppState appState;
        // When nothing is stored yet, the state is whatever AppState's no-argument constructor
        // sets up.
        if(DotNetToJavaStringHelper.isNullOrEmpty(json))
            appState = new AppState();
        else{
            Gson gson = new Gson();
            Type collectionType = new TypeToken<AppState>(){}.getType();
            appState = gson.fromJson(json, collectionType);
        }
        return appState;
    }

    public void setState(AppState state)
    {
        Gson gson = new Gson();
        String json = gson.toJson(state);

        SharedPreferences.Editor editor = _prefs.edit();
        editor.putString(stateKey, json);
        editor.apply();
    }

    /**
     * Follows the same read pattern as the other list getters, for the "grounds" key.
     */
    public ArrayList<Ground> getGrounds()
    {
        String json = _prefs.getString(groundsKey, null);
        ArrayList<Ground> grounds;
        if(DotNetToJavaStringHelper.isNullOrEmpty(json))
            grounds = new ArrayList<>();
        else
        {
            Gson gson = new Gson();
            Type collectionType = new TypeToken<ArrayList<Ground>>(){}.getType();
            grounds = gson.fromJson(json, collectionType);
        }
        return grounds;
    }

    /************************************ CLOTHES *******************************************/

    public ArrayList<Cloth> getClothes()
    {
        String json = _prefs.getString(clothesKey, null);
        ArrayList<Cloth> clothes;
        if(DotNetToJavaStringHelper.isNullOrEmpty(json))
            clothes = new ArrayList<>();
        else
        {
            Gson gson = new Gson();
            Type collectionType = new TypeToken<ArrayList<Cloth>>(){}.getType();
            clothes = gson.fromJson(json, collectionType);
        }
        return clothes;
    }

    public void setClothes(ArrayList<Cloth> clothes)
    {
        Gson gson = new Gson();
        String json = gson.toJson(clothes);

        SharedPreferences.Editor editor = _prefs.edit();
        editor.putString(clothesKey, json);
        editor.apply();
    }

    public void setGrounds(ArrayList<Ground> grounds)
    {
        Gson gson = new Gson();
        String json = gson.toJson(grounds);

        SharedPreferences.Editor editor = _prefs.edit();
        editor.putString(groundsKey, json);
        editor.apply();
    }

    /********************************* WALLS **************************************************/

    public ArrayList<Wall> getWalls()
    {
        String json = _prefs.getString(wallsKey, null);
        ArrayList<Wall> walls;
        if(DotNetToJavaStringHelper.isNullOrEmpty(json))
            walls = new ArrayList<>();
        else
        {
            Gson gson = new Gson();
            Type collectionType = new TypeToken<ArrayList<Wall>>(){}.getType();
            walls = gson.fromJson(json, collectionType);
        }
        return walls;
    }

    public void setWalls(ArrayList<Wall> walls)
    {
        Gson gson = new Gson();
        String json = gson.toJson(walls);

        SharedPreferences.Editor editor = _prefs.edit();
        editor.putString(wallsKey, json);
        editor.apply();
    }

    /*********************************** SURROUNDINGS ********************************************/

    public ArrayList<Surrounding> getSurroundings()
    {
        String json = _prefs.getString(surroundingsKey, null);
        ArrayList<Surrounding> surroundings;
        if(DotNetToJavaStringHelper.isNullOrEmpty(json))
            surroundings = new ArrayList<>();
        else
        {
            Gson gson = new Gson();
            Type collectionType = new TypeToken<ArrayList<Surrounding>>(){}.getType();
            surroundings = gson.fromJson(json, collectionType);
        }
        return surroundings;
    }

    public void setSurroundings(ArrayList<Surrounding> surroundings)
    {
        Gson gson = new Gson();
        String json = gson.toJson(surroundings);

        SharedPreferences.Editor editor = _prefs.edit();
        editor.putString(surroundingsKey, json);
        editor.apply();
    }

    /*********************************** SUNBLINDS ***********************************************/

    public ArrayList<Sunblind> getSunblinds()
    {
        ArrayList<Sunblind> sunblinds = new ArrayList<>();

        // The cache is filled from the stored models only when it is empty. With no models it
        // stays empty, so the models are reloaded on every call and an empty list is returned.
        if (sunblindsKeys.size() == 0) {
            ArrayList<MarkizaModel> models = getModels();
            for (MarkizaModel m : models) {
                sunblindsKeys.add("sunblind_" + m.Id);
            }
        }

        for (String sunblKey: sunblindsKeys) {
            String json = _prefs.getString(sunblKey, null);
            // Models that have no saved sunblinds are skipped. Lists for the others are appended
            // in key order, so the result mixes the sunblinds of all models.
            if(!DotNetToJavaStringHelper.isNullOrEmpty(json)) {
                Gson gson = new Gson();
                Type collectionType = new TypeToken<ArrayList<Sunblind>>() {
                }.getType();

                ArrayList<Sunblind> modelSunblinds = gson.fromJson(json, collectionType);
                sunblinds.addAll(modelSunblinds);
            }
        }

        return sunblinds;
    }

    public void setSunblinds(ArrayList<Sunblind> sunblinds)
    {
        // The whole list is stored as one group, keyed by its first item's ShapeId. getSunblinds
        // reads it back only when that ShapeId matches a model Id. An empty list is stored under
        // "sunblind_empty".
        String key = "sunblind_empty";
        if (sunblinds.size() > 0)
            key = "sunblind_" + sunblinds.get(0).ShapeId;

        Gson gson = new Gson();
        String json = gson.toJson(sunblinds);

        SharedPreferences.Editor editor = _prefs.edit();
        editor.putString(key, json);
        editor.apply();
    }


    public void resetSunblinds(ArrayList<Sunblind> sunblinds)
    {
        if (sunblindsKeys.size() == 0) {
            ArrayList<MarkizaModel> models = getModels();
            for (MarkizaModel m : models) {
                sunblindsKeys.add("sunblind_" + m.Id);
            }
        }

        // The same full list is written under every model's key. With 2 models and a list of 3, a
        // later getSunblinds call returns 6 items.
        for (String sunblKey: sunblindsKeys) {
            Gson gson = new Gson();
            String json = gson.toJson(sunblinds);

            SharedPreferences.Editor editor = _prefs.edit();
            editor.putString(sunblKey, json);
            editor.apply();
        }
    }
}
