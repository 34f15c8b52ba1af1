/*
 * Turns the catalogs held by a ParamsTrigger into an id-and-name snapshot and returns it as a JSON
 * string.
 */
package ua.of.markiza.visualization3d.updater;

import com.google.gson.Gson;

import ua.of.markiza.visualization3d.ParamsTrigger;
import ua.of.markiza.visualization3d.updater.dto.UpdateDto;

public class Updater {

    private ParamsTrigger trigger;

    public Updater(ParamsTrigger trigger){
        this.trigger = trigger;
    }

    /**
     * Each call rereads the trigger, so the result reflects its contents at call time.
     */
    public String getCurrentData(){
        UpdateDto updateDto = UpdateDto.InitCurrentState(trigger);
        Gson gson = new Gson();
        return gson.toJson(updateDto);
    }
}
