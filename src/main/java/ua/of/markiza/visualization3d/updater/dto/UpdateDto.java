/*
 * Builds a lightweight snapshot of the catalogs from a ParamsTrigger, keeping only id and name for
 * shapes, textures, walls, surroundings and grounds. Gson serializes the public list fields by
 * name, so those field names become the JSON keys in Updater's output.
 */
package ua.of.markiza.visualization3d.updater.dto;

import java.util.ArrayList;

import ua.of.markiza.visualization3d.ParamsTrigger;
import ua.of.markiza.visualization3d.models.Cloth;
import ua.of.markiza.visualization3d.models.Ground;
import ua.of.markiza.visualization3d.models.MarkizaModel;
import ua.of.markiza.visualization3d.models.Surrounding;
import ua.of.markiza.visualization3d.models.Wall;

public class UpdateDto {
    public ArrayList<MarkizaModelDto> modelDtos = new ArrayList<>();
    public ArrayList<ClothDto> clothDtos = new ArrayList<>();
    public ArrayList<WallDto> wallDtos = new ArrayList<>();
    /**
     * The spelling surropundingDtos is itself the JSON key, so renaming it changes the serialized
     * output.
     */
    public ArrayList<SurroundingDto> surropundingDtos = new ArrayList<>();
    public ArrayList<GroundDto> groundDtos = new ArrayList<>();

    /**
     * Package-private, so code outside this package obtains instances only through
     * InitCurrentState.
     */
    UpdateDto(){}

    /**
     * Copies each catalog in the trigger's iteration order, one record per item; an empty catalog
     * leaves its list empty, and sunblinds are not included.
     */
    public static UpdateDto InitCurrentState(ParamsTrigger trigger){
        UpdateDto dto = new UpdateDto();
        for (MarkizaModel model : trigger.Models()) {
            MarkizaModelDto item = new MarkizaModelDto(model.Id, model.Name);
            dto.modelDtos.add(item);
        }
        for (Cloth cloth : trigger.Clothes()) {
            ClothDto item = new ClothDto(cloth.Id, cloth.Name);
            dto.clothDtos.add(item);
        }
        for (Wall wall : trigger.Walls()) {
            WallDto item = new WallDto(wall.Id, wall.Name);
            dto.wallDtos.add(item);
        }
        for (Surrounding surrounding : trigger.Surroundings()) {
            SurroundingDto item = new SurroundingDto(surrounding.Id, surrounding.Name);
            dto.surropundingDtos.add(item);
        }
        for (Ground ground : trigger.Grounds()) {
            GroundDto item = new GroundDto(ground.Id, ground.Name);
            dto.groundDtos.add(item);
        }
        return dto;
    }
}
