/*
 * Base record of an id and a name, which Gson writes under the keys Id and Name.
 */
package ua.of.markiza.visualization3d.updater.dto;

public class EntityDto {
    public int Id;
    public String Name;

    public EntityDto(int id, String name){
        Id = id;
        Name = name;
    }
}
