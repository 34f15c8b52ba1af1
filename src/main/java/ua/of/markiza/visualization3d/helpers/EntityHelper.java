/*
 * Maps a MarkizaModel's name, ignoring case, to fixed size figures for its sunblind data and for
 * its photos. Names not listed get 100 and 20. model.Name must not be null.
 */
package ua.of.markiza.visualization3d.helpers;

import ua.of.markiza.visualization3d.models.MarkizaModel;

public class EntityHelper {

    public static int GetMarkizaModelSunblindSize(MarkizaModel model){
        int size;
        // Lower-casing lets Malaga or MALAGA match malaga, giving 182.
        switch (model.Name.toLowerCase()){
            case "corob":
                size = 20;
                break;
            case "fetuna":
                size = 37;
                break;
            case "italia":
                size = 30;
                break;
            case "latin":
                size = 102;
                break;
            case "malaga":
                size = 182;
                break;
            case "riviera":
                size = 34;
                break;
            case "veranda":
                size = 347;
                break;
            default:
                size = 100;
        }
        return size;
    }

    /**
     * Uses the same names as above with separate figures; veranda, for example, gives 21 here but
     * 347 above.
     */
    public static int GetMarkizaModelPhotoSize(MarkizaModel model){
        int size;
        switch (model.Name.toLowerCase()){
            case "corob":
                size = 7;
                break;
            case "fetuna":
                size = 20;
                break;
            case "italia":
                size = 22;
                break;
            case "latin":
                size = 18;
                break;
            case "malaga":
                size = 17;
                break;
            case "riviera":
                size = 17;
                break;
            case "veranda":
                size = 21;
                break;
            default:
                size = 20;
        }
        return size;
    }

}
